/*
 * Shows a quote detail panel that is either an order-book and statistics layout or a trade-details
 * child view, switched by set(). setStock picks and inflates a layout from the stock type and
 * config, and set53RealTimeData fills prices, volumes and depth levels on the handler's thread.
 * For options, loadOptionParams gathers strike, rate and a local expiry, then two chained HTTP
 * calls fetch a token and a remote expiry before calculateGreeks computes intrinsic value, time
 * value, implied volatility and greeks. updateStockPrice and setRealTimeData supply the reference
 * price those calculations use, and the option inputs live in shared fields.
 */
package com.wellebex.quote.view.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.armo.quote.realtime.RealTimeData;
import com.wellebex.armo.sdk.common.busi.quote.QuoteRealTimePacket;
import com.wellebex.armo.sdk.common.busi.quote.fields.QuoteFieldsPacket;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.common.model.DealDetails53;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;
import com.wellebex.quote.interfaces.ColligateComponent;
import com.wellebex.winner.skin_module.SkinManager;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a ColligateComponent but leaves most of that interface's callbacks empty; data arrives
 * through setStock, set53RealTimeData, updateStockPrice and the mingxi setters.
 */
public class ColligatePankouView extends LinearLayout implements ColligateComponent {

    /**
     * Mode values accepted by set(); any other value leaves the shown child unchanged but still
     * notifies the listener.
     */
    public static final int MODE_PANKOU = 1;
    public static final int MODE_MINGXI = 2;

    /**
     * Current stock. It drives layout choice in initView, five-gear checks in set53RealTimeData
     * and the option request code; set53RealTimeData builds a minimal one if none was set.
     */
    private Stock stock;

    /**
     * Root of the inflated order-book layout; replaced on every initView call, so field lookups
     * below always refer to the latest inflation.
     */
    private LinearLayout pankouLayout;
    private ColligateMingxiView mingxiView;


    // 买一价格
    private TextView buy1PriceView;
    // 买一数量
    private TextView buy1AmountView;
    // 买二价格
    private TextView buy2PriceView;
    // 买二数量
    private TextView buy2AmountView;
    // 买三价格
    private TextView buy3PriceView;
    // 买三数量
    private TextView buy3AmountView;
    // 买四价格
    private TextView buy4PriceView;
    // 买四数量
    private TextView buy4AmountView;
    // 买五价格
    private TextView buy5PriceView;
    // 买五数量
    private TextView buy5AmountView;
    // 卖一价格
    private TextView sell1PriceView;
    // 卖一数量
    private TextView sell1AmountView;
    // 卖二价格
    private TextView sell2PriceView;
    // 卖二数量
    private TextView sell2AmountView;
    // 卖三价格
    private TextView sell3PriceView;
    // 卖三数量
    private TextView sell3AmountView;
    // 卖四价格
    private TextView sell4PriceView;
    // 卖四数量
    private TextView sell4AmountView;
    // 卖五价格
    private TextView sell5PriceView;
    // 卖五数量
    private TextView sell5AmountView;

    // 最新价
    private TextView newPriceView;
    // 开盘价
    private TextView openPriceView;
    // 最高价
    private TextView highestPriceView;
    // 最低价
    private TextView lowestPriceView;
    // 均价
    private TextView averagePriceView;
    // 结算价
    private TextView settlementPriceView;
    // 昨结算
    private TextView presettlementPriceView;
    // 昨收
    private TextView preclosePriceView;
    // 涨跌额
    private TextView updownPriceView;
    // 成交量
    private TextView dealAmountView;
    // 持仓量
    private TextView holdAmountView;
    // 日增仓
    private TextView riseAmountView;
    // 外盘
    private TextView outerPlatePriceView;
    // 内盘
    private TextView innerPlatePriceView;
    // 涨停价
    private TextView limitUpPriceView;
    //跌停价
    private TextView limitDownPriceView;

    // 期权相关布局控件
    // 时间价值
    private TextView timeValueView;
    // 内在价值
    private TextView intrinsicValueView;
    // 隐含波动率
    private TextView impliedVolatilityView;
    // 希腊字母-gamma
    private TextView gammaView;
    // 希腊字母-rho
    private TextView rhoView;
    // 希腊字母-theta
    private TextView thetaView;
    // 希腊字母-delta
    private TextView deltaView;
    // 希腊字母-vega
    private TextView vegaView;

    /**
     * Reference stock whose price feeds lastPrice; compared by code in updateStockPrice to decide
     * whether a new price is taken.
     */
    private Stock quoteStock;
    // quoteStock 的最新价
    private double lastPrice;
    // 行权价格
    private double exercisePrice;
    // 无风险利率
    private double riskRate;
    /**
     * Set equal to riskRate in loadOptionParams and passed beside it to every Tool.calc* call.
     */
    private double riskRateBase = 0.0;
    // 期权最新价
    private double underlyingPrice;
    // 剩余期限（年）
    private double yearsToExpiry;
    // 隐含波动率
    private double impliedVolatility;
    /**
     * Greek values written by calculateGreeks and read later by the runnable it posts, so they
     * hold the last computed result until the next call.
     */
    private double gamma;
    private double rho;
    private double theta;
    private double delta;
    private double vega;

    // 认购认沽
    private String callOrPut;

    // 内在价值
    private double intrinsicValue = 0.0;
    // 时间价值
    private double timeValue = 0.0;

    // 价格精度
    int precision = 2;

    /**
     * Remembers which child is shown so initView can re-add the right one after rebuilding the
     * layout.
     */
    private boolean isMingxiShown = false;
    /**
     * Code of the stock from the previous setStock; empty until the first one, which makes the
     * first updateOptionData always rebuild the layout.
     */
    private String lastCode = "";
    /**
     * Notified after every set() call, whichever mode was passed.
     */
    private MyListener listener;
    /**
     * Inflates once at construction, when stock is still null, so the initial layout is the plain
     * one-level order book until setStock brings a stock and triggers a rebuild.
     */
    public ColligatePankouView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Delegates with null attributes so both constructors share one inflation path.
     */
    public ColligatePankouView(Context context) {
        this(context, null);
    }


