/*
 * Shows the header of a quote detail screen: the latest price with its signed change and change
 * percent, plus one row of three labelled values whose content depends on the integer runtime
 * setting "tubiaobaojia". That row shows the first bid and ask with their volumes, or the high and
 * low with total volume, or inner and outer volume with the average price. applyRealtime stores
 * the Stock and Realtime and copies previous close and settlement prices onto the Stock;
 * setCurrentPrice then draws the price line and refreshPriceViews draws the row. onFieldsData,
 * onStockChanged and setAutoData feed the same fields from other packet types, and
 * onFieldsRequested lists the field ids such a packet should carry. Text watchers attached in
 * findViews resize value cells when their text changes, and tapping the price forwards to a trade
 * screen for two families of code type.
 */
package com.wellebex.quote.view.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.armo.sdk.common.busi.quote.QuoteRealTimePacket;
import com.wellebex.armo.sdk.common.busi.quote.QuoteRtdAutoPacket;
import com.wellebex.armo.sdk.common.busi.quote.QuoteSimpleInitPacket;
import com.wellebex.armo.sdk.common.busi.quote.fields.QuoteFieldsPacket;
import com.wellebex.armo.sdk.common.busi.tool.QuoteTool;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.autopush.AutoPushListener;
import com.wellebex.quote.R;
import com.wellebex.quote.interfaces.ColligateComponent;
import com.wellebex.quote.model.ColligateHeadDataModle;
import com.wellebex.winner.skin_module.SkinManager;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * onFinishInflate must run before any data method, because every update path uses the TextView
 * fields that findViews fills. Incoming data is kept in the stock, realtime, stockType and
 * priceMode fields. The posted runnables read those fields when they run, not when they are
 * queued, so a later call can change what an earlier queued update draws.
 */
public class ColligateHeadView extends LinearLayout implements View.OnClickListener, AutoPushListener, ColligateComponent {
    /**
     * Static, so one model is shared by every instance of this view. applyRealtime replaces its
     * Stock and DecimalFormat each time it runs, and getColligateHeadDataModle hands out that
     * shared object.
     */
    private static ColligateHeadDataModle headDataModel = new ColligateHeadDataModle();
    /**
     * Display mode from the runtime setting "tubiaobaojia". Mode 0 hides headLayout. Modes 1, 2
     * and 3 pick the labels in updateHeadStyle and the values in refreshPriceViews. Any other
     * value changes neither.
     */
    private int priceMode;
    private LinearLayout headLayout;
    private TextView lowestAssetsView;
    private TextView highestAssetsView;
    private TextView currentPriceView;
    private TextView holdView;
    private TextView totalAmountView;
    private TextView buyView;
    private TextView sellView;
    /**
     * Label sets of four entries each. chooseLabels picks one using the same type checks, in the
     * same order, as setChangeValue.
     */
    private String[] indexLabels = {"成交额", "成交量", "涨家数", "跌家数"};
    private String[] stockLabels = {"成交量", "换手率", "市盈率", "总市值"};
    private String[] hkLabels = {"成交额", "振幅", "总市值", "30日涨跌"};
    private String[] stockShareLabels = {"成交量(股)", "换手率", "市盈率", "总市值"};
    private String[] futuresLabels = {"结算", "前结", "总持", "日增"};

    private double newPrice;
    private int priceColor;
    private String priceCompareMode;
    private Stock stock;
    private Realtime realtime;

    /**
     * Both scales are filled by onFieldsData as a share count times 10000 and stay 0 until it
     * runs. For market 8192 both become totalShares × 10000 × 100, so totalShares 3 gives
     * 3,000,000 for each.
     */
    private double valueScale;
    private double amountScale;


    /**
     * Decimal count passed to Tool.formatDecimal for prices. It starts at 2 and is overwritten by
     * onFieldsData, setCurrentPrice, applyRealtime and onStockChanged. These do not all use the
     * same source, so the last of them to run decides the precision.
     */
    int stockType = 2;
    private TextView upDownValueView;
    private TextView upDownPercentView;
    private TextView upDownView;
    /**
     * Starts true. It is set through setReceiveAutoData and read back by getReceiveAutoDataJug and
     * receiveAuto.
     */
    private boolean receiveAutoData = true;


    /**
     * 涨跌幅文本
     */
    private String changePercentText;
    /**
     * 涨跌值文本
     */
    private String upDownText;
    /**
     * 快买价
     */
    private String fastBuyPrice;
    /**
     * 快卖价
     */
    private String fastSellPrice;
    private String stockNote;
    /**
     * 涨停
     */
    private String zhangTing;
    /**
     * Receives the neighbour chosen by selectPrevStock or selectNextStock. While it is null, both
     * methods still compute the neighbour but switch nothing.
     */
    private PageChanger pageChanger;

    /**
     * 结算价
     */
    private double settlementValue;

    /**
     * 昨收价
     */
    private double closeValue;


    public PageChanger getPageChanger() {
        return pageChanger;
    }

    public void setPageChanger(PageChanger pageChanger) {
        this.pageChanger = pageChanger;
    }

    public ColligateHeadView(Context context) {
        super(context);
    }

    /**
     * Used when the view is inflated from XML. Neither constructor looks up child views; findViews
     * runs only from onFinishInflate.
     */
    public ColligateHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the shared model that applyRealtime keeps up to date; the lock is held on the class
     * object.
     */
    public static synchronized ColligateHeadDataModle getColligateHeadDataModle() {
        return headDataModel;
    }

