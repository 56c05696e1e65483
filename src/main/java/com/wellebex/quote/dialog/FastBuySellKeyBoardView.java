/*
 * A bottom-anchored PopupWindow for one-tap futures orders. It shows a quantity box, a price-type
 * box, and buy, sell and close buttons whose captions are prices derived from the latest quote and
 * the chosen price type. Position replies decide whether the close button reads close long, close
 * short, lock state or no position. Contract lookups set the exchange flag, contract code and tick
 * size that the orders and the price math depend on. A button tap runs submitOrder, which checks
 * amount and price, then sendOrder builds the entrust packet and either sends it or routes it
 * through confirmOrder's dialog, with every network reply arriving on networkHandler.
 */
package com.wellebex.quote.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.armo.quote.util.MarketTypeUtils;
import com.wellebex.armo.sdk.common.busi.quote.QuoteRealTimePacket;
import com.wellebex.armo.sdk.common.busi.quote.QuoteSimpleInitPacket;
import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsContractBailQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsEntrustConfirmPacket;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsEntrustPriceQuery;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.hswidget.softkeyboard.FastKeyBoardListener;
import com.wellebex.business.hswidget.softkeyboard.MySoftKeyBoard;
import com.wellebex.business.utils.textwatcher.TextViewWatcher;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.TradeInfoConfig;
import com.wellebex.common.model.CodeMessage;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Session;
import com.wellebex.common.model.Stock;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.AlertTools;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.ShPrefSetUtils;
import com.wellebex.common.utils.ToastTools;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.UserLogUtils;
import com.wellebex.quote.R;
import com.wellebex.winner.skin_module.SkinManager;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FastBuySellKeyBoardView extends PopupWindow implements OnClickListener, FastKeyBoardListener {
    /**
     * Shown on the close button when both long and short positions exist. onClick compares the
     * button text against this same constant to toggle the row of explicit close buttons, so the
     * two uses must stay identical.
     */
    public static final String lockStatusLabel = "锁仓状态\n平";
    /**
     * Chosen in initView: dialogAnimation when Build.VERSION.RELEASE starts with "1.", otherwise
     * this input-method animation.
     */
    private static final int inputMethodAnimation = android.R.style.Animation_InputMethod;
    public static final int dialogAnimation = android.R.style.Animation_Dialog;
    /**
     * Root of the popup content. setKeyBoardMargin changes its bottom margin to lift the controls
     * above the soft keyboard.
     */
    private LinearLayout popLayout;
    // 快速买入
    private TextView fastBuyPriceView;
    // 快速卖出
    private TextView fastSellPriceView;
    // 快速平仓
    private TextView pingCangPriceButtonView;
    // 数量填写框
    private EditText amountInput;
    // 默认价格的填写框
    private EditText priceInput;
    // 保存预选择,购买价格
    private String buyPriceText;
    // 保存预选择,卖出价格
    private String sellPriceText;
    // 平仓价格
    private String selectedPrice;

    /**
     * Quantity parsed by submitOrder for the current order. The split-close follow-up in the order
     * reply subtracts todayOpenLimit from it to get the remainder, so it must not change between
     * the two orders.
     */
    private int inputAmount;

    // 合约代码
    private String contractCode;

    /**
     * Row holding the separate close-long and close-short buttons. It is toggled only in the lock
     * state and removed by hidePositionLayout.
     */
    private LinearLayout positionLayout;

    /**
     * Per-side position amounts filled from position rows. submitOrder checks a buy (closing
     * shorts) against the sell side and a sell (closing longs) against the buy side.
     */
    private int buyTodayOpenAmount;
    private int buyEnableAmount;
    private int sellEnableAmount;
    private int sellTodayOpenAmount;
    /**
     * Close-split state for F3 and F5. needFlatRetry means a close-today order carries only part
     * of the amount and the rest must follow. flatTodayPending marks that the follow-up is in
     * flight, which stops sendOrder and confirmOrder from splitting it again and picks the failure
     * text. Failure replies clear both flags, and cancel clears needFlatRetry.
     */
    private boolean flatTodayPending;
    private boolean needFlatRetry;
    /**
     * Buy or sell label of the order that was split, reused for the follow-up close.
     */
    private String lastDirection;

    // 键盘
    public MySoftKeyBoard softKeyBoard;
    // 键盘价格数据
    private String[] keyBoardValues;

    /**
     * Tap areas around the two inputs. Tapping either one hides the position row, and the amount
     * area also focuses the amount box.
     */
    private RelativeLayout amountLayout;
    private RelativeLayout priceTypeLayout;
    private TextView pingCangPriceView;
    private View pingDivider;
    /**
     * Last bottom lift requested: the keyboard height for most edits, or a fixed 265dp after a tap
     * on the price box.
     */
    private int keyBoardMargin;
    // 当前输入框
    private EditText focusedInput;
    /**
     * Price-type label that getPriceText hands to the keyboard. updatePrices stores a typed number
     * here, updatePricesFromPacket stores whatever the box holds, and dismiss resets it to the
     * counterparty label.
     */
    private String defaultPriceType = "对手价";

    private OnEditTextTansferListener transferListener;

    // 弹出动画
    private int animationStyle;

    private View popupView;

    /**
     * One of the five price-type labels the price box can hold; anything else in the box is
     * treated as a typed price.
     */
    private String queuePrice = "排队价";

    private String counterPrice = "对手价";

    private String marketPrice = "市价";

    private String latestPrice = "最新价";

    private String overPrice = "超价";

    /**
     * Order matters. updatePrices and updatePricesFromPacket branch by index (0 queue, 1
     * counterparty, 2 market, 3 latest, 4 over price), and sendOrder treats index 2 as a market
     * order.
     */
    private String[] priceTypes = new String[]{queuePrice, counterPrice, marketPrice, latestPrice, overPrice};

    private Activity activity;

    // 交易所标志
    private String marketFlag = null;
    /**
     * Direction of the last matching position row, in the form the row gives it (text or "1"/"2").
     * Price updates compare it with the buy and sell resources to pick the close price, and show
     * the no-position text when it is empty. The parameters of the same name in submitOrder and
     * sendOrder shadow it.
     */
    private String entrustBs = "0";
    /**
     * Price taken by submitOrder from the buy or sell caption, then read by sendOrder and
     * confirmOrder.
     */
    private String entrustPrice = "";
    /**
     * When true, sendOrder refuses close orders and asks the user to pick a contract in the
     * position list.
     */
    private boolean needPositionSelect;
    // 委托数量
    private String amountText = "1";
    // 当前合约
    public Stock stock;
    // 简单行情实例
    public QuoteRealTimePacket quotePacket = null;
    // 行情实例
    public Realtime realtime = null;
    // 是否调用了合约接口
    private boolean contractInfoLoaded = false;
    /**
     * Minimum price step from the code table, or 0 when the code is unknown. The over-price type
     * adds it to the ask and subtracts it from the bid.
     */
    private float priceOffset = 0;
    /**
     * Today-open amount of the side being closed, set by submitOrder. A value of zero turns off
     * the F3/F5 close-today handling.
     */
    private int todayOpenLimit = 0;
    // 精度
    private int precision = 0;
    // 弹窗显示状态
    public int showState = 0;
    /**
     * Most recent position result, from the 1503 reply or from setTradeQuery.
     */
    TradeQuery tradeQuery;

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * created this popup. RequestAPI replies and every posted view update run there one at a time.
     * Each message carries an INetworkEvent in obj.
     */
    @SuppressLint("HandlerLeak")
    public Handler networkHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            INetworkEvent networkEvent = (INetworkEvent) message.obj;
            // Failures end here. For an order reply the split-close flags are cleared so no
            // follow-up order is sent. Price-query failures are only logged; any other failure is
            // shown as a toast.
            if (networkEvent.getReturnCode() != 0) {
                if (networkEvent.getFunctionId() == 1004) {
                    if (flatTodayPending) flatTodayPending = false;
                    if (needFlatRetry) needFlatRetry = false;
                    ToastTools.showToast(activity, networkEvent.getErrorInfo());
                } else if (networkEvent.getFunctionId() == 1003) {
                    HsLog.debug("FunctionId==1003" + networkEvent.getErrorInfo());
                } else {
                    ToastTools.showToast(activity, networkEvent.getErrorInfo());
                }
                return;
            }
            int functionId = networkEvent.getFunctionId();
            byte[] bytes = networkEvent.getMessageBody();
            // Replies without a body are ignored.
            if (bytes == null) return;
            switch (functionId) {
                // 持仓查询
                case 1503:
                    // Same scan as refreshPosition, except the row code is normalized before
                    // comparing and the available amount comes from enable_amount. The views are
                    // set directly because this already runs on the handler. The result is also
                    // stored on the current session.
                    tradeQuery = new TradeQuery(networkEvent.getMessageBody());
                    String code = stock.getCodeInfo().getCode();
                    HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().setHoldQuery(tradeQuery);
                    boolean findSell = false;
                    boolean findBuy = false;
                    // 检查是否有持仓
                    for (int i = 0; i < tradeQuery.getRowCount(); i++) {
                        tradeQuery.setIndex(i);
                        // Rows with hedge_type "1" are skipped, so only the other hedge types
                        // count toward the close button.
                        if ("1".equals(tradeQuery.getInfoByParam("hedge_type"))) continue;
                        String tradeQueryCode = Tool.normalizeContractCode(tradeQuery.getInfoByParam("contract_code"));
                        if (!tradeQueryCode.equalsIgnoreCase(code)) continue;
                        entrustBs = tradeQuery.getInfoByParam("entrust_bs");
                        if ("买入".equals(entrustBs) || entrustBs.equals("1")) {
                            //找到要平仓的合约属于买入方向。
                            try {
                                buyTodayOpenAmount = Integer.parseInt(tradeQuery.getInfoByParam("today_open_amount"));
                            } catch (Exception e) {
                                buyTodayOpenAmount = 0;
                            }
                            // Reset for each matching row, so when several rows match one side the
                            // last of them decides. A row whose enable_amount does not parse keeps
                            // the previous buyEnableAmount, and an amount of 0 or less means no
                            // position on that side.
                            findBuy = false;
                            try {
                                buyEnableAmount = Integer.parseInt(tradeQuery.getInfoByParam("enable_amount"));
                                findBuy = true;
                            } catch (Exception e) {
                            }
                            if (buyEnableAmount <= 0) {
                                findBuy = false;
                            }
                        } else if ("卖出".equals(entrustBs) || entrustBs.equals("2")) {
                            try {
                                sellTodayOpenAmount = Integer.parseInt(tradeQuery
                                        .getInfoByParam("today_open_amount"));
                            } catch (Exception e) {
                                sellTodayOpenAmount = 0;
                            }
                            findSell = false;
                            try {
                                sellEnableAmount = Integer.parseInt(tradeQuery
                                        .getInfoByParam("enable_amount"));
                                findSell = true;
                            } catch (Exception e) {
                            }
                            if (sellEnableAmount <= 0) {
                                findSell = false;
                            }
                        }
                    }
                    // Both sides held: the close button shows the lock label and its price is
                    // hidden. Tapping it then opens the two explicit close buttons instead of
                    // placing an order.
                    if (findSell && findBuy) {
                        pingCangPriceView.setVisibility(View.GONE);
                        setPositionVisible(false);

                        pingCangPriceButtonView.setText(lockStatusLabel);
                    } else if (findSell) {
                        pingCangPriceButtonView.setText("平空");
                        pingCangPriceView.setVisibility(View.VISIBLE);
                        setPositionVisible(true);
                        hidePositionLayout();
                    } else if (findBuy) {
                        pingCangPriceButtonView.setText("平多");
                        pingCangPriceView.setVisibility(View.VISIBLE);
                        setPositionVisible(true);
                        hidePositionLayout();
                    } else {
                        pingCangPriceButtonView.setText("无持仓");
                        pingCangPriceView.setVisibility(View.GONE);
                        setPositionVisible(false);
                        hidePositionLayout();
                    }
                    // Contract details are reloaded after every position reply, which also
                    // recomputes the prices.
                    loadContract(code);
                    break;
                // 下单确认
                case 1004:
                    FutsEntrustConfirmPacket futsEntrustConfirmPacket = new FutsEntrustConfirmPacket(bytes);
                    if (futsEntrustConfirmPacket.getDataSet() != null) {
                        String errorNo = futsEntrustConfirmPacket.getErrorNo();
                        // The order failed if either the event or the packet carries a non-zero
                        // error number. An empty packet error number counts as success.
                        if (!"0".equals(networkEvent.getErrorNo()) || (!Tool.isEmpty(errorNo) && !"0".equals(errorNo))) {
                            String failureMessage = "";
                            // If the failing order was the follow-up of a split close, the
                            // close-today part has already gone through, so the message says today
                            // succeeded and yesterday failed.
                            if (flatTodayPending) {
                                failureMessage = "平今成功,平昨失败\n" + futsEntrustConfirmPacket.getErrorInfo();
                                flatTodayPending = false;
                            } else {
                                if (needFlatRetry) needFlatRetry = false;
                                failureMessage = "委托失败\n" + futsEntrustConfirmPacket.getErrorInfo();
                            }
                            AlertTools.showMessage(activity, failureMessage);
                            break;
                        }

                        // The direction is read back from the request that was sent, because the
                        // check below must know whether this reply answers a close-today order.
                        String direction = "";
                        if (networkEvent.getRequestPacket() != null && networkEvent.getRequestPacket().toByteArray() != null) {
                            FutsEntrustConfirmPacket request = new FutsEntrustConfirmPacket(networkEvent.getRequestPacket().toByteArray());
                            direction = request.getInfoByParam("futures_direction");
                        }
                        // 平今仓成功后,剩余数量继续平昨
                        if (("4".equals(direction) || "平今仓".equals(direction)) && ("F3".equals(marketFlag) || "F5".equals(marketFlag))
                                && needFlatRetry) {
                            // Example: closing 5 lots with todayOpenLimit 3 first sends 3 as
                            // close-today with needFlatRetry set. This success reply then sends 5
                            // - 3 = 2 with flatTodayPending set and skipConfirm true, so the
                            // second order goes out without a dialog and without being split
                            // again.
                            needFlatRetry = false;
                            flatTodayPending = true;

                            sendOrder(lastDirection, "平仓", stock.getCodeInfo().getCode(), inputAmount - todayOpenLimit, stock.getStockName(), true);
                            break;
                        }
                        // A plain success, or the success of the follow-up, ends any split.
                        if (flatTodayPending) flatTodayPending = false;
                        String oNo = futsEntrustConfirmPacket.getEntrustNo();
                        String msg = "";
                        if (oNo != null && oNo.trim().length() > 0) {
                            msg = "委托成功\n委托编号：" + oNo;
                        } else {
                            msg = "委托成功";
                        }
                        AlertTools.showMessage(activity, msg);
                    }
                    break;
                // 委托价格查询
                case 1003:
                    FutsEntrustPriceQuery priceQuery = new FutsEntrustPriceQuery(bytes);
                    if (realtime != null && !Tool.isTrimEmpty(priceQuery.getPrecision())) {
                        // Precision arrives as text; it is parsed as a float and truncated, so
                        // "2.0" becomes 2. Keyboard tips are refreshed only when a Realtime quote
                        // is present.
                        precision = (int) Float.parseFloat(priceQuery.getPrecision());
                        keyBoardValues = new String[]{buyPriceText, sellPriceText,
                                realtime.getUpLimitPrice() + "", realtime.getDownLimitPrice() + ""};
                        softKeyBoard.updateOrderTips("open", keyBoardValues, priceOffset, realtime.getUpLimitPrice(), realtime.getDownLimitPrice(), precision);
                    }
                    break;
                // 合约保证金查询
                case 1510:
                    FutsContractBailQuery contractBailQuery = new FutsContractBailQuery(bytes);
                    // Marked loaded as soon as the reply arrives, even when it has no rows.
                    contractInfoLoaded = true;
                    if (contractBailQuery.getDataSet() != null && contractBailQuery.getRowCount() >= 1) {
                        contractBailQuery.moveToFirst();
                        marketFlag = contractBailQuery.getExchangeType();
                        int type = MarketTypeUtils.getMarketType(stock.getCodeInfo().getCodeType());
                        // When the reply has no exchange type, the flag falls back to a fixed
                        // mapping from the quote market type. Unlisted types leave it empty;
                        // sendOrder repeats this mapping and then refuses the order.
                        if (Tool.isTrimEmpty(marketFlag)) {
                            if (type == 17152) {
                                marketFlag = "F1";
                            } else if (type == 16640) {
                                marketFlag = "F2";
                            } else if (type == 16896) {
                                marketFlag = "F3";
                            } else if (type == 17664) {
                                marketFlag = "F4";
                            } else if (type == 17920) {
                                marketFlag = "F5";
                            } else if (type == 18176) {
                                marketFlag = "F6";
                            }
                        }
                        if (quotePacket != null) {
                            keyBoardValues = null;
                            // When the bid is "--" the fifth keyboard value is "0". Otherwise it
                            // is the ask plus priceOffset, rounded down: an ask of 3521.0 with a
                            // step of 1.0 gives floor(3522.0) = "3522.0". The ask must parse as a
                            // number here.
                            if ("--".equals(quotePacket.getBuyPriceStr())) {
                                keyBoardValues = new String[]{quotePacket.getBuyPriceStr(), quotePacket.getSellPriceStr(), quotePacket.getUpLimitPrice() + "", quotePacket.getNewPriceStr(), "0"};
                            } else {
                                keyBoardValues = new String[]{quotePacket.getBuyPriceStr(), quotePacket.getSellPriceStr(),
                                        quotePacket.getUpLimitPrice() + "", quotePacket.getNewPriceStr(),
                                        Math.floor(Double.valueOf(quotePacket.getSellPriceStr()).doubleValue() + Float.valueOf(priceOffset).floatValue()) + ""};
                            }
                        }

                        if (quotePacket != null) {
                            softKeyBoard.updateOrderTips("open", keyBoardValues, priceOffset,
                                    quotePacket.getUpLimitPrice(), quotePacket.getDownLimitPrice(), precision);
                        }
                        contractCode = contractBailQuery.getContractCode();
                        // Prices are recomputed from the packet after the contract code has been
                        // stored.
                        updatePricesFromPacket(quotePacket);
                    }
                    break;
            }
        }
    };

    /**
     * A null argument falls back to the session's hold query, stored under fund account plus
     * account type. In both cases the position buttons are refreshed and the contract is reloaded.
     */
    public void setTradeQuery(TradeQuery tquery) {
        if (tquery != null) {
            tradeQuery = tquery;
        } else {
            Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
            tradeQuery = session.getHoldQuery(session.getFundAccount() + session.getAccountType());
        }
        refreshPosition(tradeQuery);
    }

    /**
     * Digits passed to the keyboard's order tips. A price-query reply overwrites this value.
     */
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * Scans the position rows for the current contract and sets the close button the same way the
     * 1503 reply does. It posts the view changes to networkHandler, so it can be called from any
     * thread. It returns early when no stock, code info or query is set.
     */
    private void refreshPosition(final TradeQuery tradeQuery) {
        if (stock == null || stock.getCodeInfo() == null) {
            return;
        }
        String code = Tool.normalizeContractCode(stock.getCodeInfo().getCode());
        if (tradeQuery == null) return;
        boolean findSell = false;
        boolean findBuy = false;
        // 检查是否有持仓
        for (int i = 0; i < tradeQuery.getRowCount(); i++) {
            tradeQuery.setIndex(i);
            if ("1".equals(tradeQuery.getInfoByParam("hedge_type"))) continue;
            // This path compares the raw contract_code with Tool.normalizeContractCode of the stock code
            // and reads real_amount. The network reply path normalizes the row code and reads
            // enable_amount instead.
            String tradeQueryCode = tradeQuery.getInfoByParam("contract_code");
            if (!tradeQueryCode.equalsIgnoreCase(code)) continue;
            entrustBs = tradeQuery.getInfoByParam("entrust_bs");
            if ("买入".equals(entrustBs) || entrustBs.equals("1")) {
                //找到要平仓的合约属于买入方向。
                try {
                    buyTodayOpenAmount = Integer.parseInt(tradeQuery.getInfoByParam("today_open_amount"));
                } catch (Exception e) {
                    buyTodayOpenAmount = 0;
                }
                findBuy = false;
                try {
                    buyEnableAmount = Integer.parseInt(tradeQuery.getInfoByParam("real_amount"));
                    findBuy = true;
                } catch (Exception e) {
                }
                if (buyEnableAmount <= 0) {
                    findBuy = false;
                }
            } else if ("卖出".equals(entrustBs) || entrustBs.equals("2")) {
                try {
                    sellTodayOpenAmount = Integer.parseInt(tradeQuery
                            .getInfoByParam("today_open_amount"));
                } catch (Exception e) {
                    sellTodayOpenAmount = 0;
                }
                findSell = false;
                try {
                    sellEnableAmount = Integer.parseInt(tradeQuery
                            .getInfoByParam("real_amount"));
                    findSell = true;
                } catch (Exception e) {
                }
                if (sellEnableAmount <= 0) {
                    findSell = false;
                }
            }
        }
        // Copied into finals so the posted Runnable can read them.
        final boolean sellHasPosition = findSell;
        final boolean buyHasPosition = findBuy;
        networkHandler.post(new Runnable() {
            @Override
            public void run() {

                if (sellHasPosition && buyHasPosition) {
                    pingCangPriceView.setVisibility(View.GONE);
                    setPositionVisible(false);
                    pingCangPriceButtonView.setText(lockStatusLabel);
                } else if (sellHasPosition) {
                    pingCangPriceButtonView.setText("平空");
                    pingCangPriceView.setVisibility(View.VISIBLE);
                    setPositionVisible(true);
                    hidePositionLayout();
                } else if (buyHasPosition) {
                    pingCangPriceButtonView.setText("平多");
                    pingCangPriceView.setVisibility(View.VISIBLE);
                    setPositionVisible(true);
                    hidePositionLayout();
                } else {
                    pingCangPriceButtonView.setText("无持仓");
                    pingCangPriceView.setVisibility(View.GONE);
                    setPositionVisible(false);
                    hidePositionLayout();
                }
            }
        });
        // Passes the normalized code, while refreshContract passes the raw one; loadContract
        // normalizes it again in either case.
        loadContract(code);
    }

    /**
     * Reloads contract data for the current stock, and does nothing until a stock with code info
     * is set.
     */
    private void refreshContract() {
        if (stock == null || stock.getCodeInfo() == null) {
            return;
        }
        String code = stock.getCodeInfo().getCode();
        loadContract(code);
    }

    /**
     * Inflates and wires the views at once. The stock and the quote arrive later through setStock
     * or setRealtimeAndStock, and most price and order paths need them.
     */
    public FastBuySellKeyBoardView(Activity activity) {
        this.activity = activity;
        initView();
        initListeners();
    }

    public void initView() {
        // Skin type 1 uses the day layout and any other value the night layout; both are restyled
        // by the skin manager.
        if (ColorUtils.getSkinType() == 1) {
            this.popupView = LayoutInflater.from(this.activity).inflate(R.layout.fast_sell_buy_dialog, null);
        } else {
            this.popupView = LayoutInflater.from(this.activity).inflate(R.layout.fast_sell_buy_dialog_night, null);
        }
        SkinManager.getInstance().applySkin(this.popupView);

        String sdkInversion = Build.VERSION.RELEASE;
        if (sdkInversion.startsWith("1.")) {
            animationStyle = dialogAnimation;
        } else {
            animationStyle = inputMethodAnimation;
        }
        // -2 is the WRAP_CONTENT constant for both width and height. PopupWindow uses these modes
        // in place of the fixed sizes set below unless a mode is 0.
        setWindowLayoutMode(-2, -2); // 宽和高
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(animationStyle);
        setHeight(200);
        setWidth(300);
        setContentView(this.popupView);
        // Not focusable, so the host window keeps input focus. Touches inside the popup still
        // work, and touches outside are not delivered to it.
        setFocusable(false);
        setTouchable(true);
        setOutsideTouchable(false);
        this.popLayout = (LinearLayout) this.popupView.findViewById(R.id.pop_layout);
        this.amountInput = (EditText) this.popupView
                .findViewById(R.id.et_input_amount);
        if (SkinManager.getInstance().getCurrentSkinName().equals("night")) {
            amountInput.setHintTextColor(Color.WHITE);
        }

        this.priceInput = (EditText) this.popupView
                .findViewById(R.id.et_input_price_data);
        this.fastBuyPriceView = (TextView) this.popupView
                .findViewById(R.id.tv_fast_buy_price);
        this.fastSellPriceView = (TextView) this.popupView
                .findViewById(R.id.tv_fast_sell_price);

        this.pingCangPriceButtonView = (TextView) this.popupView
                .findViewById(R.id.tv_ping_cang_price);
        this.positionLayout = (LinearLayout) this.popupView
                .findViewById(R.id.ll_cang);

        this.amountLayout = (RelativeLayout) this.popupView
                .findViewById(R.id.rl_amount);
        this.priceTypeLayout = (RelativeLayout) this.popupView
                .findViewById(R.id.rl_price_type);
        pingCangPriceView = (TextView) this.popupView.findViewById(R.id.tv_pingcang_price);
        // The night layout has no divider, going by the log text. setPositionVisible checks
        // pingDivider for null before using it.
        try {
            this.pingDivider = this.popupView.findViewById(R.id.ping_divider);
        } catch (Exception e) {
            HsLog.info("黑夜模式无该视图");
        }
    }

    private void initListeners() {
        // Replaced further down by the anonymous amount listener, since setOnClickListener keeps
        // only the last listener set.
        amountInput.setOnClickListener(this);
        this.popupView.findViewById(R.id.bt_ping_duo).setOnClickListener(this);
        this.popupView.findViewById(R.id.bt_ping_kong).setOnClickListener(this);
        this.popupView.findViewById(R.id.ll_ping_cang).setOnClickListener(this);
        this.popupView.findViewById(R.id.ll_fast_sell).setOnClickListener(this);
        this.popupView.findViewById(R.id.ll_fast_buy).setOnClickListener(this);
        amountLayout.setOnClickListener(this);
        priceTypeLayout.setOnClickListener(this);
        softKeyBoard = new MySoftKeyBoard(activity,
                4);
        softKeyBoard.setFastListener(this);
        softKeyBoard.switchKeyboard(4);
        // 创建类型名称标签
        amountInput.setTag("pire");
        priceInput.setTag("num");
        // 默认选择对手价
        priceInput.setText(defaultPriceType);
        // selectedPrice starts as the label itself until a quote produces a real price.
        selectedPrice = priceInput.getText().toString();
        softKeyBoard.setKeyBoardStatus(new MySoftKeyBoard.KeyBoardStatus() {

            @Override
            public void onKeyboardVisibilityChanged(boolean status) {
                // While the keyboard is up, the popup content is lifted by its height; when it
                // hides, the lift returns to 0.
                if (status) {
                    setKeyBoardMargin(softKeyBoard.keyboardHeightValue);
                } else {
                    setKeyBoardMargin(0);
                }
            }

            @Override
            public View getStatusView() {
                return popupView;
            }
        });
        softKeyBoard.bindPriceEdit(this.amountInput);
        amountInput.addTextChangedListener(new TextViewWatcher(10, -1) {
            @Override
            public void afterTextChanged(Editable s) {
                String amount = s.toString();
                // A lone "0" is cleared, so the quantity cannot be just zero; text such as "05" is
                // left as typed.
                if (amount.toString().length() == 1 && "0".equals(amount)) {
                    s.clear();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Any edit in a box lifts the popup, and the edited box becomes focusedInput for
                // the keyboard.
                keyBoardMargin = softKeyBoard.keyboardHeightValue;
                setKeyBoardMargin(keyBoardMargin);
                focusedInput = amountInput;
                // Empty input means the default of one lot. Text that does not parse as an int
                // leaves the previous amountText in place.
                if (s != null && s.length() > 0) {
                    try {
                        amountText = String.valueOf(Integer.parseInt(s
                                .toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    amountText = "1";
                }
            }
        });
        softKeyBoard.bindPriceEdit(this.priceInput);

        priceInput.addTextChangedListener(new TextViewWatcher(10, -1) {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // The watcher detaches itself around formatText so that changes made there do not
                // re-enter this callback.
                priceInput.removeTextChangedListener(this);
                formatText(s);
                priceInput.addTextChangedListener(this);
                // All three price fields first take the raw text. updatePrices then replaces them
                // when the text is a price-type label or a number; empty text skips the update.
                buyPriceText = s.toString();
                sellPriceText = s.toString();
                selectedPrice = s.toString();
                if (s.toString().length() != 0) {
                    updatePrices(realtime);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                keyBoardMargin = softKeyBoard.keyboardHeightValue;
                setKeyBoardMargin(keyBoardMargin);
                focusedInput = priceInput;
                // Clearing the price box blanks the three price captions, which makes submitOrder
                // stop with the empty-price toast.
                if ("".equals(priceInput.getText().toString())) {
                    fastBuyPriceView.setText("");
                    fastSellPriceView.setText("");
                    pingCangPriceView.setText("");
                }
            }

        });
        // Tapping the amount box binds the keyboard to it, requests fresh entrust-price limits and
        // lifts the popup by the keyboard height.
        amountInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.requestFocus();
                softKeyBoard.bindPriceEdit(amountInput);
                queryEntrustPrice();
                keyBoardMargin = softKeyBoard.keyboardHeightValue;
                setKeyBoardMargin(keyBoardMargin);
                hidePositionLayout();
            }
        });
        priceInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.requestFocus();
                // Tapping the price box first refreshes the keyboard tips from the stored quote,
                // using the current buy and sell captions and the limit prices, then applies a
                // fixed 265dp lift.
                if (realtime != null) {
                    keyBoardValues = new String[]{buyPriceText, sellPriceText,
                            realtime.getUpLimitPrice() + "", realtime.getDownLimitPrice() + ""};
                    softKeyBoard.updateOrderTips("open", keyBoardValues, priceOffset,
                            realtime.getUpLimitPrice(), realtime.getDownLimitPrice(), precision);
                }
                softKeyBoard.bindPriceEdit(priceInput);
                queryEntrustPrice();
                keyBoardMargin = Tool.dpToPx(265.0F);
                setKeyBoardMargin(keyBoardMargin);
                hidePositionLayout();
            }
        });
        // Start with no lift.
        setKeyBoardMargin(0);
    }

    /**
     * Stores the quote and the contract and reloads contract data, which also recomputes prices.
     * It then recomputes once more when the box holds one of the five labels.
     */
    public void setRealtimeAndStock(Realtime realtime, Stock stock) {
        this.realtime = realtime;
        this.stock = stock;
        refreshContract();
        String defaultValue = priceInput.getText().toString();
        if (priceTypes[0].equals(defaultValue)
                || priceTypes[1].equals(defaultValue)
                || priceTypes[2].equals(defaultValue)
                || priceTypes[3].equals(defaultValue)
                || priceTypes[4].equals(defaultValue)) {
            updatePrices(realtime);
        }
    }

    /**
     * 带出用户之前已填的委托量
     */
    private void restoreSavedAmount(String stockCode) {
        // Saved amounts are per product, keyed as the default-lots page writes them: market code
        // plus product code ("XSGE" + "cu"). The code table lookup uses the upper-cased stock code.
        CodeMessage codeMessage = HsConfiguration.getInstance().getCodeMessageMap().get(stockCode.toUpperCase());
        // Without a code-table entry or a stored value, the amount box keeps its current text.
        if (codeMessage != null) {
            String exchangeType = codeMessage.getCodeType();
            String contractCode = Tool.getUnderlyingKind(codeMessage.getCode());
            String savedAmount = ShPrefSetUtils.getInstance(activity).getString(exchangeType + contractCode, "");
            if (!TextUtils.isEmpty(savedAmount)) {
                amountInput.setText(savedAmount);
                amountInput.setSelection(savedAmount.length());
                setKeyBoardMargin(0);
            }
        }
    }

    /**
     * Handles taps on the popup's own views. Buy and sell always open positions. The close button
     * sells to close a long and buys to close a short; in the lock state it only toggles the row
     * with the two explicit close buttons. Continuous contracts that are not of a futures type are
     * refused before ordering.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_amount) {
            amountInput.requestFocus();
            hidePositionLayout();
        } else if (id == R.id.rl_price_type) {
            hidePositionLayout();
        } else if (id == R.id.ll_fast_buy) {
            // 点击快速买入按钮
            UserLogUtils.getInstance().logEvent("闪电买");
            hidePositionLayout();
            if (stock != null) {

                if (Tool.isContinuousContract(stock.getCodeInfo()) && !Tool.isFuturesType(stock.getStockTypeCode())) {

                    Tool.showToast("连续合约不允许下单委托");
                } else {

                    submitOrder("买入", "开仓");
                    // Trade data is flagged for refresh after an order attempt, even when
                    // submitOrder stopped at a check.
                    HsConfiguration.getInstance().getTradeInfoConfig().setNeedRefresh(true);
                }
            }
        } else if (id == R.id.ll_fast_sell) {
            // 点击快速卖出按钮
            UserLogUtils.getInstance().logEvent("闪电卖");
            hidePositionLayout();
            if (stock != null) {

                if (Tool.isContinuousContract(stock.getCodeInfo()) && !Tool.isFuturesType(stock.getStockTypeCode())) {

                    Tool.showToast("连续合约不允许下单委托");
                } else {
                    submitOrder("卖出", "开仓");
                    HsConfiguration.getInstance().getTradeInfoConfig().setNeedRefresh(true);
                }
            }
        } else if (id == R.id.ll_ping_cang) {
            // 点击快速平仓按钮
            UserLogUtils.getInstance().logEvent("闪电平");
            String mulButtonStr = pingCangPriceButtonView.getText()
                    .toString();
            // Without an exchange flag from the contract lookup, the close button does nothing.
            if (marketFlag == null || "".equals(marketFlag)) {
                return;
            }
            // 平多操作
            if ("平多".equals(mulButtonStr)) {
                UserLogUtils.getInstance().logEvent("闪电平多");
                submitOrder("卖出", "平仓");
                HsConfiguration.getInstance().getTradeInfoConfig().setNeedRefresh(true);
                // 平空操作
            } else if ("平空".equals(mulButtonStr)) {
                UserLogUtils.getInstance().logEvent("闪电平空");
                submitOrder("买入", "平仓");
                HsConfiguration.getInstance().getTradeInfoConfig().setNeedRefresh(true);
            } else if (lockStatusLabel.equals(mulButtonStr)) {
                if (positionLayout.getVisibility() == View.VISIBLE) {
                    positionLayout.setVisibility(View.INVISIBLE);
                } else {
                    positionLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (id == R.id.bt_ping_kong) {
            // 点击平空按钮
            UserLogUtils.getInstance().logEvent("闪电平空");
            submitOrder("买入", "平仓");
            HsConfiguration.getInstance().getTradeInfoConfig().setNeedRefresh(true);
            hidePositionLayout();
        } else if (id == R.id.bt_ping_duo) {
            // 点击平多按钮
            UserLogUtils.getInstance().logEvent("闪电平多");
            submitOrder("卖出", "平仓");
            HsConfiguration.getInstance().getTradeInfoConfig().setNeedRefresh(true);
            hidePositionLayout();
        }
    }

    /**
     * 弹出委托确认框,确认后调用下单接口
     */
    private void confirmOrder(int amount, String stockCode, String bs,
                              String oc, String stockName,
                              final FutsEntrustConfirmPacket packet) {

        // Builds the key-value map shown by the trade dialog; the packet is already complete, so
        // the map changes only what the user sees. With trade_confirm off, the dialog is created,
        // dismissed at once and the packet sent. With it on, the confirm button sends the packet
        // and cancel drops the order.
        Map<String, String> map = new HashMap<String, String>();
        map.put("stockname", Tool.isTrimEmpty(stockName) ? stockName.toUpperCase()
                : stockName);
        stockCode = Tool.normalizeContractCode(stockCode);
        map.put("stockcode", (stockCode != null) ? stockCode.toUpperCase() : "");
        map.put("entrustPrice", entrustPrice);
        map.put("amount", amount + "");
        map.put("buyorsell", bs);
        map.put("openorclose", oc);
        map.put("istbtj", "投机");
        map.put("tradedate", "当前交易日有效");
        if (("F3".equals(marketFlag) || "F5".equals(marketFlag))) {
            // Mirrors the split in sendOrder for the label only: on F3/F5 a close with today-open
            // lots is shown as close today, while the amount shown stays the full request.
            // needFlatRetry is set again here when the amount exceeds the limit.
            if (todayOpenLimit > 0 && "平仓".equals(oc) && !flatTodayPending) {
                if (amount > todayOpenLimit) needFlatRetry = true;
                map.put("openorclose", "平今仓");
            }
        }
        FutureTradeDialog.getInstance().setOrderInfo(map);
        FutureTradeDialog.getInstance().createDialog(activity, 2,
                "");
        // Boolean.valueOf is true only for the text "true" in any letter case, so a missing or
        // different value sends without confirmation.
        if (!Boolean.valueOf(HsConfiguration.getInstance().getRuntimeConfig().getConfig("trade_confirm"))) {
            if (FutureTradeDialog.getInstance() != null) {
                FutureTradeDialog.getInstance().dismiss();
                RequestAPI.sendRequest(packet, networkHandler);
            }
            return;
        } else {
            if (FutureTradeDialog.getInstance().getConfirmButton() != null) {
                FutureTradeDialog.getInstance().getConfirmButton()
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 确认委托
                                FutureTradeDialog.getInstance().dismiss();
                                RequestAPI.sendRequest(packet, networkHandler);
                            }
                        });
            }
            if (FutureTradeDialog.getInstance().getCancelButton() != null) {
                FutureTradeDialog.getInstance().getCancelButton()
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancelling a split close also drops the pending remainder.
                                needFlatRetry = false;
                                FutureTradeDialog.getInstance().dismiss();
                            }
                        });
            }
            FutureTradeDialog.getInstance().show();
        }
    }

    /**
     * 快速下单
     *
     * @param entrustBs 买卖方向（“买入”、“卖出”）
     * @param oc        开平标志（开仓、平仓）
     */
    public void submitOrder(String entrustBs,
                            String oc) {
        // Any order needs a non-empty sell caption, whichever side is chosen.
        String sellPrice = fastSellPriceView.getText().toString();
        if ("".equals(sellPrice)) {
            Tool.showToastRes(R.string.priceisnull);
            return;
        }
        // checkTradeEnabled may show a toast or open the login route and return false, in which
        // case nothing is sent.
        if (checkTradeEnabled()) {
            String code = stock.getCode().toLowerCase();
            String stockName = stock.getStockName();
            // 股票代码和价格判空
            if (TextUtils.isEmpty(code)) {
                Tool.showToastRes(R.string.codeisforbidden);
                return;
            }
            if (TextUtils.isEmpty(amountText)) {
                Tool.showToastRes(R.string.input_amount);
                return;
            }
            if (contractInfoLoaded && TextUtils.isEmpty(code)) {

                Tool.showToastRes(R.string.codebackisnull);
                loadContract(stock.getCodeInfo().getCode());
                contractInfoLoaded = false;
                return;
            }
            if (!contractInfoLoaded && TextUtils.isEmpty(code)) {
                Tool.showToastRes(R.string.codeisforbidden);
                return;
            }

            // The price is the caption of the tapped side: a buy takes the buy caption and a sell
            // the sell caption. It is stored in the entrustPrice field for sendOrder and
            // confirmOrder.
            if ("买入".equals(entrustBs)) {
                entrustPrice = fastBuyPriceView
                        .getText().toString();
            } else if ("卖出".equals(entrustBs)) {
                entrustPrice = fastSellPriceView
                        .getText().toString();
            }

            if (TextUtils.isEmpty(entrustPrice)) {
                Tool.showToastRes(R.string.priceisnull);
                return;
            }
            // A buy closes shorts and a sell closes longs, so the opposite side's available and
            // today-open amounts are used. totalAmount matters only for closes; todayOpenLimit
            // feeds the F3/F5 split.
            int totalAmount = 0;
            if ("买入".equals(entrustBs)) {
                totalAmount = sellEnableAmount;
                todayOpenLimit = sellTodayOpenAmount;
            } else if ("卖出".equals(entrustBs)) {
                totalAmount = buyEnableAmount;
                todayOpenLimit = buyTodayOpenAmount;
            }
            if (TextUtils.isEmpty(amountText)) {
                Tool.showToastRes(R.string.amountisnull);
            } else {
                try {
                    inputAmount = Integer
                            .parseInt(amountText);
                    // Zero is refused. A close above the available amount, such as 5 lots against
                    // 3, asks for confirmation before sending; an open above it goes straight
                    // through.
                    if (inputAmount == 0) {
                        Tool.showToastRes(R.string.amountiszero);
                    } else if (inputAmount > totalAmount && "平仓".equals(oc)) {

                        AlertTools.showDialog(activity, "提示",
                                "平仓数量超出可用数量,是否继续?", "取消", null, "确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        sendOrder(entrustBs,
                                                oc, code, inputAmount, stockName, false);
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        sendOrder(entrustBs,
                                oc, code, inputAmount, stockName, false);
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    Tool.showToastRes(R.string.amountiserror);
                }
            }
        }
    }

    /**
     * Builds the entrust packet from the fields set by submitOrder and the contract lookup, and
     * checks price, contract and exchange flag. It then either sends the packet at once
     * (skipConfirm, used by the split-close follow-up) or hands it to confirmOrder. Any failed
     * check shows a toast and sends nothing.
     */
    public void sendOrder(String entrustBs,
                          String oc, String stockCode, int inputAmount, String stockName, boolean skipConfirm) {
        final FutsEntrustConfirmPacket packet = new FutsEntrustConfirmPacket();
        packet.setInfoByParam("opposite_flag", "0");
        // Same fallback from the quote market type as in the contract reply, for when no lookup
        // has supplied a flag.
        if (Tool.isTrimEmpty(marketFlag)) {
            int type = MarketTypeUtils
                    .getMarketType(stock.getCodeInfo().getCodeType());
            if (Tool.isTrimEmpty(marketFlag)) {
                if (type == 17152) {
                    marketFlag = "F1";
                } else if (type == 16640) {
                    marketFlag = "F2";
                } else if (type == 16896) {
                    marketFlag = "F3";
                } else if (type == 17664) {
                    marketFlag = "F4";
                } else if (type == 17920) {
                    marketFlag = "F5";
                } else if (type == 18176) {
                    marketFlag = "F6";
                }
            }
        }

        if (TextUtils.isEmpty(entrustPrice)) {
            Tool.showToastRes(R.string.priceisnull);
            return;
        } else {
            // The price must parse to a positive number and must also pass Tool.isInvalidPrice;
            // text such as "--" fails the parse.
            try {
                double price = Double.parseDouble(entrustPrice);
                if (price <= 0) {
                    Tool.showToastRes(R.string.priceisnull);
                    return;
                }
            } catch (NumberFormatException e) {
                Tool.showToastRes(R.string.priceisnull);
                return;
            }
            if (Tool.isInvalidPrice(entrustPrice)) {
                Tool.showToastRes(R.string.priceisnull);
                return;
            }
        }
        // 合约判空
        if (contractCode == null) {
            Tool.showToast("合约代码不存在");
            return;
        }

        // The code table's contract code is used when it is found. Otherwise F2, F3, F5 and F6 get
        // lower case and all other flags upper case.
        CodeMessage codeMessage = Tool.getCodeMessage(contractCode);
        if (codeMessage != null) {
            packet.setContractCode(codeMessage.getContractCode());
        } else {
            if ("F3".equals(marketFlag) || "F6".equals(marketFlag)
                    || "F2".equals(marketFlag) || "F5".equals(marketFlag)) {
                packet.setContractCode(contractCode.toLowerCase());
            } else {
                packet.setContractCode(contractCode.toUpperCase());
            }
        }

        packet.setEntrustBs(toBsFlag(entrustBs)); // 买卖标志
        packet.setFuturesDirection(toOffsetFlag(oc)); // 开平标志
        packet.setHedgeType("0"); // 组合投机套保标志
        packet.setEntrustAmount(inputAmount + ""); // 委托数量
        packet.setFutuEntrustPrice(entrustPrice); // 委托价格
        // An exchange flag is still required after the fallback, so unmapped market types stop
        // here.
        if (Tool.isTrimEmpty(marketFlag)) {
            Tool.showToast("交易所标志异常");
            return;
        } else {
            packet.setExchangeType(marketFlag);
        }
        // The registered seat comes from the session for this exchange and the hedge type "0" set
        // above. It stays null when there is no config or session.
        String registerSeatNo = null;
        if (HsConfiguration.getInstance().getTradeInfoConfig() != null) {
            Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
            if (session != null) {
                registerSeatNo = session.getRegisterSeatNo(marketFlag, packet.getInfoByParam("hedge_type"));
            }
        }
        packet.setRegisterSeatNo(registerSeatNo);

        List<Session.SeatModel> seats = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getSeatList(marketFlag);
        // A seat number is set only when exactly one seat exists for the exchange.
        if (seats != null && seats.size() == 1) {
            Session.SeatModel model = seats.get(0);
            packet.setSeatNo(model.getSeatNo());
        }

        if (needPositionSelect && "平仓".equals(oc)) {
            AlertTools.showMessage(activity,
                    "请先在持仓列表中选择要平仓的合约");
            return;
        }

        // F3、F5 市场先平今仓,超出今仓的数量稍后平昨
        if (("F3".equals(marketFlag) || "F5".equals(marketFlag))) {
            // Close-today split: when the side being closed has today-open lots, the order goes
            // out as direction "4". If more is requested than today's lots, only today's lots are
            // sent now and the rest follows after success. flatTodayPending skips this for the
            // follow-up itself, which goes out as a plain close.
            if ("平仓".equals(oc) && todayOpenLimit > 0 && !flatTodayPending) {
                if (inputAmount > todayOpenLimit) {
                    packet.setEntrustAmount(todayOpenLimit + "");
                    needFlatRetry = true;
                    lastDirection = entrustBs;
                }
                packet.setFuturesDirection("4");
            }
        }

        // 价格的类型如果为市价则对此市价进行处理
        if (priceInput.getText().toString().equals(priceTypes[2])
                && !"F3".equals(marketFlag) && !"F5".equals(marketFlag)) {
            // Market orders outside F3/F5 carry price "0" and time_condition "3", with
            // entrust_prop "FG" on F4 and "F1" on every other flag.
            packet.setFutuEntrustPrice("0");
            packet.setInfoByParam("time_condition", "3");
            if ("F4".equals(marketFlag)) {
                packet.setInfoByParam("entrust_prop", "FG");
            } else {
                packet.setInfoByParam("entrust_prop", "F1");
            }
            packet.setInfoByParam("time_condition", "3");
        } else {
            packet.setFutuEntrustPrice(entrustPrice); // 委托价格
        }
        // F3、F5 市场的市价委托以涨跌停价报单
        if (priceInput.getText().toString().equals(priceTypes[2])
                && ("F3".equals(marketFlag) || "F5".equals(marketFlag))) {
            // On F3/F5 a market order is sent at the up-limit price for buys and the down-limit
            // price for sells; this path needs a Realtime quote.
            if ("买入".equals(entrustBs)) {
                packet.setFutuEntrustPrice("" + realtime.getUpLimitPrice());
            } else if ("卖出".equals(entrustBs)) {
                packet.setFutuEntrustPrice("" + realtime.getDownLimitPrice());
            }
        }
        if (skipConfirm)
            RequestAPI.sendRequest(packet, networkHandler);
        else confirmOrder(inputAmount, stockCode, entrustBs, oc, stockName, packet);
    }

    /**
     * Changes the params object at once but applies it through networkHandler, so callers on any
     * thread can use it; the layout then updates on the handler's thread.
     */
    public void setKeyBoardMargin(int margin) {
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) popLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, margin);
        networkHandler.post(new Runnable() {
            @Override
            public void run() {
                popLayout.setLayoutParams(layoutParams);
            }
        });

    }

    /**
     * Returns false after a toast, or after forwarding to route "1-21-1", when the account or
     * product setup does not allow the order. Futures and futures options follow one rule: the
     * product type must be "future". The user is then forwarded when neither asset_view nor login
     * is set, or when a client id exists without login. Code type 9729 and the 股转 group need a
     * general account when logged in.
     */
    public boolean checkTradeEnabled() {

        Intent intent = new Intent();
        if (stock.getCodeType() == 9729) {
            if (HsConfiguration.getInstance().getTradeInfoConfig()
                    .isTradeLoggedIn()
                    && !(HsConfiguration.getInstance().getTradeInfoConfig()
                    .getCurrentSession().isGeneralAccount())) {
                Tool.showToast("请切换到普通交易账号,再重新操作");
                return false;
            }
        } else if (Tool.isFuturesType(stock.getStockTypeCode())) {

            if (HsConfiguration.getInstance().getRequirementConfig().getProductType().equals("future")) {
                intent.putExtra("toActivityId", "trade");
                intent.putExtra("stock_key", stock);
                if (!(HsConfiguration.getInstance().getParamConfig().getBoolean("asset_view") || HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn())) {
                    ForwardUtils.forward(activity, "1-21-1");
                    return false;
                }
                if (hasClientId() && !HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
                    ForwardUtils.forward(activity, "1-21-1");
                    return false;
                }
            } else {
                Tool.showToast("本版本暂不支持期货交易");
                return false;
            }
        } else if (Tool.isFuturesOptionType(stock.getStockTypeCode())) {
            if (HsConfiguration.getInstance().getRequirementConfig().getProductType().equals("future")) {
                intent.putExtra("toActivityId", "trade");
                intent.putExtra("stock_key", stock);
                if (!(HsConfiguration.getInstance().getParamConfig().getBoolean("asset_view") || HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn())) {
                    ForwardUtils.forward(activity, "1-21-1");
                    return false;
                }
                if (hasClientId() && !HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
                    ForwardUtils.forward(activity, "1-21-1");
                    return false;
                }
            } else {
                Tool.showToast("本版本暂不支持期货交易");
                return false;
            }
        } else {
            int codeType = stock.getCodeType();
            // The high byte of the code type picks the group: 0x1C05 & 0xFF00 = 0x1C00 = 7168.
            // This group also needs the menu item "1-21-30" to exist.
            if (7168 == (codeType & 0xFF00)) {// 股转
                if (HsConfiguration.getInstance().getTradeSysConfig()
                        .getMenuItem("1-21-30") == null) {
                    Tool.showToast("本版本暂不支持股转交易");
                    return false;
                }
                if (HsConfiguration.getInstance().getTradeInfoConfig()
                        .isTradeLoggedIn()
                        && !(HsConfiguration.getInstance().getTradeInfoConfig()
                        .getCurrentSession().isGeneralAccount())) {
                    Tool.showToast("请切换到普通交易账号,再重新操作");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when the runtime config holds a non-blank client_id.
     */
    public boolean hasClientId() {
        String clientId = HsConfiguration.getInstance().getRuntimeConfig()
                .getConfig("client_id");
        if (Tool.isTrimEmpty(clientId)) {
            return false;
        }
        return true;
    }

    /**
     * Shows or removes the divider next to the close price, and does nothing in layouts without
     * it.
     */
    private void setPositionVisible(boolean flag) {

        if (pingDivider == null) return;

        if (flag) {
            pingDivider.setVisibility(View.VISIBLE);
        } else {
            pingDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Maps an open/close label to the packet's direction code: text containing open gives "1" and
     * text containing close gives "2". Null, blank or other text also gives "1". The F3/F5
     * close-today code "4" is set separately in sendOrder.
     */
    public String toOffsetFlag(String sValue) {
        if (sValue == null || sValue.trim().length() <= 0)
            return "1";
        if (sValue.contains("开仓")) {
            return "1";
        } else if (sValue.contains("平仓")) {
            return "2";
        }
        return "1";
    }

    /**
     * Null or blank text, or any text containing the buy character, maps to "1"; everything else,
     * sell included, maps to "2".
     */
    private String toBsFlag(String sValue) {
        if (sValue == null || sValue.trim().length() <= 0)
            return "1";
        if (sValue.contains("买")) {
            return "1";
        }
        return "2";
    }

    /**
     * 根据行情计算买卖价格
     *
     * @param realtime
     */
    private void updatePrices(Realtime realtime) {
        // Needs at least one bid level and one ask level, or all three prices are blanked. The
        // first level is used, or level 0 of quotePacket for special code types.
        if (realtime == null || realtime.getBuyItems() == null
                || realtime.getSellItems() == null || realtime.getBuyItems().size() <= 0
                || realtime.getSellItems().size() <= 0) {
            buyPriceText = "";
            sellPriceText = "";
            selectedPrice = "";
        } else {
            Realtime.PriceVolumeItem buyPriceValue = realtime.getBuyItems().get(0);
            Realtime.PriceVolumeItem sellPriceValue = realtime.getSellItems().get(0);
            double buy = buyPriceValue.price;
            double sell = sellPriceValue.price;
            if (Tool.isSpecialType(stock.getCodeType()) && quotePacket != null) {
                buy = quotePacket.getBuyLevelPrice(0);
                sell = quotePacket.getSellLevelPrice(0);

            }
            String bidText = String.valueOf(buy);
            String askText = String.valueOf(sell);
            // Also copies the latest price into the stock, which queryEntrustPrice later sends as
            // the query price.
            String lastText = realtime.getNewPrice() + "";
            stock.setNewPrice(realtime.getNewPrice());
            if ("--".equals(bidText)) {
                bidText = "0";
            }
            if ("--".equals(askText)) {
                askText = "0";
            }
            if ("--".equals(lastText)) {
                lastText = "0";
            }

            // Price digits 0 to 3 pick the pattern, and any other value keeps two decimals. With
            // one digit, 3521.04 is formatted as "3521.0".
            int decimalDigit = H5DataCenter.getInstance().getPricePrecision(stock.getStockTypeCode());
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            if (decimalDigit == 2) {
                decimalFormat = new DecimalFormat("0.00");
            } else if (decimalDigit == 3) {
                decimalFormat = new DecimalFormat("0.000");
            } else if (decimalDigit == 0) {
                decimalFormat = new DecimalFormat("0");
            } else if (decimalDigit == 1) {
                decimalFormat = new DecimalFormat("0.0");
            }
            // An empty price box is refilled with defaultPriceType. On the UI thread runOnUiThread
            // runs at once, so the price watcher fires and recomputes before this call goes on. On
            // another thread the branches below still see the empty text.
            if (Tool.isTrimEmpty(priceInput.getText()
                    .toString()) && !Tool.isTrimEmpty(defaultPriceType)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        priceInput.setText(defaultPriceType);
                    }
                });
            }
            // Queue price puts each side at its own best level: buy at the bid, sell at the ask.
            if (priceInput.getText().toString()
                    .equals(priceTypes[0])) {
                buyPriceText = decimalFormat.format(Float.parseFloat(bidText));
                sellPriceText = decimalFormat.format(Float.parseFloat(askText));
                if (entrustBs.equals(activity.getResources().getString(R.string.buy))) {
                    selectedPrice = buyPriceText;
                } else if (entrustBs.equals(activity.getResources()
                        .getString(R.string.sell))) {
                    selectedPrice = sellPriceText;
                }
            } else if (priceInput.getText()
                    .toString().equals(priceTypes[1])) {// 对手价
                // Counterparty price crosses the book: buy at the ask, sell at the bid.
                buyPriceText = decimalFormat.format(Float.parseFloat(askText));
                sellPriceText = decimalFormat.format(Float.parseFloat(bidText));
                if (entrustBs.equals(activity.getResources().getString(R.string.buy))) {
                    selectedPrice = buyPriceText;
                } else if (entrustBs.equals(activity.getResources()
                        .getString(R.string.sell))) {
                    selectedPrice = sellPriceText;
                }

            } else if (priceInput
                    .getText().toString().equals(priceTypes[2])) {// 市价
                // Market price shows the up limit on the buy caption and the down limit on the
                // sell caption, read from this.realtime rather than from the argument.
                buyPriceText = decimalFormat.format(this.realtime
                        .getUpLimitPrice());
                sellPriceText = decimalFormat.format(this.realtime
                        .getDownLimitPrice());
                if (entrustBs.equals(activity.getResources()
                        .getString(R.string.sell))) {
                    selectedPrice = decimalFormat.format(this.realtime
                            .getUpLimitPrice());
                } else if (entrustBs.equals(activity.getResources().getString(R.string.buy))) {
                    selectedPrice = decimalFormat.format(this.realtime
                            .getDownLimitPrice());
                }
            } else if (priceInput
                    .getText().toString().equals(priceTypes[3])) {// 最新价
                buyPriceText = decimalFormat.format(Float.parseFloat(lastText));
                sellPriceText = decimalFormat.format(Float.parseFloat(lastText));
                selectedPrice = decimalFormat.format(Float.parseFloat(lastText));

            } else if (priceInput.getText().toString()
                    .equals(priceTypes[4])) {// 超价
                // Over-price example with a step of 0.2 and one digit: an ask of 100.0 gives buy
                // "100.2", and a bid of 99.8 gives sell "99.6". A zero side shows "--", which is
                // blanked below.
                if (Tool.isZero(Double.parseDouble(askText))) {
                    buyPriceText = "--";
                } else {
                    buyPriceText = decimalFormat.format(Float.parseFloat(askText)
                            + priceOffset); // 卖一+超价
                }

                if (Tool.isZero(Double.parseDouble(bidText))) {
                    sellPriceText = "--";
                } else {
                    sellPriceText = decimalFormat.format(Float.parseFloat(bidText)
                            - priceOffset); // 买一－超价

                }

                if (entrustBs.equals(activity.getResources()
                        .getString(R.string.sell))) {
                    selectedPrice = sellPriceText;
                } else if (entrustBs.equals(activity.getResources().getString(R.string.buy))) {
                    selectedPrice = buyPriceText;
                }
            } else {
                // Any other text counts as a typed price and is kept in defaultPriceType. When it
                // is a number it becomes all three prices; otherwise the raw values set by the
                // watcher remain.
                defaultPriceType = priceInput.getText().toString();
                if (Tool.isNumber(defaultPriceType)) {
                    buyPriceText = defaultPriceType;
                    sellPriceText = defaultPriceType;
                    selectedPrice = defaultPriceType;
                }
            }
        }
        // Both "--" and "0" mean no price and become empty captions, which submitOrder rejects.
        if ("--".equals(buyPriceText) || "0".equals(buyPriceText)) {
            buyPriceText = "";
        }
        if ("--".equals(sellPriceText) || "0".equals(sellPriceText)) {
            sellPriceText = "";
        }
        if ("--".equals(selectedPrice) || "0".equals(selectedPrice)) {
            selectedPrice = "";
        }
        if ("".equals(entrustBs)) {
            selectedPrice = "无仓位";
        }
        // Snapshots, so the posted update shows these values even if the fields change before it
        // runs.
        final String fastBuyString = "" + buyPriceText;
        final String fastSellString = sellPriceText;
        final String fastPriceString = selectedPrice;
        networkHandler.post(new Runnable() {
            @Override
            public void run() {
                fastBuyPriceView.setText(fastBuyString
                        + "");
                fastSellPriceView
                        .setText(fastSellString);
                // In the posted update the close price follows the held side. A long (direction
                // equal to the buy resource) closes at the sell caption and a short at the buy
                // caption; other directions keep the value computed above.
                if (entrustBs.equals(activity.getResources().getString(R.string.buy))) {
                    selectedPrice = fastSellString;
                } else if (entrustBs.equals(activity.getResources().getString(R.string.sell))) {
                    selectedPrice = fastBuyString;
                }
                pingCangPriceView.setText(selectedPrice);
            }
        });

    }

    /**
     * Same pricing rules as updatePrices, fed by the simple quote packet, and run only when the
     * packet can locate the stock's code. Otherwise only the blanking and the posted update run,
     * on the existing fields. Digits come from the packet's code info, with two decimals as the
     * default. Unlike updatePrices there is no branch for a typed number, and the posted update
     * reads the fields when it runs instead of snapshots.
     */
    private void updatePricesFromPacket(QuoteRealTimePacket quoteRealTimePacket) {
        if (quoteRealTimePacket != null && quoteRealTimePacket.locateCode(stock.getCodeInfo())) {
            float bPrice = quoteRealTimePacket.getBuyPrice();
            float sPrice = quoteRealTimePacket.getSellPrice();
            // Special code types take level 0 from the quotePacket field rather than from the
            // argument.
            if (Tool.isSpecialType(stock.getCodeType())) {
                bPrice = quotePacket.getBuyLevelPrice(0);
                sPrice = quotePacket.getSellLevelPrice(0);
            }
            String bidText = String.valueOf(bPrice);
            String askText = String.valueOf(sPrice);
            String lastText = quoteRealTimePacket.getNewPriceStr();
            if ("--".equals(bidText)) {
                bidText = "0";
            }
            if ("--".equals(askText)) {
                askText = "0";
            }
            if ("--".equals(lastText)) {
                lastText = "0";
            }

            int decimalDigit = QuoteSimpleInitPacket
                    .getDecimalType(quoteRealTimePacket.getCodeInfo());
            DecimalFormat decimalFormat = null;
            if (decimalDigit == 2) {
                decimalFormat = new DecimalFormat("0.00");
            } else if (decimalDigit == 3) {
                decimalFormat = new DecimalFormat("0.000");
            } else if (decimalDigit == 0) {
                decimalFormat = new DecimalFormat("0");
            } else if (decimalDigit == 1) {
                decimalFormat = new DecimalFormat("0.0");
            } else {
                decimalFormat = new DecimalFormat("0.00");
            }
            if (Tool.isTrimEmpty(priceInput.getText()
                    .toString()) && !Tool.isTrimEmpty(defaultPriceType)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        priceInput.setText(defaultPriceType);
                    }
                });
            }
            if (priceInput.getText().toString()
                    .equals(priceTypes[0])) {
                buyPriceText = decimalFormat.format(Float.parseFloat(bidText));
                sellPriceText = decimalFormat.format(Float.parseFloat(askText));
                if (entrustBs.equals(activity.getResources().getString(R.string.buy))) {
                    selectedPrice = buyPriceText;
                } else if (entrustBs.equals(activity.getResources()
                        .getString(R.string.sell))) {
                    selectedPrice = sellPriceText;
                }
            } else if (priceInput.getText()
                    .toString().equals(priceTypes[1])) {// 对手价
                buyPriceText = decimalFormat.format(Float.parseFloat(askText));
                sellPriceText = decimalFormat.format(Float.parseFloat(bidText));
                if (entrustBs.equals(activity.getResources().getString(R.string.buy))) {
                    selectedPrice = buyPriceText;
                } else if (entrustBs.equals(activity.getResources()
                        .getString(R.string.sell))) {
                    selectedPrice = sellPriceText;
                }

            } else if (priceInput
                    .getText().toString().equals(priceTypes[2])) {// 市价
                buyPriceText = decimalFormat.format(quotePacket
                        .getUpLimitPrice());
                sellPriceText = decimalFormat.format(quotePacket
                        .getDownLimitPrice());
                if (entrustBs.equals(activity.getResources()
                        .getString(R.string.sell))) {
                    selectedPrice = decimalFormat.format(quotePacket
                            .getUpLimitPrice());
                } else if (entrustBs.equals(activity.getResources().getString(R.string.buy))) {
                    selectedPrice = decimalFormat.format(quotePacket
                            .getDownLimitPrice());
                }
            } else if (priceInput
                    .getText().toString().equals(priceTypes[3])) {// 最新价
                buyPriceText = decimalFormat.format(Float.parseFloat(lastText));
                sellPriceText = decimalFormat.format(Float.parseFloat(lastText));
                selectedPrice = decimalFormat.format(Float.parseFloat(lastText));

            } else if (priceInput.getText().toString()
                    .equals(priceTypes[4])) {// 超价
                if (Tool.isZero(Double.parseDouble(askText))) {
                    buyPriceText = "--";
                } else {
                    buyPriceText = decimalFormat.format(Float.parseFloat(askText)
                            + priceOffset); // 卖一+超价
                }

                if (Tool.isZero(Double.parseDouble(bidText))) {
                    sellPriceText = "--";
                } else {
                    sellPriceText = decimalFormat.format(Float.parseFloat(bidText)
                            - priceOffset); // 买一－超价

                }

                if (entrustBs.equals(activity.getResources()
                        .getString(R.string.sell))) {
                    selectedPrice = sellPriceText;
                } else if (entrustBs.equals(activity.getResources().getString(R.string.buy))) {
                    selectedPrice = buyPriceText;
                }
            }
            // Whatever the box holds becomes defaultPriceType, the text that getPriceText returns.
            defaultPriceType = priceInput.getText().toString();
        }
        if ("--".equals(buyPriceText) || "0".equals(buyPriceText)) {
            buyPriceText = "";
        }
        if ("--".equals(sellPriceText) || "0".equals(sellPriceText)) {
            sellPriceText = "";
        }
        if ("--".equals(selectedPrice) || "0".equals(selectedPrice)) {
            selectedPrice = "";
        }
        if ("".equals(entrustBs)) {
            selectedPrice = "无仓位";
        }
        networkHandler.post(new Runnable() {
            @Override
            public void run() {
                fastBuyPriceView.setText(buyPriceText
                        + "");
                fastSellPriceView.setText(sellPriceText);
                if (entrustBs.equals(activity.getResources().getString(R.string.buy))) {
                    selectedPrice = sellPriceText;
                } else if (entrustBs.equals(activity.getResources().getString(R.string.sell))) {
                    selectedPrice = buyPriceText;
                }
                pingCangPriceView.setText(selectedPrice);
            }
        });
    }

    /**
     * Removes the explicit close row from the layout whether it is visible or only invisible.
     */
    private void hidePositionLayout() {

        if (positionLayout.getVisibility() == View.VISIBLE ||
                positionLayout.getVisibility() == View.INVISIBLE) {
            positionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示或隐藏快捷下单窗口
     */
    public void toggle() {

        // A saved per-product amount is restored on every toggle, before the popup is shown or
        // hidden.
        if (stock != null) {
            restoreSavedAmount(stock.getCode()); //首先查看本地缓存中是否有，如果有就优先填充
        }

        // Showing anchors the popup at the bottom center, sets showState to 1 and asks for fresh
        // price limits. Hiding closes the keyboard, drops the lift and sets showState to 0.
        if (!isShowing()) {
            showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            showState = 1;
            queryEntrustPrice();
            if (softKeyBoard != null) {
                softKeyBoard.closeAndReset();
            }
        } else {
            if (softKeyBoard != null) {
                softKeyBoard.closeAndReset();
            }
            setKeyBoardMargin(0);
            showState = 0;
            dismiss();
        }
    }

    /**
     * Every dismissal, including toggle's, resets the price type to the counterparty price and the
     * keyboard's price strategy to 1. Setting the text fires the price watcher, so prices are
     * recomputed for the next show.
     */
    @Override
    public void dismiss() {
        // 重置价格类型
        defaultPriceType = "对手价";
        priceInput.setText(defaultPriceType);
        softKeyBoard.priceStrategy = 1;
        softKeyBoard.closeAndReset();
        super.dismiss();

    }

    public interface OnEditTextTansferListener {
        void onTextTransfer(EditText editText);
    }

    public void setTransferListener(
            OnEditTextTansferListener transferListener) {
        this.transferListener = transferListener;
    }

    /**
     * Sets the contract and reloads its code-table data without touching the quote.
     */
    public void setStock(Stock stock) {
        this.stock = stock;
        refreshContract();
    }

    public boolean isKeyBoardShowing() {
        return softKeyBoard.isKeyboardShowing();
    }

    /**
     * Drops the lift and closes the keyboard's popups without resetting the keyboard.
     */
    public void hideKeyBoard() {
        setKeyBoardMargin(0);
        softKeyBoard.dismissPopups();
    }

    /**
     * Consumes Back by returning true; any other key returns false.
     */
    public boolean onKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    /**
     * The keyboard writes into the last box whose text changed, which need not be the last box
     * tapped.
     */
    @Override
    public EditText getPriceEdit() {
        return focusedInput;
    }

    @Override
    public void setPriceEdit(EditText et) {
    }

    @Override
    public String getPriceText() {
        return defaultPriceType;
    }

    /**
     * With an exchange flag, sends a price query for the contract as a buy, open, hedge type "1"
     * order at the stock's latest price. The 1003 reply then sets precision and refreshes the
     * keyboard tips. Without a flag, the tips are refreshed locally from the Realtime quote, if
     * one is set.
     */
    private void queryEntrustPrice() {
        final FutsEntrustPriceQuery priceQuery = new FutsEntrustPriceQuery();
        if (!Tool.isTrimEmpty(marketFlag)) {
            priceQuery.setExchangeType(marketFlag);
            String registerSeatNo = null;
            TradeInfoConfig tradeInfoConfig = HsConfiguration.getInstance().getTradeInfoConfig();
            if (tradeInfoConfig != null) {
                Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
                if (session != null) {
                    registerSeatNo = session.getRegisterSeatNo(marketFlag, null);
                }
            }
            priceQuery.setRegisterSeatNo(registerSeatNo);
            // The contract code case follows sendOrder's rule, except that F6 is upper-cased here.
            CodeMessage codeMessage = Tool.getCodeMessage(contractCode);
            if (codeMessage != null) {
                priceQuery.setContractCode(codeMessage.getContractCode());
            } else {
                if ("F3".equals(marketFlag) || "F2".equals(marketFlag) || "F5".equals(marketFlag)) {
                    priceQuery.setContractCode(contractCode.toLowerCase());
                } else {
                    priceQuery.setContractCode(contractCode.toUpperCase());
                }
            }
            priceQuery.setEntrustBs("1");
            priceQuery.setFuturesDirection("1");
            priceQuery.setHedgeType("1");
            priceQuery.setFutuEntrustPrice(stock.getNewPriceStr());
            RequestAPI.sendRequest(priceQuery, networkHandler);
        } else {
            if (realtime != null) {
                keyBoardValues = new String[]{buyPriceText, sellPriceText,
                        realtime.getUpLimitPrice() + "", realtime.getDownLimitPrice() + ""};
                softKeyBoard.updateOrderTips("open", keyBoardValues, priceOffset,
                        realtime.getUpLimitPrice(), realtime.getDownLimitPrice(), precision);
            }
        }
    }

    /**
     * Looks up the normalized code in the code table and takes the tick size, exchange flag and
     * contract code from it. Without an entry the tick becomes 0, the flag and the code are
     * cleared, and a toast reports the exchange flag problem. Keyboard tips use the Realtime
     * limits, or zeros without a quote. contractInfoLoaded is set in both cases, and prices are
     * recomputed at the end.
     */
    public void loadContract(String codeBack) {
        CodeMessage marketMessage = Tool.getCodeMessage(Tool.normalizeContractCode(codeBack));
        // Continuous contracts close and reset the keyboard.
        if (Tool.isContinuousContract(stock.getCodeInfo())) {
            softKeyBoard.closeAndReset();
        }
        if (marketMessage == null) {
            priceOffset = 0;
        } else {
            priceOffset = marketMessage.getMinPriceStep();
        }
        contractInfoLoaded = true;

        if (realtime != null) {
            keyBoardValues = new String[]{buyPriceText, sellPriceText,
                    realtime.getUpLimitPrice() + "", realtime.getDownLimitPrice() + ""};
            softKeyBoard.updateOrderTips("open", keyBoardValues, priceOffset,
                    realtime.getUpLimitPrice(), realtime.getDownLimitPrice(), precision);
        } else {
            softKeyBoard.updateOrderTips(null, keyBoardValues, priceOffset,
                    0.0, 0.0, precision);
        }
        if (marketMessage != null) {
            marketFlag = marketMessage.getExchangeType();
            // The raw exchange type is normalized into the flag form that the F-flag checks
            // compare against.
            marketFlag = Tool.normalizeExchangeType(marketFlag);
            contractCode = marketMessage.getContractCode();
        } else {
            marketFlag = null;
            contractCode = null;
            Tool.showToast("交易所标志异常");
        }
        updatePrices(realtime);
    }

    //重置价格
    public void resetPriceText() {
        // Setting the counterparty label fires the price watcher, which recomputes every caption.
        priceInput.setText(counterPrice);
    }
}