    /**
     * The layout is inflated with no parent, so its root layout params are not applied; the
     * warning for that is suppressed.
     */
    @SuppressLint("InflateParams")
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Option layouts are used only when a stock is set, its type is an option, and the
        // future_siggma_isshow boolean config is on; otherwise the plain layouts in the else
        // branch are chosen.
        if (null != stock && Tool.isOption(stock.getStockTypeCode())
                && HsConfiguration.getInstance().getParamConfig().getBoolean("future_siggma_isshow")) {
            //如果是期权，并且配置正确则显示对应的布局
            if (Tool.isFiveGearType(stock.getStockTypeCode())) {
                pankouLayout = (LinearLayout) inflater.inflate(
                        R.layout.quote_pankou_view_option_fifth_gear, null);
                buy1PriceView = (TextView) pankouLayout.findViewById(R.id.buy1_price);
                buy1AmountView = (TextView) pankouLayout.findViewById(R.id.buy1_amount);
                buy2PriceView = (TextView) pankouLayout.findViewById(R.id.buy2_price);
                buy2AmountView = (TextView) pankouLayout.findViewById(R.id.buy2_amount);
                buy3PriceView = (TextView) pankouLayout.findViewById(R.id.buy3_price);
                buy3AmountView = (TextView) pankouLayout.findViewById(R.id.buy3_amount);
                buy4PriceView = (TextView) pankouLayout.findViewById(R.id.buy4_price);
                buy4AmountView = (TextView) pankouLayout.findViewById(R.id.buy4_amount);
                buy5PriceView = (TextView) pankouLayout.findViewById(R.id.buy5_price);
                buy5AmountView = (TextView) pankouLayout.findViewById(R.id.buy5_amount);
                sell1PriceView = (TextView) pankouLayout.findViewById(R.id.sell1_price);
                sell1AmountView = (TextView) pankouLayout.findViewById(R.id.sell1_amount);
                sell2PriceView = (TextView) pankouLayout.findViewById(R.id.sell2_price);
                sell2AmountView = (TextView) pankouLayout.findViewById(R.id.sell2_amount);
                sell3PriceView = (TextView) pankouLayout.findViewById(R.id.sell3_price);
                sell3AmountView = (TextView) pankouLayout.findViewById(R.id.sell3_amount);
                sell4PriceView = (TextView) pankouLayout.findViewById(R.id.sell4_price);
                sell4AmountView = (TextView) pankouLayout.findViewById(R.id.sell4_amount);
                sell5PriceView = (TextView) pankouLayout.findViewById(R.id.sell5_price);
                sell5AmountView = (TextView) pankouLayout.findViewById(R.id.sell5_amount);

                // Limit-price rows exist only in the five-gear option layout, so their visibility
                // is toggled here rather than for the other layouts.
                LinearLayout llLimitUp = pankouLayout.findViewById(R.id.ll_limitup);
                LinearLayout llLimitDown = pankouLayout.findViewById(R.id.ll_limitdown);
                View limitup_line = pankouLayout.findViewById(R.id.limitup_line);
                View limitdown_line = pankouLayout.findViewById(R.id.limitdown_line);
                // 涨跌停行的显示处理
                if (Tool.isLimitPriceShown(stock.getStockTypeCode())) {
                    llLimitUp.setVisibility(VISIBLE);
                    llLimitDown.setVisibility(VISIBLE);
                    limitup_line.setVisibility(VISIBLE);
                    limitdown_line.setVisibility(VISIBLE);
                } else {
                    // INVISIBLE keeps the rows' space in the layout, so the surrounding rows do
                    // not shift when limits are hidden.
                    llLimitUp.setVisibility(INVISIBLE);
                    llLimitDown.setVisibility(INVISIBLE);
                    limitup_line.setVisibility(INVISIBLE);
                    limitdown_line.setVisibility(INVISIBLE);
                }

            } else {
                // The option layout without five levels assigns no buy or sell fields here, so
                // those fields keep whatever references they held before this call.
                pankouLayout = (LinearLayout) inflater.inflate(
                        R.layout.quote_pankou_view_option_no_fifth_gear, null);
            }
            // Greek views are looked up in both option layouts, since calculateGreeks writes to
            // them whenever the option display is enabled.
            timeValueView = (TextView) pankouLayout.findViewById(R.id.time_value);
            intrinsicValueView = (TextView) pankouLayout.findViewById(R.id.inner_value);
            impliedVolatilityView = (TextView) pankouLayout.findViewById(R.id.implied_volatility_value);
            rhoView = (TextView) pankouLayout.findViewById(R.id.rho_value);
            thetaView = (TextView) pankouLayout.findViewById(R.id.theta_value);
            deltaView = (TextView) pankouLayout.findViewById(R.id.delta_value);
            gammaView = (TextView) pankouLayout.findViewById(R.id.gamma_value);
            vegaView = (TextView) pankouLayout.findViewById(R.id.vega_value);


        } else {
            if (stock != null && Tool.isFiveGearType(stock.getStockTypeCode())) {
                pankouLayout = (LinearLayout) inflater.inflate(
                        R.layout.quote_pankou_view_fifth_gear, null);
                buy1PriceView = (TextView) pankouLayout.findViewById(R.id.buy1_price);
                buy1AmountView = (TextView) pankouLayout.findViewById(R.id.buy1_amount);
                buy2PriceView = (TextView) pankouLayout.findViewById(R.id.buy2_price);
                buy2AmountView = (TextView) pankouLayout.findViewById(R.id.buy2_amount);
                buy3PriceView = (TextView) pankouLayout.findViewById(R.id.buy3_price);
                buy3AmountView = (TextView) pankouLayout.findViewById(R.id.buy3_amount);
                buy4PriceView = (TextView) pankouLayout.findViewById(R.id.buy4_price);
                buy4AmountView = (TextView) pankouLayout.findViewById(R.id.buy4_amount);
                buy5PriceView = (TextView) pankouLayout.findViewById(R.id.buy5_price);
                buy5AmountView = (TextView) pankouLayout.findViewById(R.id.buy5_amount);
                sell1PriceView = (TextView) pankouLayout.findViewById(R.id.sell1_price);
                sell1AmountView = (TextView) pankouLayout.findViewById(R.id.sell1_amount);
                sell2PriceView = (TextView) pankouLayout.findViewById(R.id.sell2_price);
                sell2AmountView = (TextView) pankouLayout.findViewById(R.id.sell2_amount);
                sell3PriceView = (TextView) pankouLayout.findViewById(R.id.sell3_price);
                sell3AmountView = (TextView) pankouLayout.findViewById(R.id.sell3_amount);
                sell4PriceView = (TextView) pankouLayout.findViewById(R.id.sell4_price);
                sell4AmountView = (TextView) pankouLayout.findViewById(R.id.sell4_amount);
                sell5PriceView = (TextView) pankouLayout.findViewById(R.id.sell5_price);
                sell5AmountView = (TextView) pankouLayout.findViewById(R.id.sell5_amount);

            } else {
                // The one-level layout uses ids without a digit, but they are stored in the
                // level-one fields so set53RealTimeData fills them like the first level of five.
                pankouLayout = (LinearLayout) inflater.inflate(
                        R.layout.quote_pankou_view_no_fifth_gear, null);
                buy1PriceView = (TextView) pankouLayout.findViewById(R.id.buy_price);
                buy1AmountView = (TextView) pankouLayout.findViewById(R.id.buy_amount);
                sell1PriceView = (TextView) pankouLayout.findViewById(R.id.sell_price);
                sell1AmountView = (TextView) pankouLayout.findViewById(R.id.sell_amount);
            }
        }