    /**
     * Order matters: findViews must fill the view fields before updateHeadStyle, whose posted
     * runnable sets visibility and text on them. The compare mode read here is read again in
     * setCurrentPrice, so a config change is picked up on the next price draw.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        priceCompareMode = HsConfiguration.getInstance().getRuntimeConfig().getConfig("funck_price_compare");
        findViews();
        updateHeadStyle();
    }

    /**
     * 更新最上部的样式
     */
    public void updateHeadStyle() {
        // Posted to this view's queue, so the mode is read when the runnable runs, not when
        // updateHeadStyle is called.
        post(new Runnable() {
            @Override
            public void run() {
                priceMode = HsConfiguration.getInstance().getRuntimeConfig().getConfigInt("tubiaobaojia");
                // Mode 1 shows the three amount views and left-aligns the value cells; modes 2 and
                // 3 hide the amount views and right-align the cells. Only mode 3 recolours the
                // high and low cells here, by skin name. In modes 1 and 2 their colour comes from
                // refreshPriceViews.
                switch (priceMode) {
                    // Mode 0 only hides headLayout. The child views keep whatever text, gravity
                    // and visibility the previous mode gave them.
                    case 0:
                        headLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        headLayout.setVisibility(View.VISIBLE);
                        buyView.setVisibility(View.VISIBLE);
                        sellView.setVisibility(View.VISIBLE);
                        holdView.setVisibility(View.VISIBLE);
                        buyView.setText("买");
                        buyView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        sellView.setText("卖");
                        sellView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        holdView.setText("仓");
                        holdView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        buyAmountView.setVisibility(VISIBLE);
                        sellAmountView.setVisibility(VISIBLE);
                        todayAmountView.setVisibility(VISIBLE);
                        highestAssetsView.setGravity(Gravity.LEFT);
                        lowestAssetsView.setGravity(Gravity.LEFT);
                        totalAmountView.setGravity(Gravity.LEFT);
                        break;
                    case 2:
                        headLayout.setVisibility(View.VISIBLE);
                        buyView.setVisibility(View.VISIBLE);
                        sellView.setVisibility(View.VISIBLE);
                        holdView.setVisibility(View.VISIBLE);
                        // Mode 2 labels for the first two cells come from string resources; the
                        // other labels in this method are fixed text.
                        buyView.setText(getResources().getString(R.string.min_bottomt));
                        buyView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        sellView.setText(getResources().getString(R.string.max_height));
                        sellView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        holdView.setText("成交量");
                        holdView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        buyAmountView.setVisibility(GONE);
                        sellAmountView.setVisibility(GONE);
                        todayAmountView.setVisibility(GONE);
                        highestAssetsView.setGravity(Gravity.RIGHT);
                        lowestAssetsView.setGravity(Gravity.RIGHT);
                        totalAmountView.setGravity(Gravity.RIGHT);
                        break;
                    case 3:
                        headLayout.setVisibility(View.VISIBLE);
                        buyView.setVisibility(View.VISIBLE);
                        sellView.setVisibility(View.VISIBLE);
                        holdView.setVisibility(View.VISIBLE);
                        buyView.setText("内盘");
                        buyView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        sellView.setText("外盘");
                        sellView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        holdView.setText("均价");
                        holdView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        buyAmountView.setVisibility(GONE);
                        sellAmountView.setVisibility(GONE);
                        todayAmountView.setVisibility(GONE);
                        highestAssetsView.setGravity(Gravity.RIGHT);
                        lowestAssetsView.setGravity(Gravity.RIGHT);
                        totalAmountView.setGravity(Gravity.RIGHT);

                        // Only the skin named "day" takes the day colour. Any other skin name,
                        // including null, gets the night colour.
                        if ("day".equals(SkinManager.getInstance().getCurrentSkinName())) {
                            highestAssetsView.setTextColor(ContextCompat.getColor(getContext(), R.color.tc_303030_FFFFFF_day));
                            lowestAssetsView.setTextColor(ContextCompat.getColor(getContext(), R.color.tc_303030_FFFFFF_day));
                        } else {
                            highestAssetsView.setTextColor(ContextCompat.getColor(getContext(), R.color.tc_303030_FFFFFF_night));
                            lowestAssetsView.setTextColor(ContextCompat.getColor(getContext(), R.color.tc_303030_FFFFFF_night));
                        }

                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Finds the current stock in the shared list by CodeInfo equality and wraps backwards. With 5
     * stocks and the current one at index 0, (0 + 5 − 1) % 5 = 4 picks the last. A stock that is
     * not in the list, or a null stock, leaves the index at 0, so the last entry is chosen.
     */
    private void selectPrevStock() {
        List<Stock> list = HsConfiguration.getInstance().getActivityShareData().getStockList();
        if (list != null) {
            int currentStock = 0;
            if (stock != null) {
                for (int l = 0; l < list.size(); l++) {
                    if (list.get(l).getCodeInfo().equals(stock.getCodeInfo())) {
                        currentStock = l;
                        break;
                    }
                }
            }

            Stock prev = list.get((currentStock + list.size() - 1) % list.size());
            if (pageChanger != null) {
                pageChanger.showPrevStock(prev);
            }
        }
    }

    /**
     * Uses the same search as selectPrevStock but steps forward with wrap-around. With 5 stocks
     * and the current one at index 4, (4 + 1) % 5 = 0 returns to the first. When the current stock
     * is not found the index starts at 0, so the entry at index 1 is chosen, or the only entry
     * when the list holds one.
     */
    protected void selectNextStock() {
        List<Stock> list = HsConfiguration.getInstance().getActivityShareData().getStockList();
        int currentStock = 0;

        if (list != null && stock != null) {
            for (int m = 0; m < list.size(); m++) {
                if (list.get(m).getCodeInfo().equals(stock.getCodeInfo())) {
                    currentStock = m;
                    break;
                }
            }
        }

        if (list != null) {
            currentStock++;
            Stock next = list.get(currentStock % list.size());
            if (pageChanger != null) {
                pageChanger.showNextStock(next);
            }
        }
    }

    /**
     * Volume cells beside the bid and ask prices, plus the today-amount cell; updateHeadStyle
     * shows them only in mode 1.
     */
    private TextView buyAmountView;
    private TextView sellAmountView;
    private TextView todayAmountView;

    /**
     * Must run before any other method touches a view field. Value and amount cells get the
     * length-based font watcher. The three label cells get the fixed middle size, so every label
     * text set in updateHeadStyle is redrawn at font_middle.
     */
    private void findViews() {
        headLayout = (LinearLayout) findViewById(R.id.head_layout);
        highestAssetsView = (TextView) findViewById(R.id.TV_highest_assets_value);
        lowestAssetsView = (TextView) findViewById(R.id.TV_lowest_assets_value);
        currentPriceView = (TextView) findViewById(R.id.TV_price_current);
        upDownValueView = (TextView) findViewById(R.id.TV_up_down_value);
        upDownView = (TextView) findViewById(R.id.TV_up_down);
        upDownPercentView = (TextView) findViewById(R.id.TV_up_down_persent);

        sellAmountView = (TextView) findViewById(R.id.TV_sell_amount);
        buyAmountView = (TextView) findViewById(R.id.TV_buy_amount);
        todayAmountView = (TextView) findViewById(R.id.TV_today_amount);

        buyView = (TextView) findViewById(R.id.buy);
        sellView = (TextView) findViewById(R.id.sell);
        holdView = (TextView) findViewById(R.id.cang);
        totalAmountView = (TextView) findViewById(R.id.TV_total_amount_value);

        bindAutoFontSize(lowestAssetsView, highestAssetsView, sellAmountView, buyAmountView, todayAmountView);
        bindMiddleFontSize(buyView, sellView, holdView);
    }

    /**
     * 重新读取显示模式并刷新全部视图
     */
    public void refresh() {
        // Does nothing until applyRealtime has stored a Realtime. The context is cast to Activity,
        // so the view must be created with an Activity context.
        if (realtime != null) {
            // Read here, outside the posted style update, so refreshPriceViews in the runnable
            // below already sees the new mode. updateHeadStyle only queues its own read, which
            // runs after the values are drawn.
            priceMode = HsConfiguration.getInstance().getRuntimeConfig().getConfigInt("tubiaobaojia");

            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateHeadStyle();
                    refreshPriceViews();
                    // setCurrentPrice posts again, so the price line is drawn after the row values
                    // and after the style update queued just before it.
                    setCurrentPrice(stock);
                }
            });
        }
    }


    /**
     * Takes the precision from the CodeInfo decimal type when the stock has no new code info or is
     * a futures type, and otherwise from H5DataCenter's precision for the type code.
     * onStockChanged uses the same three-way rule; setCurrentPrice and applyRealtime use shorter
     * rules.
     */
    @Override
    public void onFieldsData(Stock stock, QuoteFieldsPacket quote) {
        this.stock = stock;
        if (this.stock.getmCodeInfoNew() == null) {
            stockType = QuoteSimpleInitPacket.getDecimalType(this.stock.getCodeInfo());
        } else {
            if (Tool.isFuturesType(this.stock.getmCodeInfoNew().getStockTypeCode())) {
                stockType = QuoteSimpleInitPacket.getDecimalType(this.stock.getCodeInfo());
            } else {
                stockType = H5DataCenter.getInstance().getPricePrecision(this.stock.getmCodeInfoNew().getStockTypeCode());
            }
        }

        // Settlement and previous close are copied out before quote.clear() at the end, because
        // the packet is cleared afterwards.
        settlementValue = quote.getSettlementPrice();
        closeValue = quote.getPrevClosePrice();


        // Kind 2 scales share capital and other kinds scale circulation shares, each by 10000;
        // circulation shares of 1.5 give valueScale 15000. onFieldsRequested asks for a different
        // field id on the same kind test.
        if (stock.getCodeInfo().getKind() == 2) {
            valueScale = quote.getShareCapital() * 10000f;
        } else {
            valueScale = quote.getCirculationShares() * 10000f;
        }
        amountScale = quote.getTotalShares() * 10000f;

        // The chained assignment multiplies amountScale by 100 and then copies it into valueScale,
        // replacing the kind-based value set above. totalShares 2 gives amountScale 20000, then
        // 2,000,000 for both.
        if (stock.getCodeInfo().getMarket() == 8192) {
            valueScale = amountScale *= 100;
        }

        // Clears the packet after every needed value has been read. Moving any read below this
        // line would read the cleared packet.
        quote.clear();
    }


    /**
     * Draws the price, change and change-percent cells for the given stock; a null stock returns
     * before anything is queued. The runnable reads the argument for prices but this.stock for
     * precision and for the foreign-market check, so both must be set. applyRealtime passes the
     * same object it stores.
     */
    public void setCurrentPrice(Stock stock) {
        if (stock == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                priceCompareMode = HsConfiguration.getInstance().getRuntimeConfig().getConfig("funck_price_compare");
                // The decimal type is read from this view's own stock, not from the argument. A
                // stock without new code info takes its decimal type from CodeInfo.
                stockType = ColligateHeadView.this.stock.getmCodeInfoNew() == null
                        ? QuoteSimpleInitPacket.getDecimalType(ColligateHeadView.this.stock.getCodeInfo())
                        : H5DataCenter.getInstance().getPricePrecision(ColligateHeadView.this.stock.getmCodeInfoNew().getStockTypeCode());
                // Any of these marks the price as missing: a new price within epsilon (0.000001)
                // of zero, a price text of "--" or "0.0", or "--" for the percent or change text.
                // showNoData then writes the placeholder and the rest of the draw is skipped, so
                // colours and font sizes keep their previous values.
                if (stock.getNewPrice() == 0 || Math.abs(stock.getNewPrice() - 0) <= epsilon || "--".equals(stock.getNewPriceStr()) || "0.0".equals(stock.getNewPriceStr()) || "--".equals(stock.getAnyPersent()) || "--".equals(stock.getUpDownNum())) {
                    showNoData();
                    return;
                }
                String temp;
                temp = Tool.formatDecimal(stockType, stock.getNewPriceStr());
                currentPriceView.setText(temp);
                // Seven or more characters switches to the smaller of the two large fonts:
                // "1234.56" gets font_super_largest and "12.34" gets font_super_super_largest.
                if (temp.length() >= 7) {
                    currentPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_super_largest));
                } else {
                    currentPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_super_super_largest));
                }
                stock.setAnyPersent(null);
                // Change and percent are taken as absolute values here, and the sign is added back
                // below from the chosen colour rather than from the data. The change is formatted,
                // stripped of its sign and formatted again with the same precision.
                changePercentText = Tool.absoluteValue(stock.getAnyPersent());
                upDownText = Tool.absoluteValue(Tool.formatDecimal(stockType, stock.getUpDownNum()));
                upDownText = Tool.formatDecimal(stockType, upDownText);
                // This colour rule is shared with refreshPriceViews. Types that
                // Tool.isZhangdieColorType accepts use the stock's own zhangdie value. When the
                // compare mode is "昨结" and the type is not a previous-close type, the new price is
                // compared with the previous settlement price. Every other case compares it with
                // the previous close.
                if (Tool.isZhangdieColorType(stock.getStockTypeCode())) {
                    priceColor = ColorUtils.getZhangdieColor(stock.getM_Zhangdie());
                } else if ("昨结".equals(priceCompareMode) && !Tool.isPrevCloseCompareType(stock.getStockTypeCode())) {
                    priceColor = ColorUtils.getUpDownColor(stock.getNewPrice(), stock.getPrevSettlementPrice());
                } else {
                    priceColor = ColorUtils.getUpDownColor(stock.getNewPrice(), stock.getPrevClosePrice());
                }
                // The percent sign is added before the minus sign below, so 1.25 becomes "1.25%"
                // and, for a falling price, "-1.25%".
                changePercentText += "%";
                upDownValueView.setTextColor(priceColor);
                upDownView.setTextColor(priceColor);
                currentPriceView.setTextColor(priceColor);
                upDownPercentView.setTextColor(priceColor);
                // The colour value decides sign and neutral colour. The down colour adds "-" to
                // both texts, and the up colour leaves them unsigned. Any other colour repaints
                // all four cells with the equal colour.
                if (priceColor == ColorUtils.getDownColor()) {
                    upDownText = "-" + upDownText;
                    changePercentText = "-" + changePercentText;
                } else if (priceColor != ColorUtils.getUpColor()) {
                    currentPriceView.setTextColor(ColorUtils.getEqualColor());
                    upDownValueView.setTextColor(ColorUtils.getEqualColor());
                    upDownView.setTextColor(ColorUtils.getEqualColor());
                    upDownPercentView.setTextColor(ColorUtils.getEqualColor());

                }
                Stock currentStock = ColligateHeadView.this.stock;
                // For types that Tool.isOtherForeignMarket accepts, the texts computed above are
                // replaced by the foreign quote's own change and change rate, formatted with
                // precision 2. A rate of 0.0123 becomes 1.23 and then "1.23%". No minus sign is
                // added here. The colour follows the sign of the change: zero is equal, positive
                // is up, negative is down.
                if (currentStock.getmCodeInfoNew() != null && Tool.isOtherForeignMarket(currentStock.getmCodeInfoNew().getStockTypeCode())) {

                    upDownText = "" + currentStock.getOtherForienStock().getPx_change();

                    changePercentText = "" + currentStock.getOtherForienStock().getPx_change_rate() * 100;
                    upDownText = Tool.formatDecimal(2, upDownText);
                    changePercentText = Tool.formatDecimal(2, changePercentText) + "%";
                    if (currentStock.getOtherForienStock().getPx_change() == 0) {
                        currentPriceView.setTextColor(ColorUtils.getEqualColor());
                        upDownValueView.setTextColor(ColorUtils.getEqualColor());
                        upDownView.setTextColor(ColorUtils.getEqualColor());
                        upDownPercentView.setTextColor(ColorUtils.getEqualColor());

                    } else if (currentStock.getOtherForienStock().getPx_change() > 0) {
                        currentPriceView.setTextColor(ColorUtils.getUpColor());
                        upDownValueView.setTextColor(ColorUtils.getUpColor());
                        upDownView.setTextColor(ColorUtils.getUpColor());
                        upDownPercentView.setTextColor(ColorUtils.getUpColor());

                    } else {
                        currentPriceView.setTextColor(ColorUtils.getDownColor());
                        upDownValueView.setTextColor(ColorUtils.getDownColor());
                        upDownView.setTextColor(ColorUtils.getDownColor());
                        upDownPercentView.setTextColor(ColorUtils.getDownColor());

                    }

                }
                // Font size for the three change cells depends on the combined text: under 12
                // characters uses font_larger, otherwise font_small. "-12.34" plus "-1.25%" is 12
                // characters, so it gets font_small.
                String combinedText = upDownText + changePercentText;
                if (combinedText.length() < 12) {
                    upDownValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_larger));
                    upDownView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_larger));
                    upDownPercentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_larger));
                } else {

                    upDownValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_small));
                    upDownView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_small));
                    upDownPercentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_small));
                }
                upDownPercentView.setText(changePercentText);
                upDownValueView.setText(upDownText);
            }
        });
    }

    Handler handler = new Handler();

    /**
     * Applies a pushed packet on the UI queue and requires stock to be set by the time the
     * runnable runs. The new price is taken only when the packet locates this stock's code, but
     * the redraw and setChangeValue run either way. setCurrentPrice posts once more, so the price
     * line is drawn one message after setTopValue and setChangeValue have run.
     */
    public void setAutoData(QuoteRtdAutoPacket realTimePacket) {
        post(new Runnable() {
            @Override
            public void run() {
                if (realTimePacket.locateCode(stock.getCodeInfo())) {
                    stock.setNewPrice(realTimePacket.getNewPrice());
                }
                stock.setAnyPersent(null);
                setCurrentPrice(stock);
                setTopValue(realTimePacket);
                setChangeValue(realTimePacket);
            }
        });
    }

    /**
     * Each watcher resizes its own view from the final text length: under 7 characters gets
     * font_medium, 7 or 8 gets font_smaller, and 9 or more gets font_smallest. "12345.67" (8
     * characters) gets font_smaller. Changing the size does not change the text, so the watcher
     * does not trigger itself. Because it runs on every setText, it overrides any size set just
     * before the text.
     */
    private void bindAutoFontSize(final TextView... textViews) {
        for (final TextView textView : textViews) {
            textView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().length() < 7) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getContext().getResources().getDimensionPixelSize(R.dimen.font_medium));
                    } else if (s.toString().length() < 9) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getContext().getResources().getDimensionPixelSize(R.dimen.font_smaller));
                    } else {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getContext().getResources().getDimensionPixelSize(R.dimen.font_smallest));
                    }
                }
            });
        }
    }

    /**
     * Every text change, whatever its length, resets the size to font_middle.
     */
    private void bindMiddleFontSize(final TextView... textViews) {
        for (final TextView textView : textViews) {
            textView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getContext().getResources().getDimensionPixelSize(R.dimen.font_middle));
                }
            });
        }
    }


    /**
     * 设置最顶部的值
     *
     * @param quote 行情包
     */
    public void setTopValue(QuoteRealTimePacket quote) {

        "--".equals(quote.getNewPriceStr());
        Tool.normalizeCodeInfo(stock.getCodeInfo());

    }

    /**
     * 按显示模式刷新价格视图
     */
    public void refreshPriceViews() {
        Realtime realTimePacket;

        String compareType = HsConfiguration.getInstance().getRuntimeConfig().getConfig("funck_price_compare");

        // priceMode is only assigned in the updateHeadStyle runnable and in refresh. Until one
        // of them has run it is 0, and this method draws nothing.
        switch (priceMode) {

            // Sizes set on highestAssetsView, lowestAssetsView and todayAmountView before their
            // text is written are replaced when setText fires their bindAutoFontSize watcher.
            // totalAmountView has no watcher, so it keeps the last size set below, with thresholds
            // 5 and 8.
            case 1:
                realTimePacket = realtime;
                if (realTimePacket == null) {
                    return;
                }

                // A non-null bid or ask list is read at index 0, so it must hold at least one
                // level. A null list leaves that side's cells as they were.
                List<Realtime.PriceVolumeItem> bid = realTimePacket.getBuyItems();
                List<Realtime.PriceVolumeItem> ask = realTimePacket.getSellItems();

                if (bid != null) {
                    if (String.valueOf(bid.get(0).price).length() < 5) {
                        highestAssetsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_medium));
                    } else if (String.valueOf(bid.get(0).price).length() < 7) {
                        highestAssetsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smaller));
                    } else {
                        highestAssetsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smallest));
                    }
                }

                if (ask != null) {
                    if (String.valueOf(ask.get(0).price).length() < 5) {
                        lowestAssetsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_medium));
                    } else if (String.valueOf(ask.get(0).price).length() < 7) {
                        lowestAssetsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smaller));
                    } else {
                        lowestAssetsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smallest));
                    }
                }
                if (String.valueOf(realTimePacket.getTotalVolume()).length() < 5) {
                    totalAmountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_medium));
                } else if (String.valueOf(realTimePacket.getTotalVolume()).length() < 7) {
                    totalAmountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smaller));
                } else {
                    totalAmountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smallest));
                }


                if (String.valueOf(realTimePacket.getTodayAmount()).length() < 5) {
                    todayAmountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_medium));
                } else if (String.valueOf(realTimePacket.getTodayAmount()).length() < 7) {
                    todayAmountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smaller));
                } else {
                    todayAmountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smallest));
                }

                if (bid != null) {
                    highestAssetsView.setText(Tool.formatDecimal(stockType, "" + bid.get(0).price));
                    if (Tool.isZhangdieColorType(stock.getStockTypeCode())) {
                        highestAssetsView.setTextColor(ColorUtils.getZhangdieColor(stock.getM_Zhangdie()));
                    } else if ("昨结".equals(compareType) && !Tool.isPrevCloseCompareType(stock.getStockTypeCode())) {
                        highestAssetsView.setTextColor(ColorUtils.getUpDownColor(bid.get(0).price, stock.getPrevSettlementPrice()));
                    } else {
                        highestAssetsView.setTextColor(ColorUtils.getUpDownColor(bid.get(0).price, stock.getPrevClosePrice()));
                    }
                    // The volume text comes straight from the level, with no formatting.
                    buyAmountView.setText("" + bid.get(0).volume);
                }
                if (ask != null) {
                    lowestAssetsView.setText(Tool.formatDecimal(stockType, "" + ask.get(0).price));
                    if (Tool.isZhangdieColorType(stock.getStockTypeCode())) {
                        lowestAssetsView.setTextColor(ColorUtils.getZhangdieColor(stock.getM_Zhangdie()));
                    } else if ("昨结".equals(compareType) && !Tool.isPrevCloseCompareType(stock.getStockTypeCode())) {
                        lowestAssetsView.setTextColor(ColorUtils.getUpDownColor(ask.get(0).price, stock.getPrevSettlementPrice()));
                    } else {
                        lowestAssetsView.setTextColor(ColorUtils.getUpDownColor(ask.get(0).price, stock.getPrevClosePrice()));
                    }
                    sellAmountView.setText("" + ask.get(0).volume);
                }
                totalAmountView.setText("" + realTimePacket.getTotalVolume());
                if (String.valueOf(realTimePacket.getTotalVolume()).length() < 5) {
                    totalAmountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_medium));
                } else if (String.valueOf(realTimePacket.getTotalVolume()).length() < 8) {
                    totalAmountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smaller));
                } else {
                    totalAmountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smallest));
                }

                // A zero amount is written as "0" and keeps the size its watcher picks. A non-zero
                // amount is written first and then resized below, which overrides the watcher's
                // size for this cell.
                if (realTimePacket.getTodayAmount() == 0) {
                    todayAmountView.setText("0");
                } else {
                    todayAmountView.setText("" + realTimePacket.getTodayAmount());
                    if (String.valueOf(realTimePacket.getTodayAmount()).length() < 5) {
                        todayAmountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_medium));
                    } else if (String.valueOf(realTimePacket.getTodayAmount()).length() < 8) {
                        todayAmountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smaller));
                    } else {
                        todayAmountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smallest));
                    }
                }

                break;
            // Expects realtime to be set already, as applyRealtime does before calling. The high
            // price is written to lowestAssetsView and the low price to highestAssetsView. Each is
            // coloured against the previous settlement or previous close by the same compare rule
            // as setCurrentPrice, without the zhangdie branch.
            case 2:
                realTimePacket = realtime;
                double max = realTimePacket.getHighPrice();

                if (String.valueOf(max).length() < 5) {
                    lowestAssetsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_medium));
                } else if (String.valueOf(max).length() < 7) {
                    lowestAssetsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smaller));
                } else {
                    lowestAssetsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smallest));
                }


                double min = realTimePacket.getLowPrice();

                if (String.valueOf(min).length() < 5) {
                    highestAssetsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_medium));
                } else if (String.valueOf(min).length() < 7) {
                    highestAssetsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smaller));
                } else {
                    highestAssetsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smallest));
                }

                if (String.valueOf(realTimePacket.getTotalVolume()).length() < 5) {
                    totalAmountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_medium));
                } else if (String.valueOf(realTimePacket.getTotalVolume()).length() < 7) {
                    totalAmountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smaller));
                } else {
                    totalAmountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smallest));
                }

                if ("昨结".equals(compareType) && !Tool.isPrevCloseCompareType(stock.getStockTypeCode())) {
                    lowestAssetsView.setTextColor(ColorUtils.getUpDownColor(max, stock.getPrevSettlementPrice()));
                } else {
                    lowestAssetsView.setTextColor(ColorUtils.getUpDownColor(max, stock.getPrevClosePrice()));
                }
                if ("昨结".equals(compareType) && !Tool.isPrevCloseCompareType(stock.getStockTypeCode())) {
                    highestAssetsView.setTextColor(ColorUtils.getUpDownColor(min, stock.getPrevSettlementPrice()));
                } else {
                    highestAssetsView.setTextColor(ColorUtils.getUpDownColor(min, stock.getPrevClosePrice()));
                }
                lowestAssetsView.setText(Tool.formatDecimal(stockType, "" + max));
                highestAssetsView.setText(Tool.formatDecimal(stockType, "" + min));
                // Total volume is written unformatted. totalAmountView has no size watcher, so the
                // size chosen above stays.
                totalAmountView.setText("" + realTimePacket.getTotalVolume());
                break;
            // Inner volume goes to highestAssetsView and outer volume to lowestAssetsView, both
            // with 0 decimals. A zero average price shows "0" without formatting.
            case 3:
                realTimePacket = realtime;

                // Sizes are chosen here from the raw volumes; the bound watchers then resize both
                // cells from the formatted text once it is written.
                double downCounts = realTimePacket.getInnerVolume();
                if (String.valueOf(downCounts).length() < 5) {
                    lowestAssetsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_medium));
                } else if (String.valueOf(downCounts).length() < 7) {
                    lowestAssetsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smaller));
                } else {
                    lowestAssetsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smallest));
                }


                double upCounts = realTimePacket.getOuterVolume();
                if (String.valueOf(upCounts).length() < 5) {
                    highestAssetsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_medium));
                } else if (String.valueOf(upCounts).length() < 7) {
                    highestAssetsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smaller));
                } else {
                    highestAssetsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smallest));
                }
                highestAssetsView.setText(Tool.formatDecimal(downCounts, 0));
                lowestAssetsView.setText(Tool.formatDecimal(upCounts, 0));
                if (realTimePacket.getAveragePrice() == 0) {
                    totalAmountView.setText("0");
                } else {
                    totalAmountView.setText(Tool.formatDecimal("" + realTimePacket.getAveragePrice(), stockType));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the stock and packet that refresh and refreshPriceViews read, sets the precision from
     * H5DataCenter for the stock type code, and updates the shared head model. Previous settlement
     * and close prices are narrowed to float when copied onto the stock. setCurrentPrice and
     * refreshPriceViews read them back from the stock for colouring.
     */
    public void applyRealtime(Stock s, Realtime realTimePacket) {
        stock = s;
        realtime = realTimePacket;
        stockType = H5DataCenter.getInstance().getPricePrecision(stock.getStockTypeCode());
        headDataModel.setStock(s);
        DecimalFormat format = QuoteSimpleInitPacket.getDecimalFormat(stock.getCodeInfo());
        headDataModel.setDecimalFormat(format);
        newPrice = s.getNewPrice();
        stock.setNewPrice(newPrice);
        stock.setPrevSettlementPrice((float) realTimePacket
                .getPrevSettlementPrice());
        stock.setPrevClosePrice((float) realTimePacket.getPrevClosePrice());
        // setCurrentPrice posts its drawing, while runOnUiThread runs at once when already on the
        // UI thread, so on that thread the row values are drawn before the price line. The context
        // must be an Activity for the cast.
        setCurrentPrice(stock);
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshPriceViews();
            }
        });
    }

    /**
     * 设置指数
     *
     * @param quote 行情包
     */
    public void setZhiShuVlaue(QuoteRealTimePacket quote) {
        CodeInfo codeInfo = stock.getCodeInfo();

        if (codeInfo.getKind() == 0) {
            codeInfo.getMarket();
        }
        quote.getTotalMoney();
        quote.getTotalVolume();
    }

    /**
     * 设置股票
     *
     * @param quote 行情包
     */
    public void setStockValue(QuoteRealTimePacket quote) {
        DecimalFormat dcmFmt = new DecimalFormat("0.00");
        //单位手
        int handUnit = QuoteTool.getHandUnit(quote.getCodeInfo());
        // A hand unit of 1 is treated as 100. With that, a volume of 12,345 divides to 123,
        // truncated by long division.
        handUnit = handUnit == 1 ? 100 : handUnit;
        long result = quote.getTotalVolume() / handUnit;
        // Writes valueScale into the packet as a float, so the value is 0 until onFieldsData has
        // run for this stock.
        quote.setTotalCapital((float) valueScale);
        if (settlementValue != 0) {
            stock.getNewPrice();
            double leftNumber = settlementValue;

            if (stock.getCodeInfo().getMarket() == 4096) {
                double rightNumber1 = closeValue;
                if (stock.getCodeInfo().getKind() != 3) {
                    double rightNumber = settlementValue * closeValue;
                    if (0.0 > rightNumber) {
                    } else if (0.0 == rightNumber) {
                    } else {

                    }
                }
            }
        }
        // Value as amountScale times the new price: amountScale 30000 and price 12.5 give 375000
        // before Tool.formatAmount.
        double avg = amountScale * stock.getNewPrice();

        String averagePrice = "";
        averagePrice = Tool.formatAmount(avg);
    }

    /**
     * 设置港股指数
     *
     * @param quote 行情包
     */
    public void setHKindex(QuoteRealTimePacket quote) {
        String value = quote.getVolumeText();

        double avg = amountScale * stock.getNewPrice();
        String averagePrice = Tool.formatAmount(avg);
        //振幅
        double amplitude = (quote.getHighPrice() - quote.getLowPrice()) / stock.getPrevClosePrice() * 100;

        // The amplitude above is the high-to-low range as a percentage of the previous close: high
        // 10.5, low 9.5 and close 10 give 10.
        String amplitudeStr = Tool.formatPercent(amplitude);
    }

    /**
     * 设置期货
     *
     * @param quote 行情包
     */
    public void setFutures(QuoteRealTimePacket quote) {
        QuoteSimpleInitPacket.getDecimalFormat(stock.getCodeInfo());

    }

    /**
     * 根据证券类型设置指标
     *
     * @param quote 行情包
     */
    public void setChangeValue(QuoteRealTimePacket quote) {
        if (Tool.isIndex(stock.getCodeType())) {
            //指数
            setZhiShuVlaue(quote);
        } else if (Tool.isStock(stock.getCodeInfo())) {
            //股票
            setStockValue(quote);
        } else if (Tool.isHongKong(stock.getCodeInfo())) {
            //港股
            if (Tool.isHKIndex(stock.getCodeType())) {
                setHKindex(quote);
            } else {
                //港股股票
                setStockValue(quote);
            }
        } else {
            if (Tool.isHKIndex(stock.getCodeType())) {

            } else {
                //期货
                if (Tool.isFuturesType(stock.getStockTypeCode())) {
                    setFutures(quote);
                } else {
                    //一些判断不出来的
                    setStockValue(quote);
                }
            }
        }


    }


    /**
     * Uses the same branch order as setChangeValue. Futures types use futuresLabels. Outside the
     * futures types, only codes that Tool.isSpecialType rejects get stockLabels; special types
     * leave the choice unset.
     */
    public void chooseLabels() {
        String[] labels;
        if (Tool.isIndex(stock.getCodeType())) {
            //指数
            labels = indexLabels;
        } else if (Tool.isStock(stock.getCodeInfo())) {
            //股票
            labels = stockLabels;
        } else if (Tool.isHongKong(stock.getCodeInfo())) {
            //港股
            if (Tool.isHKIndex(stock.getCodeType())) {
                labels = hkLabels;
            } else {
                //港股股票
                labels = stockShareLabels;
            }
        } else {
            //期货
            if (Tool.isFuturesType(stock.getStockTypeCode())) {
                labels = futuresLabels;
            } else if (!Tool.isSpecialType(stock.getCodeType())) {
                labels = stockLabels;
            }
        }

    }

    /**
     * Appends field ids to the caller's list without checking for duplicates, so a second call
     * adds them again. Eight ids are fixed and one more depends on kind 2. A last group depends on
     * market and type: market 4096 with kind 3 adds nothing, Tool.isSpecialType codes add 117, and
     * the rest add 40 and 7.
     */
    @Override
    public void onFieldsRequested(Stock codeInfo, List<Byte> fields) {
        fields.add((byte) 2);
        fields.add((byte) 3);
        fields.add((byte) 4);
        fields.add((byte) 5);
        fields.add((byte) 8);
        fields.add((byte) 41);
        fields.add((byte) 1);
        fields.add((byte) 77);

        // Branches on the same kind value 2 that onFieldsData uses to choose between share
        // capital and circulation shares.
        if (codeInfo.getCodeInfo().getKind() == 2) {
            fields.add((byte) 12);
        } else {
            fields.add((byte) 14);
        }
        if (codeInfo.getCodeInfo().getMarket() == 4096 && codeInfo.getCodeInfo().getKind() == 3) {
        } else if (Tool.isSpecialType(codeInfo.getCodeInfo().getCodeType())) {
            fields.add((byte) 117);
        } else {
            fields.add((byte) 40);
            fields.add((byte) 7);
        }
    }

    /**
     * Acts only on taps on the current-price view, and only when a stock is set. Market 16384, and
     * market 8192 unless the code type is 9729, stop with a toast. The price text must pass
     * Tool.isNumber, so the no-data placeholder does not open a trade screen.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        if (stock == null) {
            return;
        }

        if (v.getId() == R.id.TV_price_current) {
            if ((stock.getCodeType() != 9729 &&
                    stock.getCodeInfo().getMarket() == 8192) ||
                    stock.getCodeInfo().getMarket() == 16384) {
                Tool.showToast("不支持港股和期货交易");
                return;
            }
            TextView textView = (TextView) v;
            String chooseY = textView.getText().toString();
            if (Tool.isNumber(chooseY)) {
                // Code type 9729 opens route "1-21-39" with the shown price. A logged-in session
                // that is not a general account stops with a toast, while a user with no login at
                // all is still forwarded.
                if (stock.getCodeType() == 9729) {
                    boolean hasTradeAccount = HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn();
                    if (hasTradeAccount) {
                        if (!HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().isGeneralAccount()) {
                            Tool.showToast("请切换到普通交易账号,再重新操作");
                            return;
                        }
                    }
                    intent = new Intent();
                    intent.putExtra("index", 1);
                    intent.putExtra("stock_key", stock);
                    intent.putExtra("trade_is_buy_key", false);
                    // Parsed from the view's text after Tool.isNumber accepted it, so the price
                    // sent is the formatted price on screen, not the raw stock value.
                    intent.putExtra("stock_price_key", Double.valueOf(textView.getText().toString()));
                    ForwardUtils.forward(getContext(), "1-21-39", intent);
                    return;
                } else if (7168 == (stock.getCodeType() & 0xFF00)) {
                    if (null == HsConfiguration.getInstance().getTradeSysConfig().getMenuItem("1-21-30")) {
                        Tool.showToast("本版本暂不支持股转交易");
                        return;
                    }
                    boolean hasTradeAccount = HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn();
                    if (hasTradeAccount) {
                        if (!HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().isGeneralAccount()) {
                            Tool.showToast("请切换到普通交易账号,再重新操作");
                            return;
                        }
                    }
                    intent = new Intent();
                    intent.putExtra("index", "2");
                    intent.putExtra("stock_key", stock);
                    intent.putExtra("trade_is_buy_key", true);
                    ForwardUtils.forward(getContext(), "1-21-30-3", intent);
                    return;
                }
            }
        }

    }

    /**
     * Precision is taken from the stored stock, not the argument, so a stock must already be set.
     * The Bundle must hold numeric strings for "prevClosePrice" and "prevSettlementPrice":
     * Float.valueOf throws NullPointerException for a missing key and NumberFormatException for
     * other text. The "range" text is shown as is, without the sign and colour handling of
     * setCurrentPrice.
     */
    @Override
    public void onStockChanged(Stock stock, Bundle data) {
        if (this.stock.getmCodeInfoNew() == null) {
            stockType = QuoteSimpleInitPacket.getDecimalType(this.stock.getCodeInfo());
        } else {
            if (Tool.isFuturesType(this.stock.getmCodeInfoNew().getStockTypeCode())) {
                stockType = QuoteSimpleInitPacket.getDecimalType(this.stock.getCodeInfo());
            } else {
                stockType = H5DataCenter.getInstance().getPricePrecision(this.stock.getmCodeInfoNew().getStockTypeCode());
            }
        }
        String prevClose = data.getString("prevClosePrice");  // 前收价格
        stock.setPrevClosePrice(Float.valueOf(prevClose));
        String prevSettle = data.getString("prevSettlementPrice"); // 前结价格
        stock.setPrevSettlementPrice(Float.valueOf(prevSettle));
        stock.setNewPrice(data.getFloat("closePrice"));
        stock.setAnyPersent(null);
        upDownPercentView.setText(data.getString("range"));
    }

    /**
     * Writes the no_data text on whatever Activity HsActivityManager reports as current, not
     * through this view's context. With no current activity nothing changes. The high and low
     * cells and the three amount cells keep their last values.
     */
    @Override
    public void showNoData() {
        Activity activity = HsActivityManager.getInstance().getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    String noDataStr = getResources().getString(R.string.no_data);
                    upDownPercentView.setText(noDataStr);
                    currentPriceView.setText(noDataStr);
                    upDownValueView.setText(noDataStr);

                    totalAmountView.setText(noDataStr);
                }
            });
        }
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void receiveAuto(final Realtime realTimePacket) {

        if (stock != null && realTimePacket.getStock().getmCodeInfoNew().equals(stock.getmCodeInfoNew())) {
            if (receiveAutoData) {

            }
        }
    }

    /**
     * Builds a new one-element list on each call, holding the stored stock's new code info.
     * Returns null while no stock is set.
     */
    @Override
    public CopyOnWriteArrayList<StockInfoNew> getCodeInfos() {
        if (stock != null) {
            CopyOnWriteArrayList<StockInfoNew> codeInfoNewList = new CopyOnWriteArrayList<StockInfoNew>();
            codeInfoNewList.add(stock.getmCodeInfoNew());

            return codeInfoNewList;
        } else {
            return null;
        }

    }

    @Override
    public void onRealTimeData(Stock s, QuoteRealTimePacket realTimePacket) {
    }

    @Override
    public void setReceiveAutoData(boolean isAuto) {
        this.receiveAutoData = isAuto;
    }

    public boolean getReceiveAutoDataJug() {
        return receiveAutoData;
    }

    /**
     * A null argument is ignored and the previous stock is kept; otherwise the stock is stored and
     * chooseLabels runs on it.
     */
    @Override
    public void setStock(Stock stockInfo) {

        if (stockInfo == null) {
            return;
        }
        stock = stockInfo;
        boolean isIndex = Tool.isIndex(stock.getCodeType());
        boolean isFuturesIndex = Tool.isFuturesType(stock.getStockTypeCode());
        chooseLabels();

        List<Stock> list = HsConfiguration.getInstance().getActivityShareData().getStockList();

        if (list == null || list.size() <= 1 || stock == null) {
            Stock currentStockInfo = stock;
        }
    }

    public String getFastBuyPrice() {
        return fastBuyPrice;
    }

    public String getFastSellPrice() {
        return fastSellPrice;
    }

    /**
     * Requires a stock to be set. Returns the stock's own price text, not the formatted text on
     * screen.
     */
    public String getCurrentPrice() {
        return stock.getNewPriceStr();
    }

    public String getZhangTing() {
        return zhangTing;
    }

    /**
     * Holds the last percent text from setCurrentPrice, including "%" and any minus sign, such as
     * "-1.25%". It is null until a price has been drawn and stays unchanged when showNoData ends
     * the draw early.
     */
    public String getZhangDie() {
        return changePercentText;
    }

    /**
     * Zero tolerance for the missing-price check in setCurrentPrice, so a price of 0.0000005
     * counts as zero. As an instance field it is set at construction, before any posted runnable
     * reads it.
     */
    private double epsilon = 0.000001;

    public void setOnTransferListener(OnCurrentPriceLisener transferListener) {
        this.transferListener = transferListener;
    }

    /**
     * Callback type for current-price updates, registered through setOnTransferListener.
     */
    public interface OnCurrentPriceLisener {
        void onCurrentPrice(String price, String namer, String addPrice);
    }

    public OnCurrentPriceLisener transferListener;

    /**
     * Implemented by the host to switch the screen to the stock picked by selectPrevStock or
     * selectNextStock.
     */
    public interface PageChanger {

        /**
         * 切换到上一只股票
         */
        void showPrevStock(Stock stock);

        /**
         * 切换到下一只股票
         */
        void showNextStock(Stock stock);
    }

    public void setCurrentActivity(Activity activity) {
    }

    public void setParentTitleBackGround(int resid) {
    }

}