        // Applies the current skin to the freshly inflated tree; a rebuilt layout would otherwise
        // start with default colors.
        SkinManager.getInstance().applySkin(pankouLayout);

        // The trade-details view is created once and reused; on later rebuilds only its theme is
        // refreshed, so its loaded data survives.
        if (mingxiView == null) {
            mingxiView = new ColligateMingxiView(getContext());
        } else {
            mingxiView.applyTheme();
        }

        // 最新价
        newPriceView = (TextView) pankouLayout.findViewById(R.id.new_price);
        // 开盘价
        openPriceView = (TextView) pankouLayout.findViewById(R.id.open_price);
        // 最高价
        highestPriceView = (TextView) pankouLayout.findViewById(R.id.highest_price);
        // 最低价
        lowestPriceView = (TextView) pankouLayout.findViewById(R.id.lowest_price);
        // 均价
        averagePriceView = (TextView) pankouLayout.findViewById(R.id.average_price);
        // 结算价
        settlementPriceView = (TextView) pankouLayout.findViewById(R.id.setlement_price);
        // 昨收
        preclosePriceView = (TextView) pankouLayout.findViewById(R.id.preclose_price);
        // 昨结算
        presettlementPriceView = (TextView) pankouLayout.findViewById(R.id.presetlement_price);
        // 涨跌额
        updownPriceView = (TextView) pankouLayout.findViewById(R.id.updown_price);
        // 成交量
        dealAmountView = (TextView) pankouLayout.findViewById(R.id.deal_amount);
        // 当前持仓
        holdAmountView = (TextView) pankouLayout.findViewById(R.id.hold_amount);
        //日增仓
        riseAmountView = (TextView) pankouLayout.findViewById(R.id.rizeng_amount);
        // 内盘
        innerPlatePriceView = (TextView) pankouLayout.findViewById(R.id.innerplate_price);
        // 外盘
        outerPlatePriceView = (TextView) pankouLayout.findViewById(R.id.outerplate_price);
        // 涨停
        limitUpPriceView = (TextView) pankouLayout.findViewById(R.id.limitup_price);
        // 跌停
        limitDownPriceView = (TextView) pankouLayout.findViewById(R.id.limitdown_price);



        // Old children are removed first so the container holds exactly one child, the new order
        // book or the trade-details view.
        if (!isMingxiShown) {
            removeAllViews();
            addView(pankouLayout);
        } else {
            removeAllViews();
            // A view can have only one parent, and addView throws if it already has one, so the
            // trade-details view is detached from its current parent first.
            if (mingxiView.getParent() != null) {
                ((LinearLayout) mingxiView.getParent()).removeAllViews();
            }
            addView(mingxiView);
        }

    }

    /**
     * Rebuilds the layout only on the first stock or a stock with a different code, so repeated
     * setStock calls for the same code keep the existing views.
     */
    private void updateOptionData(Stock stock) {
        if (TextUtils.isEmpty(lastCode) || (null != stock && !lastCode.equals(stock.getCode()))) {
            initView();
        }
        // Uses the string config value "true" here, while initView reads the same key as a
        // boolean; option params load only when this string check passes.
        if (null != stock && Tool.isOption(stock.getStockTypeCode())
                && "true".equals(HsConfiguration.getInstance().getParamConfig().getConfig("future_siggma_isshow"))) {
            // 如果是期权，计算相关参数
            loadOptionParams(stock);
        }
    }

    /**
     * Order matters: updateOptionData runs before lastCode is updated, so it compares the new code
     * against the previous one.
     */
    @Override
    public void setStock(Stock stock) {
        this.stock = stock;
        if (mingxiView == null) {
            mingxiView = new ColligateMingxiView(getContext());
        } else {
            mingxiView.applyTheme();
        }
        // The trade-details view always receives the stock, even when it is not the shown child.
        mingxiView.setStock(stock);
        updateOptionData(stock);
        if (null != stock) {
            lastCode = stock.getCode();
        }
    }

    // 5.3实时
    public void set53RealTimeData(final Realtime realtime) {
        // Returns without touching the UI when the packet or its stock info is missing.
        if (realtime == null || realtime.getStockInfo() == null) {
            return;
        }
        if (stock == null) {
            stock = new Stock();
            // The market text from Tool is parsed as a long and narrowed to short for CodeInfo;
            // text that is not numeric throws NumberFormatException here.
            short marketCode = (short) Long.parseLong(Tool.getMarketTypeText(realtime.getStockTypeCode()));
            CodeInfo codeInfo = new CodeInfo(realtime.getCode(), marketCode);
            stock.setCodeInfo(codeInfo);
        }
        // Precision is refreshed for each packet's stock type, and all price formatting below uses
        // it.
        precision = H5DataCenter.getInstance().getPricePrecision(realtime.getStockInfo().getStockTypeCode());
        realtime.getPrevSettlementPrice();
        final int color;
        final double nowClosePrice;
        // When the runtime funck_price_compare config equals this fixed literal and the type is
        // not a previous-close comparison type, color and reference price come from the previous
        // settlement; otherwise from the previous close.
        if ("\u6628\u7ed3".equals(HsConfiguration.getInstance().getRuntimeConfig().getConfig(
                "funck_price_compare")) && !Tool.isPrevCloseCompareType(realtime.getStockTypeCode())) {
            color = ColorUtils.getUpDownColor(realtime.getNewPrice(), realtime.getPrevSettlementPrice());
            nowClosePrice = realtime.getPrevSettlementPrice();
        } else {
            color = ColorUtils.getUpDownColor(realtime.getNewPrice(), realtime.getPrevClosePrice());
            nowClosePrice = realtime.getPrevClosePrice();
        }

        // The reference price is rounded to the display precision before depth comparisons, so a
        // level is colored against the value the user sees; e.g. 12.3456 at precision 2 becomes
        // 12.35.
        final double fInNowClosePrise = Double.parseDouble(Tool.formatDecimal(nowClosePrice + "", precision));
        // All view writes happen inside this runnable on the handler's thread; the realtime object
        // is read there, after this method has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (preclosePriceView != null) {
                    // A zero price is treated as no data and shown as "--" in this and the
                    // following price cells.
                    if (realtime.getPrevClosePrice() == 0) {
                        preclosePriceView.setText("--");
                    } else {
                        preclosePriceView.setText(Tool.formatDecimal(realtime.getPrevClosePrice() + "", precision));
                    }
                    preclosePriceView.setTextColor(ColorUtils.getNormalTextColor());
                }
                if (presettlementPriceView != null) {
                    if (realtime.getPrevSettlementPrice() == 0) {
                        presettlementPriceView.setText("--");
                    } else {
                        presettlementPriceView.setText(Tool
                                .formatDecimal(realtime.getPrevSettlementPrice() + "", precision));
                    }
                    presettlementPriceView.setTextColor(ColorUtils.getNormalTextColor());
                }
                if (settlementPriceView != null) {
                    if (realtime.getSettlementPrice() == 0) {
                        settlementPriceView.setText("--");
                    } else {
                        settlementPriceView.setText(Tool
                                .formatDecimal(realtime.getSettlementPrice() + "", precision));
                    }
                    settlementPriceView.setTextColor(color);
                }
                if (highestPriceView != null) {
                    highestPriceView.setTextColor(color);
                    if (realtime.getHighPrice() == 0) {
                        highestPriceView.setText("--");
                    } else {
                        highestPriceView.setText(Tool.formatDecimal(
                                realtime.getHighPrice() + "", precision));
                    }
                }
                if (lowestPriceView != null) {
                    lowestPriceView.setTextColor(color);
                    if (realtime.getLowPrice() == 0) {
                        lowestPriceView.setText("--");
                    } else {
                        lowestPriceView.setText(Tool.formatDecimal(realtime.getLowPrice() + "", precision));
                    }
                }
                // Sets the average only when non-zero; the block at the end of this runnable
                // writes it again and supplies the fallback for zero.
                if (averagePriceView != null) {
                    if (realtime.getAveragePrice() != 0) {
                        averagePriceView.setText(Tool.formatDecimal(realtime.getAveragePrice() + "", precision));
                    }
                    averagePriceView.setTextColor(color);
                }

                if (holdAmountView != null) {
                    holdAmountView.setText(realtime.getChiCang() + "");
                    holdAmountView.setTextColor(ColorUtils.getNormalTextColor());
                }
                if (outerPlatePriceView != null) {
                    // With no outer volume only the plain count is shown. Otherwise the share is
                    // outer*100/(inner+outer), e.g. outer 600 and inner 400 give "600/60%".
                    if (0 == realtime.getOuterVolume()) {
                        outerPlatePriceView.setText(realtime.getOuterVolume() + "");
                    } else {
                        double outerRate = ((realtime.getOuterVolume() * 100.0d) / (realtime.getInnerVolume() + realtime
                                .getOuterVolume()));
                        outerPlatePriceView.setText(realtime.getOuterVolume() + "/"
                                + Tool.formatDecimal(0, String.valueOf(outerRate)) + "%");
                    }

                    outerPlatePriceView.setTextColor(ColorUtils.getNormalTextColor());
                }
                if (innerPlatePriceView != null) {
                    // The plain inner count is shown only when inner is 0 and the outer cell holds
                    // no "/", that is when both volumes are 0; otherwise the remainder of the
                    // outer share is used, e.g. inner 0 and outer 500 give "0/0%".
                    if (0 == realtime.getInnerVolume() && outerPlatePriceView != null && !(outerPlatePriceView.getText().toString().contains("/"))) {
                        innerPlatePriceView.setText(realtime.getInnerVolume() + "");
                    } else {

                        // Recomputed rather than read from the outer cell, so the two percentages
                        // always add up to 100 before rounding.
                        double outerRate = ((realtime.getOuterVolume() * 100.0d) / (realtime.getInnerVolume() + realtime
                                .getOuterVolume()));
                        innerPlatePriceView.setText(realtime.getInnerVolume() + "/" +
                                Tool.formatDecimal(0, String.valueOf((100 - outerRate))) + "%");
                    }

                    innerPlatePriceView.setTextColor(ColorUtils.getNormalTextColor());
                }
                if (limitUpPriceView != null) {
                    if (realtime.getUpLimitPrice() == 0) {
                        limitUpPriceView.setText("--");
                    } else {
                        limitUpPriceView.setText(Tool.formatDecimal(
                                realtime.getUpLimitPrice() + "", precision));
                    }
                    // Limit prices use the fixed up and down colors rather than the comparison
                    // color.
                    limitUpPriceView.setTextColor(ColorUtils.getUpColor());
                }
                if (limitDownPriceView != null) {
                    if (realtime.getDownLimitPrice() == 0) {
                        limitDownPriceView.setText("--");
                    } else {
                        limitDownPriceView.setText(Tool.formatDecimal(
                                realtime.getDownLimitPrice() + "", precision));
                    }
                    limitDownPriceView.setTextColor(ColorUtils.getDownColor());

                }
                ArrayList<Realtime.PriceVolumeItem> list = realtime.getBuyItems();
                if (list != null) {
                    // Level one gets the overall comparison color here; in five-gear mode it is
                    // recolored just below against the rounded reference.
                    if (buy1PriceView != null) {
                        buy1PriceView.setText(Tool.formatDecimal(list.get(0).price +
                                "", precision));
                        buy1PriceView.setTextColor(color);
                        buy1AmountView.setText(list.get(0).volume + "");
                    }
                    // Five-level filling runs only for five-gear types whose layout provided
                    // level-two views. Levels beyond the list size show "--" in the empty color,
                    // so a 3-item list fills levels 1–3 and blanks 4–5.
                    if (Tool.isFiveGearType(stock.getStockTypeCode()) && buy2PriceView != null) { // 五档
                        buy1PriceView.setTextColor(ColorUtils.getUpDownColor(list.get(0).price, fInNowClosePrise));
                        if (list.size() > 1) {
                            buy2PriceView.setText(Tool.formatDecimal(list.get(1).price +
                                    "", precision));
                            buy2PriceView.setTextColor(ColorUtils.getUpDownColor(list.get(1).price, fInNowClosePrise));
                            buy2AmountView.setText(list.get(1).volume + "");
                        } else {
                            buy2PriceView.setText("--");
                            buy2PriceView.setTextColor(ColorUtils.getEmptyColor());
                            buy2AmountView.setText("--");
                        }
                        if (list.size() > 2) {
                            buy3PriceView.setText(Tool.formatDecimal(list.get(2).price +
                                    "", precision));
                            buy3PriceView.setTextColor(ColorUtils.getUpDownColor(list.get(2).price, fInNowClosePrise));
                            buy3AmountView.setText(list.get(2).volume + "");
                        } else {
                            buy3PriceView.setText("--");
                            buy3PriceView.setTextColor(ColorUtils.getEmptyColor());
                            buy3AmountView.setText("--");
                        }
                        if (list.size() > 3) {
                            buy4PriceView.setText(Tool.formatDecimal(list.get(3).price +
                                    "", precision));
                            buy4PriceView.setTextColor(ColorUtils.getUpDownColor(list.get(3).price, fInNowClosePrise));
                            buy4AmountView.setText(list.get(3).volume + "");
                        } else {
                            buy4PriceView.setText("--");
                            buy4PriceView.setTextColor(ColorUtils.getEmptyColor());
                            buy4AmountView.setText("--");
                        }
                        if (list.size() > 4) {
                            buy5PriceView.setText(Tool.formatDecimal(list.get(4).price +
                                    "", precision));
                            buy5PriceView.setTextColor(ColorUtils.getUpDownColor(list.get(4).price, fInNowClosePrise));
                            buy5AmountView.setText(list.get(4).volume + "");
                        } else {
                            buy5PriceView.setText("--");
                            buy5PriceView.setTextColor(ColorUtils.getEmptyColor());
                            buy5AmountView.setText("--");
                        }
                    }
                }

                ArrayList<Realtime.PriceVolumeItem> sellList = realtime.getSellItems();
                if (sellList != null) {
                    if (sell1PriceView != null) {
                        sell1PriceView.setText(Tool.formatDecimal(sellList.get(0).price +
                                "", precision));
                        sell1PriceView.setTextColor(color);
                        sell1AmountView.setText(sellList.get(0).volume + "");
                    }
                    // Mirrors the buy side: each sell level is colored by comparing its price with
                    // the rounded reference, and missing levels are blanked.
                    if (Tool.isFiveGearType(stock.getStockTypeCode()) && sell2PriceView != null) { // 五档
                        sell1PriceView.setTextColor(ColorUtils.getUpDownColor(sellList.get(0).price, fInNowClosePrise));
                        if (sellList.size() > 1) {
                            sell2PriceView.setText(Tool.formatDecimal(sellList.get(1).price + "", precision));
                            sell2PriceView.setTextColor(ColorUtils.getUpDownColor(sellList.get(1).price, fInNowClosePrise));
                            sell2AmountView.setText(sellList.get(1).volume + "");
                        } else {
                            sell2PriceView.setText("--");
                            sell2PriceView.setTextColor(ColorUtils.getEmptyColor());
                            sell2AmountView.setText("--");
                        }
                        if (sellList.size() > 2) {
                            sell3PriceView.setTextColor(ColorUtils.getUpDownColor(sellList.get(2).price, fInNowClosePrise));
                            sell3PriceView.setText(Tool.formatDecimal(sellList.get(2).price + "", precision));
                            sell3AmountView.setText(sellList.get(2).volume + "");
                        } else {
                            sell3PriceView.setText("--");
                            sell3PriceView.setTextColor(ColorUtils.getEmptyColor());
                            sell3AmountView.setText("--");
                        }
                        if (sellList.size() > 3) {
                            sell4PriceView.setText(Tool.formatDecimal(sellList.get(3).price + "", precision));
                            sell4PriceView.setTextColor(ColorUtils.getUpDownColor(sellList.get(3).price, fInNowClosePrise));
                            sell4AmountView.setText(sellList.get(3).volume + "");
                        } else {
                            sell4PriceView.setText("--");
                            sell4PriceView.setTextColor(ColorUtils.getEmptyColor());
                            sell4AmountView.setText("--");
                        }
                        if (sellList.size() > 4) {
                            sell5PriceView.setText(Tool.formatDecimal(sellList.get(4).price + "", precision));
                            sell5PriceView.setTextColor(ColorUtils.getUpDownColor(sellList.get(4).price, fInNowClosePrise));
                            sell5AmountView.setText(sellList.get(4).volume + "");
                        } else {
                            sell5PriceView.setText("--");
                            sell5PriceView.setTextColor(ColorUtils.getEmptyColor());
                            sell5AmountView.setText("--");
                        }
                    }
                }
                if (newPriceView != null) {
                    if (realtime.getNewPrice() == 0) {
                        newPriceView.setText("--");
                    } else {
                        newPriceView.setText(Tool.formatDecimal(
                                realtime.getNewPrice() + "", precision));
                    }
                    newPriceView.setTextColor(color);
                }

                if (openPriceView != null) {
                    openPriceView.setTextColor(color);
                    if (realtime.getOpenPrice() == 0) {
                        openPriceView.setText("--");
                    } else {
                        openPriceView.setText(Tool.formatDecimal(
                                realtime.getOpenPrice() + "", precision));
                    }
                }
                if (dealAmountView != null) {
                    dealAmountView.setText(realtime.getTotalVolume() + "");
                    dealAmountView.setTextColor(ColorUtils.getNormalTextColor());
                }

                if (riseAmountView != null) {
                    // Daily position change is hidden per stock type, shown as "--" for those
                    // types.
                    if (!Tool.isPositionChangeHidden(realtime.getStockTypeCode())) {
                        riseAmountView.setText(realtime.getRiZeng() + "");
                    } else {
                        riseAmountView.setText("--");
                    }
                    riseAmountView.setTextColor(ColorUtils.getNormalTextColor());
                }
                if (updownPriceView != null) {
                    updownPriceView.setTextColor(color);
                    String upDownText = "--";
                    // Amount and percent come from the stock object, not this packet; when the
                    // amount starts with "-" a minus is placed before the percent too, e.g.
                    // "-0.25/-1.20%".
                    if (realtime.getNewPrice() != 0) {
                        upDownText = Tool.formatDecimal(precision, stock.getUpDownNum()) + "/"
                                + Tool.formatPercent(stock.getAnyPersent()) + "%";
                        if (stock.getUpDownNum().startsWith("-")) {
                            upDownText = Tool.formatDecimal(precision, stock.getUpDownNum()) +
                                    "/-" + Tool.formatPercent(stock.getAnyPersent()) + "%";
                        }
                    }
                    // Texts of 8 or more characters switch to the smaller font so they fit;
                    // "1.20/3.4%" (9 chars) is small-sized, "--" keeps the regular size.
                    if (upDownText.length() >= 8) {
                        updownPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX
                                , getContext().getResources().getDimension(R.dimen.font_smaller));
                    } else {
                        updownPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX
                                , getContext().getResources().getDimension(R.dimen.font_small));
                    }
                    updownPriceView.setText(upDownText);
                }
                // 均价为0时沿用上次记录的均价
                if (averagePriceView != null) {
                    // A non-zero average is also remembered, so later packets with a zero average
                    // keep showing it; setTempAveragePrice can seed this value from outside.
                    if (realtime.getAveragePrice() != 0) {
                        averagePriceView.setText(Tool.formatDecimal(realtime.getAveragePrice(), precision));
                        tempAveragePrice = realtime.getAveragePrice();
                    } else {
                        if (tempAveragePrice == 0) {
                            averagePriceView.setText("--");
                        } else {
                            averagePriceView.setText(Tool.formatDecimal(tempAveragePrice, precision));
                        }
                    }
                }

            }
        });

    }

    /**
     * Last non-zero average seen; 0 means none yet, which renders as "--".
     */
    private double tempAveragePrice = 0;

    public void setTempAveragePrice(double tempAveragePrice) {
        this.tempAveragePrice = tempAveragePrice;
    }

    // set到逐笔成交view
    public void setMingxiAutoData(QuoteRealTimePacket packet) {
        // Forwarded directly; mingxiView exists from construction, so these calls are valid before
        // any stock is set.
        mingxiView.setAutoData(packet);
    }

    // set到逐笔成交view
    public void setMingxiAutoData53(Realtime quotePacket) {
        mingxiView.setAutoData53(quotePacket);
    }

    /**
     * The stock argument is passed through to the trade-details view and does not change this
     * view's stock field.
     */
    public void updateDetails(Stock stock, DealDetails53 details) {

        mingxiView.updateDetails(details, stock);
    }

    /**
     * Swapping children does not rebuild the order-book layout, so its current texts are kept when
     * switching back to MODE_PANKOU.
     */
    public void set(int mode) {
        if (mode == MODE_PANKOU) {
            isMingxiShown = false;
            removeAllViews();
            addView(pankouLayout);
            postInvalidate();
        } else if (mode == MODE_MINGXI) {
            isMingxiShown = true;
            removeAllViews();
            // Detached from any parent first for the same reason as in initView, since addView
            // rejects a view that already has a parent.
            if (mingxiView.getParent() != null) {
                ((LinearLayout) mingxiView.getParent()).removeAllViews();
            }
            addView(mingxiView);
            postInvalidate();
        }
        if (listener != null) {
            listener.onModeChanged();
        }
    }

    public void setListener(MyListener listener) {
        this.listener = listener;
    }

    public static interface MyListener {
        void onModeChanged();
    }

    /**
     * Stores the reference stock and scales its raw price by 1000, e.g. 3250 becomes 3.25; unlike
     * updateStockPrice it does not recompute greeks.
     */
    public void setRealTimeData(Stock quoteStock, RealTimeData realTimeData) {
        this.quoteStock = quoteStock;
        this.lastPrice = realTimeData.getRealTimeInfo().getNewPrice() / 1000.0;
    }

    public void updateStockPrice(Stock quoteStock, boolean connectSuccess) {
        // Takes the new price and recomputes when the connection failed, or when it succeeded and
        // the incoming code matches the current reference. A successful connection with no
        // reference yet or a different code is ignored.
        if (!(connectSuccess && (this.quoteStock == null || !this.quoteStock.getCode().equals(quoteStock.getCode())))) {
            this.quoteStock = quoteStock;
            this.lastPrice = quoteStock.getNewPrice();
            calculateGreeks();
        }
    }

    /**
     * Left empty: these interface callbacks have no effect on this view, which is fed through its
     * own public methods instead.
     */
    @Override
    public void setReceiveAutoData(boolean isReceive) {

    }


    @Override
    public void onFieldsRequested(Stock stock, List<Byte> tabs) {

    }

    @Override
    public void onRealTimeData(Stock stock, QuoteRealTimePacket packet) {

    }

    @Override
    public void onFieldsData(Stock stock, QuoteFieldsPacket packet) {

    }

    @Override
    public void onStockChanged(Stock stock, Bundle args) {

    }

    @Override
    public void refresh() {

    }

    // 计算内在价值、时间价值和希腊字母
    private void calculateGreeks() {
        if (callOrPut == null) {
            return;
        }
        // 认购
        if ("C".equals(callOrPut)) {
            // Call: reference price minus strike; put: strike minus reference price. Negative
            // values are clamped to 0 just below.
            intrinsicValue = lastPrice - exercisePrice;
        } else {
            intrinsicValue = exercisePrice - lastPrice;
        }
        if (intrinsicValue < 0) {
            intrinsicValue = 0;
            // Time value is underlyingPrice minus intrinsic value. Call example: reference 3.20,
            // strike 3.00, underlyingPrice 0.35 gives intrinsic 0.20 and time value 0.15; as a put
            // the intrinsic value clamps to 0 and time value is 0.35.
            timeValue = underlyingPrice - intrinsicValue;
        } else {
            timeValue = underlyingPrice - intrinsicValue;
        }

        // Greeks are computed only with a positive time to expiry and a non-zero reference price;
        // otherwise all are reset to 0 so earlier results are not shown for the new state.
        if (yearsToExpiry > 0 && lastPrice != 0) {
            // Implied volatility is computed first because every greek except none below takes it
            // as input.
            impliedVolatility = Tool.calcImpliedVolatility(lastPrice, exercisePrice,
                    riskRate, riskRateBase, underlyingPrice, yearsToExpiry, callOrPut);
            gamma = Tool.calcGamma(lastPrice, exercisePrice,
                    riskRate, riskRateBase, impliedVolatility, yearsToExpiry);
            delta = Tool.calcDelta(lastPrice, exercisePrice,
                    riskRate, riskRateBase, impliedVolatility, yearsToExpiry, callOrPut);
            rho = Tool.calcRho(lastPrice, exercisePrice,
                    riskRate, riskRateBase, impliedVolatility, yearsToExpiry, callOrPut);
            theta = Tool.calcTheta(lastPrice, exercisePrice,
                    riskRate, riskRateBase, impliedVolatility, yearsToExpiry, callOrPut);
            vega = Tool.calcVega(lastPrice, exercisePrice,
                    riskRate, riskRateBase, impliedVolatility, yearsToExpiry);
        } else {
            impliedVolatility = 0.0;
            gamma = 0.0;
            delta = 0.0;
            rho = 0.0;
            theta = 0.0;
            vega = 0.0;
        }
        // Views are updated only for option types with the string config "true"; the values above
        // are still computed and stored either way.
        if (Tool.isOptionCodeType(stock.getCodeType()) || Tool.isStockOptionType(stock.getStockTypeCode())) {
            if ("true".equals(
                    HsConfiguration.getInstance().getParamConfig().getConfig("future_siggma_isshow"))) {
                // handler 更新到主线程
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Intrinsic and time values use two decimals and greeks four; implied
                        // volatility is shown as a percentage, e.g. 0.2534 becomes "25.34%".
                        DecimalFormat decimalFormat = new DecimalFormat("0.0000");
                        DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
                        // Non-positive intrinsic or time values are shown as "--" instead of a
                        // number.
                        if (intrinsicValue <= 0) {
                            intrinsicValueView.setText("--");
                        } else {
                            intrinsicValueView.setText(twoDecimalFormat.format(intrinsicValue));
                        }
                        if (timeValue <= 0) {
                            timeValueView.setText("--");
                        } else {
                            timeValueView.setText(twoDecimalFormat.format(timeValue) + "");
                        }

                        // Each value's sign, taken from its string form, selects the text color;
                        // vega keeps its layout color.
                        impliedVolatilityView.setTextColor(ColorUtils.getZhangdieColor(impliedVolatility + ""));
                        impliedVolatilityView.setText(twoDecimalFormat.format(impliedVolatility * 100) + "%");

                        gammaView.setTextColor(ColorUtils.getZhangdieColor(gamma + ""));
                        gammaView.setText(decimalFormat.format(gamma) + "");

                        deltaView.setTextColor(ColorUtils.getZhangdieColor(delta + ""));
                        deltaView.setText(decimalFormat.format(delta) + "");

                        rhoView.setTextColor(ColorUtils.getZhangdieColor(rho + ""));
                        rhoView.setText(decimalFormat.format(rho) + "");

                        thetaView.setTextColor(ColorUtils.getZhangdieColor(theta + ""));
                        thetaView.setText(decimalFormat.format(theta) + "");

                        vegaView.setText(decimalFormat.format(vega) + "");
                    }
                });

            }

        }

    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the view, so posted
     * runnables run on that thread.
     */
    Handler handler = new Handler();

    private float priceUnit = 1000.0F;


    private void loadOptionParams(Stock stock){
        // Strike and risk-free rate are parsed as doubles; a non-numeric strike or
        // future_wufenxian config value throws NumberFormatException to the caller.
        callOrPut = stock.getCallOrPut();
        this.exercisePrice = Double.parseDouble(stock.getExercisePirce());
        // The option's own latest price, used in calculateGreeks as underlyingPrice.
        this.underlyingPrice = stock.getNewPrice();
        this.riskRate = Double.parseDouble(HsConfiguration.getInstance().getParamConfig().getConfig("future_wufenxian"));
        riskRateBase = riskRate;
        // Reset first so a value from a previous stock is not carried over when no expiry can be
        // found.
        this.yearsToExpiry = 0;
        // For stock options, the local expiry date gives a first estimate. A parse failure is
        // swallowed and leaves yearsToExpiry at 0. The remote expiry fetched next overwrites
        // it.
        if (Tool.isStockOptionType(stock.getStockTypeCode())) {
            try {
                // The expire date is converted to its string form and read as yyyyMMdd; days
                // divided by 365 give years, e.g. 73 days gives 0.2.
                this.yearsToExpiry = compactDateDaysToExpiry(String.valueOf(stock.getExpireDate())) / 365.0;
            } catch (Exception e) {
            }
        }
        //从后台拿到期日，再去算时间
        getToken();
    }

    /**
     * Runs asynchronously; on failure nothing happens, so greeks are not computed and the option
     * views are not updated for this stock.
     */
    private void getToken() {
        String url = HsConfiguration.getInstance().getParamConfig().getConfig(ParamConfig.optionTokenUrl);
        OkHttpUtils.get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    // The token is read as the "access_token" string from the JSON body; a missing
                    // key or bad JSON is caught and ends the chain here.
                    String body = response.body().string();

                    JSONObject jsonObject = new JSONObject(body);

                    String access_token = jsonObject.getString("access_token");
                    fetchExpiry(access_token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void fetchExpiry(String  access_token){
        // The request asks for the current stock's code with fixed paging and type parameters; the
        // token is appended after the log line.
        String url = HsConfiguration.getInstance().getParamConfig().getConfig(ParamConfig.optionInfoUrl) + "?option_codes=" + stock.getCode() + "&page_no=1&page_count=10" +
                "&opt_type=2&access_token=";
        // 日志中不输出 access_token
        HsLog.error("test","uro---" +url);
        url += access_token;
        // Captures the code at request time so a response that arrives after the stock has changed
        // can be recognized and dropped.
        final String requestCode = stock.getCode();

        OkHttpUtils.get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Stays null when the body has no records or parsing fails, which keeps the local
                // expiry estimate.
                Double fetchedYears = null;
                try {
                    String string = response.body().string();
                    JSONObject jsonObject = new JSONObject(string);
                    String data = jsonObject.getString("data");

                    JSONArray records = new JSONArray(data);
                    if (records.length() > 0) {
                        // Only the first record is used; its yyyy-MM-dd expiration date is
                        // converted to days and then to years.
                        JSONObject firstRecord = (JSONObject) records.get(0);
                        String expiration_date = firstRecord.getString("expiration_date");
                        //到期天数//两个日期之间的相差的天数 = expiration_date
                        fetchedYears = expiryDaysFromDate(expiration_date) / 365.0;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                final Double newYears = fetchedYears;
                // Results are applied on the handler's thread, which also keeps field writes on
                // the same thread as the UI writes in calculateGreeks.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Discards the response if the stock is gone or its code no longer matches
                        // the request, so a late reply cannot overwrite another stock's values.
                        if (stock == null || !requestCode.equals(stock.getCode())) {
                            return;
                        }
                        if (newYears != null) {
                            yearsToExpiry = newYears;
                        }
                        // Recomputes even when no remote expiry was found, using the local
                        // estimate or 0 from loadOptionParams.
                        calculateGreeks();
                    }
                });
            }
        });

    }
    /**
     * Today is formatted and re-parsed to get midnight, so the time of day does not affect the
     * result. The millisecond gap is divided by 86,400,000 and truncated, e.g. an expiry 30 days
     * ahead gives 30 and a past date gives a negative count.
     */
    public static int expiryDaysFromDate(String expiryDate) throws ParseException {
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
        Calendar begin = Calendar.getInstance();
        String format = dfs.format(new Date());
        begin.setTime(dfs.parse(format));
        long beginTime = begin.getTimeInMillis();
        begin.setTime(dfs.parse(expiryDate));
        long endTime = begin.getTimeInMillis();
        return Integer.parseInt(String.valueOf((endTime - beginTime) / (1000 * 60 * 60 * 24)));

    }

    /**
     * Same day count as expiryDaysFromDate but for compact yyyyMMdd input; text that does not
     * parse throws ParseException.
     */
    public static int compactDateDaysToExpiry(String expiryDate) throws ParseException {
        SimpleDateFormat dfs = new SimpleDateFormat("yyyyMMdd");
        Calendar begin = Calendar.getInstance();
        String format = dfs.format(new Date());
        begin.setTime(dfs.parse(format));
        long beginTime = begin.getTimeInMillis();
        begin.setTime(dfs.parse(expiryDate));
        long endTime = begin.getTimeInMillis();
        return Integer.parseInt(String.valueOf((endTime - beginTime) / (1000 * 60 * 60 * 24)));

    }
}
