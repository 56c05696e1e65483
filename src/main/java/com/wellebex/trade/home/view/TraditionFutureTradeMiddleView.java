/*
 * Drives the middle panel of a futures order screen: a contract name box, price and amount inputs,
 * buy/sell and open/close/close-today toggles, a price-link toggle and an order button. Typing a
 * name asks H5DataCenter for matching contracts; the reply on dataHandler makes a matching futures
 * contract current and requests its quote. Each quote updates the best-price views, the price
 * labels, the price step and the keyboard tips, then sends margin (1544) and max-hand (1003)
 * queries whose replies come back on networkHandler, and pushed quotes arrive through receiveAuto.
 * An order passes through validateAndSubmit, submitEntrust and doSubmitEntrust, which check held
 * positions, stop-loss input and exchange rules before the entrust packet goes out and its 1004
 * reply shows the result. Shared fields such as currentStock, realtime, exchangeFlag, codeKey and
 * the side and offset strings link these steps, so the order in which they are written matters.
 */
package com.wellebex.trade.home.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsCashDepositQueryPacket;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsContractBailQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsEntrustConfirmPacket;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsEntrustPriceQuery;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.hswidget.softkeyboard.MySoftKeyBoard;
import com.wellebex.business.hswidget.softkeyboard.MyStockSoftkeyboard;
import com.wellebex.business.hswidget.softkeyboard.TradeKeyBoardListener;
import com.wellebex.business.utils.DrawLineTradeUtils;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.business.utils.RiskUtils;
import com.wellebex.business.utils.SchemeUtils;
import com.wellebex.business.utils.textwatcher.TextViewWatcher;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.TradeInfoConfig;
import com.wellebex.common.constant.Keys;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.CodeMessage;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.PingCangModel;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Session;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.network.HsHandler;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.ShPrefSetUtils;
import com.wellebex.common.utils.ToastTools;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.UserLogUtils;
import com.wellebex.common.utils.autopush.AutoPushListener;
import com.wellebex.common.utils.autopush.AutoPushUtil;
import com.wellebex.trade.R;
import com.wellebex.trade.dialog.TipsDialog;
import com.wellebex.trade.home.adapter.MyCodeSearchAdapter;
import com.wellebex.trade.home.inter.FutureTradeMiddleListener;
import com.wellebex.trade.home.inter.StopLossListener;
import com.wellebex.trade.utils.TradeTools;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.widget.toast.HsToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 期货交易界面中间模块
 */
public class TraditionFutureTradeMiddleView extends LinearLayout implements View.OnTouchListener, AutoPushListener {

    /**
     * Set by destroy and cleared by resetPaused; while it is true, a single-quote reply (3001)
     * does not register this view for auto-push.
     */
    private boolean paused = false;
    private final Context context;
    private BroadcastReceiver receiver;
    MyCodeSearchAdapter searchAdapter;
    /**
     * True when the order being sent carries a stop loss; doSubmitEntrust then picks the stop-loss
     * confirm dialog, and a successful 1004 reply has stopLossView save the entrust number.
     */
    private boolean stopLossTrigger = false;
    /**
     * Marks a contract that was just chosen and still needs its quote flow; set by item clicks,
     * setStockInfo and setStockNameInput, and cleared in the 3002 handler once the selection is
     * applied.
     */
    private boolean pendingQuery;
    /**
     * Exchange type taken from the code table (applyCodeMessageByCode) or from a stored query
     * reply (applyCodeMessage); onCodeSearchResult sets it back to null before each new quote.
     * queryEntrustPrice does nothing while it is null, and the values F3 and F5 turn on the
     * close-today rules.
     */
    private String exchangeFlag = null;
    /**
     * When true, onCodeSearchResult leaves the amount box alone instead of writing the remembered
     * amount or the default of 1 hand.
     */
    private boolean keepStock = false;
    /**
     * Minimum price step, rounded to the contract's price digits in applyCodeMessage and
     * applyCodeMessageByCode; it is added to the best ask to build the fifth price label.
     */
    private float leastPriceStep = 0;
    /**
     * Buy/sell sides of the held rows for the current contract, filled by setStockWithPosition and
     * cleared on every edit of the name box.
     */
    private HashSet<String> entrustBsSet = new HashSet<>();
    /**
     * Available hands of the matched held row, loaded by loadPositionInfo; 0 when no row matches
     * or the value does not parse. Close orders are capped by it in validateAndSubmit.
     */
    private int enableAmount = 0;
    /**
     * Hands opened today in the matched held row. On F3/F5 a plain close may use only enableAmount
     * minus this, and a close-today order at most this.
     */
    private int todayOpenAmount;
    /**
     * Latest quote for the current contract, from a 3001 or 4001 reply or from auto-push; it is
     * dropped when the name box is emptied or retyped by hand.
     */
    private Realtime realtime;
    /**
     * Set once setStockInfo has applied a contract; while it is set, a later matching list reply
     * does not call setStockInfo again unless the contract came from setStockNameInput.
     */
    private boolean stockPending;
    /**
     * Marks an order in flight together with holdWaiting: an accepted F3/F5 close-today reply
     * moves the state from waitingOrder to holdWaiting, and a failed 1004 reply clears both.
     */
    private boolean waitingOrder = false;
    private boolean holdWaiting = false;
    /**
     * True when the contract came from a held position, which loadPositionInfo sets on a match;
     * setStockInfo then turns the side around so the order closes that position instead of opening
     * one.
     */
    boolean fromPosition = true;
    /**
     * Lets setStockWithPosition remember only the first held row that matches the contract.
     */
    private boolean positionMatched = false;
    /**
     * Set by setStockNameInput so the next matching list reply reapplies setStockInfo even while
     * stockPending is set; the 3002 handler clears it after use.
     */
    private boolean stockSetByInput = false;
    /**
     * Contract multiplier as text, taken from the code table in updatePriceByCode; it is one
     * factor of the margin formula in the 1544 reply.
     */
    private String contractRatio = "1";
    /**
     * Maximum hands from the last 1003 reply, shown in the keyboard's open-order tips; zeroed
     * before each 1003 query and by a 1503 reply.
     */
    private int maxHands = 0;
    /**
     * Per-side results of the two 1003 probes; a reply updates the count whose request id equals
     * the reply's event id and leaves the other as it was.
     */
    protected int buyHoldCount = 0;
    protected int sellHoldCount = 0;
    protected int holdAmount = 0;
    /**
     * Event ids returned by RequestAPI.sendRequest for the buy and sell probes in
     * queryEntrustPrice; -1 until the first probe goes out.
     */
    protected int buyRequestId = -1;
    protected int sellRequestId = -1;
    /**
     * Set once a code-table or stored contract entry has been applied to the current contract.
     */
    private boolean priceLoaded = false;
    /**
     * Contract code resolved for sending; null after a failed code-table lookup, which makes the
     * submit paths fall back to codeMessageMap.
     */
    private String codeKey = "";
    /**
     * Tap count of the price-link button; an odd count means linking is on. For example 1 tap
     * turns it on, 2 turn it off, 3 turn it on again.
     */
    private int linkClickCount = 0;

    private MySoftKeyBoard searchKeyBoard;
    private MySoftKeyBoard numberKeyBoard;
    private MyStockSoftkeyboard stockKeyBoard;

    private boolean needReload;
    /**
     * Latest contract list from a 3002 reply; uiHandler message 22 filters it and builds the
     * search adapter from it.
     */
    ArrayList<Stock> stockList = new ArrayList<>();

    /**
     * Side of the last accepted order, saved on a successful 1004 reply; restoreDirection reads it
     * once and then clears it.
     */
    private String lastDirection;

    private AutoCompleteTextView stockNameInput;
    private TextView buyButton;
    private TextView sellButton;
    private EditText priceInput;
    private EditText amountInput;

    private CheckBox stopCheckBox;
    private FutureTradeStopLossView stopLossView;

    //买卖 开平
    private String direction = "0";
    /**
     * Offset choice as display text: 开仓, 平仓 or 平今. toOffsetFlag turns it into the packet flag, and
     * doSubmitEntrust sets flag 4 for 平今.
     */
    private String offsetType = "开仓";
    private TextView openButton;
    private TextView closeButton;
    private TextView flatButton;

    private TextView tradeButton;
    private ImageView searchCodeView;
    private ImageButton priceLinkButton;

    private Stock currentStock;
    private String stockNameText;
    private FutureTradeMiddleListener listener;
    private TextView leftDivider;
    private TextView rightDivider;
    private TextView buyPriceView;
    private TextView sellPriceView;
    /**
     * Last accepted price text; priceWatcher puts it back when text containing 价 lands in the
     * price box.
     */
    private String lastPriceText = "";
    /**
     * Price labels for the number keyboard and the stop-loss view, built from each quote; it is
     * null until the first quote and set to four blanks when the name box is emptied.
     */
    private String[] priceArray;
    /**
     * Contract info from 1510 replies, keyed by the name box tag at reply time; submit paths use
     * it when the code table has no entry for the tag.
     */
    private HashMap<String, CodeMessage> codeMessageMap = new HashMap<>();

    /**
     * Inflates and wires the child views, then registers the local broadcast receiver, which
     * destroy unregisters. The context must be an Activity, because the keyboards are built with
     * it cast to Activity.
     */
    public TraditionFutureTradeMiddleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        registerReceiver2(context);
    }

    /**
     * Same setup as the XML constructor, for views built in code.
     */
    public TraditionFutureTradeMiddleView(Context context) {
        super(context);
        this.context = context;

        initViews();
        registerReceiver2(context);
    }

    /**
     * Listens through LocalBroadcastManager for two actions inside the app: dismissKeyBoard closes
     * the number and stock keyboards, and hide_Show_portext refreshes whether the number keyboard
     * shows its bail row for the current contract type. The receiver is kept in a field so
     * unregisterReceiver2 can remove it.
     */
    private void registerReceiver2(Context context) {
        final IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("dismissKeyBoard");  //键盘消失事件
        localIntentFilter.addAction("hide_Show_portext");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if ("dismissKeyBoard".equals(action)) {
                    if (numberKeyBoard != null && numberKeyBoard.isKeyboardShowing()) {
                        numberKeyBoard.closeAndReset();
                    }
                    if (stockKeyBoard != null && stockKeyBoard.isShowing()) {
                        stockKeyBoard.dismiss();
                    }
                } else if ("hide_Show_portext".equals(action)) {
                    // Without a current contract there is no type to test, so this broadcast is
                    // ignored.
                    if (currentStock == null) {
                        return;
                    }
                    numberKeyBoard.setBailVisible(Tool.isOption(currentStock.getStockTypeCode()));
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, localIntentFilter);
    }

    /**
     * Looks up the child views, builds the number keyboard and binds it to the amount and price
     * boxes, then attaches the watchers and listeners, which call into that keyboard. Buy and open
     * start selected, matching the default offset text.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.tradition_future_trade_middle_view, this);

        stockNameInput = findViewById(R.id.et_stock_name);
        stockNameInput.setTag("");
        priceInput = findViewById(R.id.tv_price);
        amountInput = findViewById(R.id.stock_amount);
        buyPriceView = findViewById(R.id.future_buy_price);
        sellPriceView = findViewById(R.id.future_sell_price);
        buyButton = findViewById(R.id.buy);
        buyButton.setOnClickListener(clickListener);
        sellButton = findViewById(R.id.sell);
        sellButton.setOnClickListener(clickListener);

        openButton = findViewById(R.id.open);
        openButton.setOnClickListener(clickListener);

        searchCodeView = findViewById(R.id.search_code);
        closeButton = (TextView) findViewById(R.id.pingcang);
        closeButton.setOnClickListener(clickListener);

        flatButton = (TextView) findViewById(R.id.pingjin);
        flatButton.setOnClickListener(clickListener);

        tradeButton = (TextView) findViewById(R.id.trade);
        leftDivider = findViewById(R.id.left_devider);
        rightDivider = findViewById(R.id.right_devider);
        tradeButton.setOnClickListener(clickListener);

        priceLinkButton = findViewById(R.id.price_liandong);
        priceLinkButton.setOnClickListener(clickListener);

        stopCheckBox = findViewById(R.id.istbtj);
        stopLossView = findViewById(R.id.future_stop_loss);

        // The stop-loss panel shows only when is_need_stop_loss_trade is on in the param config;
        // submitEntrust reads the same flag to decide whether to run its stop-loss checks.
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_need_stop_loss_trade")) {
            stopLossView.setVisibility(VISIBLE);
        } else {
            stopLossView.setVisibility(GONE);
        }

        searchCodeView.setOnClickListener(view -> openSearchKeyBoard(view));

        // getContext() is cast to Activity here, so this view must live inside an Activity.
        numberKeyBoard = new MySoftKeyBoard((Activity) getContext(), 3);

        // isDarkTheme is set through the class, so this is a static setting shared by every
        // MySoftKeyBoard.
        MySoftKeyBoard.isDarkTheme = true;
        stopLossView.setMySoftKeyBoardNormal(numberKeyBoard);
        // stockKeyBoard is still null at this point; the stop-loss view gets the real one when
        // onStockNameTouch first builds it.
        stopLossView.setMyStockSoftKeyBoard(stockKeyBoard);
        numberKeyBoard.setTradeListener(keyBoardListener);
        numberKeyBoard.setKeyBoardDismissListener(() -> dismissKeyBoards());

        amountInput.setTag("pire");
        priceInput.setTag("num");
        numberKeyBoard.bindPriceEdit(amountInput);
        numberKeyBoard.bindPriceEdit(priceInput);

        amountInput.addTextChangedListener(amountWatcher);
        numberKeyBoard.switchKeyboard(3);

        stockNameInput.setThreshold(1);
        stockNameInput.setDropDownHeight((Integer) Tool.getScaledScreenSize(context, 1.0, 0.25).get(1));
        stockNameInput.addTextChangedListener(stockWatcher);
        priceInput.addTextChangedListener(priceWatcher);
        stockNameInput.setOnTouchListener((view, motionEvent) -> onStockNameTouch(view, motionEvent));
        stockNameInput.setOnItemClickListener((adapterView, view, i, l) -> onStockItemClick(adapterView, view, i, l));
        stopCheckBox.setOnCheckedChangeListener((compoundButton, b) -> onStopLossCheckChanged(compoundButton, b));

        buyButton.setSelected(true);
        openButton.setSelected(true);
        leftDivider.setVisibility(View.GONE);
        rightDivider.setVisibility(View.VISIBLE);

        // The adapter starts with an empty list and is kept in searchAdapter, while the name box
        // itself is given no adapter.
        ArrayList<String> list = new ArrayList<>();
        searchAdapter = new MyCodeSearchAdapter(getContext(), new ArrayList<Stock>(), list);
        searchAdapter.getFilter().filter(stockNameInput.getText());
        stockNameInput.setAdapter(null);
    }

    /**
     * Closes every open keyboard first, then builds the search keyboard once, reuses it on later
     * taps and points it at the name box each time.
     */
    private void openSearchKeyBoard(View view) {
        hideKeyBoards();
        if (searchKeyBoard == null) {
            searchKeyBoard = new MySoftKeyBoard((Activity) getContext(), 2);
        }
        searchKeyBoard.switchKeyboard(2);
        searchKeyBoard.setTargetView(true, stockNameInput);
        searchKeyBoard.setAnchorView(stockNameInput);
        searchKeyBoard.refreshKeyboard();
    }

    /**
     * Runs when the number keyboard is dismissed; it closes the stop-loss keyboard popups and the
     * stock keyboard if either is showing.
     */
    private void dismissKeyBoards() {
        if (stopLossView.getMySoftKeyBoard() != null && stopLossView.getMySoftKeyBoard().isKeyboardShowing()) {
            stopLossView.getMySoftKeyBoard().dismissPopups();
        }

        if (stockKeyBoard != null && stockKeyBoard.isShowing()) {
            stockKeyBoard.dismiss();
        }
    }

    // 股票名称打开自定义键盘
    private boolean onStockNameTouch(View view, MotionEvent event) {

        // The input type is TYPE_NULL only around onTouchEvent, so the box moves its cursor
        // without raising the system keyboard; the saved type and transformation are then put
        // back.
        int inputTypeSaved = stockNameInput.getInputType();
        TransformationMethod methodSaved = stockNameInput.getTransformationMethod();
        stockNameInput.setTransformationMethod(null);
        stockNameInput.setInputType(InputType.TYPE_NULL);
        stockNameInput.onTouchEvent(event);
        stockNameInput.setInputType(inputTypeSaved);
        stockNameInput.setTransformationMethod(methodSaved);
        stockNameInput.setCursorVisible(true);
        stockNameInput.setSelection(stockNameInput.getText().toString().length());
        // The stock keyboard is built on the first touch and handed to the stop-loss view at the
        // same time.
        if (stockKeyBoard == null) {
            stockKeyBoard = new MyStockSoftkeyboard((Activity) getContext(), 0);
            stockKeyBoard.setInputView(stockNameInput);
            stopLossView.setMyStockSoftKeyBoard(stockKeyBoard);
        }

        stockKeyBoard.loadStocks();
        stockKeyBoard.show();
        //如果价格keyboard打开时，要关闭
        if (numberKeyBoard != null && numberKeyBoard.isKeyboardShowing()) {
            numberKeyBoard.closeAndReset();
        }
        // Returns true to consume the touch, since the box has already processed it above.
        return true;
    }

    // 选中下拉框内的 输入名称出现的选项
    private void onStockItemClick(AdapterView adapterView, View view, int i, long l) {
        // Treats a picked dropdown entry as a fresh choice not tied to a position: the number
        // keyboard is closed and the listener is told the contract changed; the position, the
        // amount and the quote are not touched here.
        pendingQuery = true;
        fromPosition = false;
        numberKeyBoard.closeAndReset();
        keepStock = false;
        listener.onStockChanged();
    }

    // 监听股票名称输入变化，触发合约搜索
    TextViewWatcher stockWatcher = new TextViewWatcher(10, -1) {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            entrustBsSet.clear();
            if (s.toString().trim().length() == 0) {
                amountInput.setText("");
                priceInput.setText("--");
            }

            stopLossView.resetOnStockChanged();
            stockNameInput.setThreshold(1);
            // Text made only of spaces counts as empty.
            if (s.toString().trim().length() <= 0) {
                postClearPrices();
                pauseAutoPush();
                listener.onStockChanged();
                if (realtime != null) {
                    realtime = null;
                }

                // Four blank labels replace the previous contract's prices in the keyboard and the
                // stop-loss view.
                priceArray = new String[]{"", "", "", ""};
                numberKeyBoard.setPriceLabels(priceArray);
                stopLossView.setEntrustPriceTypes(priceArray);
                stopLossView.setLeastPriceStep(0);
                numberKeyBoard.updateOrderTips(null, priceArray, 0, 0, 0, 0);
                return;
            }

            stockNameInput.setSelection(stockNameInput.getText().toString().length());
            // The display name is forgotten until a list reply matches the tag again.
            stockNameText = "";
            postClearPrices();
            if (!Tool.isTrimEmpty(s.toString())) {
                // Both branches send the same query; a name set through setStockNameInput keeps
                // the cached quote, while any other edit drops it first.
                if (stockSetByInput) {
                    H5DataCenter.getInstance().queryStockListFiltered(s.toString(), false, 0, dataHandler, null);
                } else {
                    realtime = null;
                    H5DataCenter.getInstance().queryStockListFiltered(s.toString(), false, 0, dataHandler, null);
                }
            }
        }
    };

    /**
     * Only relabels the checkbox; its checked state is read at send time, giving hedge type 0 when
     * checked and 1 when not.
     */
    private void onStopLossCheckChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            stopCheckBox.setText(getContext().getResources().getText(R.string.touji_label));
        } else {
            stopCheckBox.setText(getContext().getResources().getText(R.string.taobao_label));
        }
    }

    /**
     * On a finger down in the name, amount or price box, closes the stop-loss keyboard's popups if
     * it is showing. Returning false lets the box still handle the touch.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && (view.getId() == R.id.et_stock_name || view.getId() == R.id.stock_amount
                || view.getId() == R.id.tv_price) && stopLossView.getMySoftKeyBoard().isKeyboardShowing()) {
            stopLossView.getMySoftKeyBoard().dismissPopups();
        }
        return false;
    }

    /**
     * Callbacks from the number keyboard: a touch reapplies any direction handed in by scheme,
     * showing the keyboard resends the max-hand probe, and the code-focus state is passed on to
     * the listener.
     */
    TradeKeyBoardListener keyBoardListener = new TradeKeyBoardListener() {
        @Override
        public void onKeyboardTouch() {
            applySchemeDirection();
        }

        @Override
        public void onKeyboardShow() {
            queryEntrustPrice();
        }

        @Override
        public void onCodeFocus(boolean showing) {
            listener.setNeedShowNameAdapter(showing);
        }

        // Hands the keyboard the name box.
        @Override
        public EditText getPriceView() {
            return stockNameInput;
        }

        @Override
        public void onInputChanged() {
        }

        // Answers with the current contract's name, or null when there is none.
        @Override
        public String getStockCode() {
            String stockName = null;
            if (currentStock != null) {
                stockName = currentStock.getStockName();
            }
            return stockName;
        }

        @Override
        public String[] getPriceOptions() {
            return priceArray;
        }

        // Always reports fast-trade mode to the keyboard.
        @Override
        public boolean isFastTrade() {
            return true;
        }
    };


    /**
     * Guards the price box: text containing 价, such as the 对手价 label, is refused and the last
     * accepted text restored. Other text is formatted by TextViewWatcher.formatText with this
     * watcher detached, so the formatting edit does not re-enter it; the result is saved and the
     * cursor moved to the end.
     */
    TextViewWatcher priceWatcher = new TextViewWatcher(10, -1) {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().contains("价")) {
                priceInput.setText(lastPriceText);
            } else {
                super.afterTextChanged(s);
                priceInput.removeTextChangedListener(this);
                formatText(s);
                priceInput.addTextChangedListener(this);
                String price = s.toString();
                lastPriceText = price;
                if (price.length() > 0) {
                    priceInput.setSelection(price.length());
                }
            }
        }
    };

    /**
     * Handles replies to the trade requests sent from this view, by function id: 1510 contract
     * bail info, 1003 price and max-hand probe, 1544 margin, 1503 positions and 1004 order
     * confirm. updateRealtime, postClearPrices and postReset also post their refreshes to this
     * handler. A non-zero return code takes the error path and stops there.
     */
    @SuppressLint("HandlerLeak")
    HsHandler networkHandler = new HsHandler() {
        @Override
        public void onFinish() {
        }

        @Override
        public void handleResponse(Message msg) {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            INetworkEvent networkEvent = (INetworkEvent) msg.obj;
            // 返回code不为0，表示返回失败
            if (networkEvent.getReturnCode() != 0) {
                dismissProgress();
                switch (networkEvent.getFunctionId()) {
                    case 1004:
                        if (holdWaiting) {
                            holdWaiting = false;
                        }
                        if (waitingOrder) {
                            waitingOrder = false;
                        }
                        ToastTools.showToast(getContext(), networkEvent.getErrorInfo());
                        break;
                    // A failed probe still refreshes the tips, with zero max hands and the cached
                    // limit prices.
                    case 1003: //价格表
                        if (realtime == null) {
                            return;
                        }
                        numberKeyBoard.updateOrderTips(null, priceArray, leastPriceStep, realtime.getUpLimitPrice(), realtime.getDownLimitPrice(), 0);
                        break;
                }
                return;
            }

            // 成功返回code是0
            byte[] body = networkEvent.getMessageBody();
            if (body == null) {
                return;
            }
            switch (networkEvent.getFunctionId()) {
                case 1510: {
                    dismissProgress();
                    FutsContractBailQuery contractBailQuery = new FutsContractBailQuery(body);
                    String billMultiple = contractBailQuery.getMarginRatio();
                    // Only a non-empty margin ratio is stored, keyed by the name box tag when the
                    // reply arrives.
                    if (!TextUtils.isEmpty(billMultiple)) {
                        CodeMessage codeMessage = new CodeMessage();
                        codeMessage.setCode(contractBailQuery.getContractCode());
                        codeMessage.setContractCode(contractBailQuery.getContractCode());
                        codeMessage.setMarginRatio(billMultiple);
                        codeMessageMap.put(stockNameInput.getTag().toString(), codeMessage);
                    }
                    break;
                }
                case 1003: {// 查询委托价
                    FutsEntrustPriceQuery priceQuery = new FutsEntrustPriceQuery(body);
                    if (realtime == null) {
                        return;
                    }
                    // A blank amount leaves the previous counts and tips in place.
                    if (Tool.isTrimEmpty(priceQuery.getEnableAmount())) {
                        return;
                    }

                    if (priceQuery.getEnableAmount() != "") {
                        // Amounts come as decimal text, so they are parsed as float and truncated;
                        // for example "12.0" gives 12 and "12.9" gives 12.
                        maxHands = (int) Float.parseFloat(priceQuery.getEnableAmount());
                    } else {
                        maxHands = 0;
                    }
                    HsLog.info("最大开仓手数：" + priceQuery.getEnableAmount() + "============" + networkEvent.getEventId() + "=======" + sellRequestId + "===" + buyRequestId);
                    // Both probes share this handler, so the event id tells which side the answer
                    // is for.
                    if (buyRequestId == networkEvent.getEventId()) {
                        buyHoldCount = (int) Float.parseFloat(priceQuery.getEnableAmount());
                    }
                    if (sellRequestId == networkEvent.getEventId()) {
                        sellHoldCount = (int) Float.parseFloat(priceQuery.getEnableAmount());
                    }

                    String contractType = "";
                    if (currentStock != null) {
                        contractType = currentStock.getStockTypeCode();
                    }
                    numberKeyBoard.setBailVisible(Tool.isOption(contractType));


                    numberKeyBoard.setMaxPositionTips("" + buyHoldCount, "" + sellHoldCount);
                    numberKeyBoard.updateOrderTips("open", priceArray, leastPriceStep, realtime.getUpLimitPrice(), realtime.getDownLimitPrice(), maxHands);

                    break;
                }
                case 1544://查询保证金
                    FutsCashDepositQueryPacket cashDepositQueryPacket = new FutsCashDepositQueryPacket(body);
                    String maintainDeposit = cashDepositQueryPacket.getFixedDeposit();
                    String amountPerHand = cashDepositQueryPacket.getAmountPerHand();
                    String bailAmount = "--";
                    // Margin per hand is computed only when all inputs are present and a quote
                    // exists; otherwise the keyboard shows --.
                    if (!Tool.isTrimEmpty(maintainDeposit) && !Tool.isTrimEmpty(amountPerHand) && !Tool.isTrimEmpty(contractRatio) && realtime != null) {
                        DecimalFormat df = new DecimalFormat("#######0.00");
                        double result = 0;
                        try {
                            double deposit = Double.parseDouble(maintainDeposit);
                            double newPrice = realtime.getNewPrice();  //最新价
                            double perHand = Double.parseDouble(amountPerHand);
                            double ratio = Double.parseDouble(contractRatio);
                            // Example: newest price 3500, 10 per hand, contractRatio 0.1 and fixed
                            // deposit 50 give 3500 × 10 × 0.1 + 50 = 3550, formatted as 3550.00. A
                            // parse failure leaves result at 0, shown as 0.00.
                            result = 1.0 * (newPrice * perHand * ratio + deposit);
                        } catch (Exception e) {
                        }
                        bailAmount = df.format(result);
                    }
                    String stockType = "";
                    if (currentStock != null) {
                        stockType = currentStock.getStockTypeCode();
                    }
                    numberKeyBoard.setBailVisible(Tool.isOption(stockType));
                    numberKeyBoard.setBailAmount(bailAmount);
                    break;

                case 1503://查询持仓
                    // A positions reply only zeroes maxHands.
                    maxHands = 0;
                    break;
                case 1004: {
                    FutsEntrustConfirmPacket confirmPacket = new FutsEntrustConfirmPacket(body);

                    if (confirmPacket.getDataSet() != null) {
                        // The order counts as accepted only when the event's error number is "0"
                        // and the packet's own error number is empty or "0"; anything else shows
                        // the failure dialog with the packet's error text.
                        if (!("0".equals(networkEvent.getErrorNo()) && (Tool.isEmpty(confirmPacket.getErrorNo()) || "0".equals(confirmPacket.getErrorNo())))) {
                            StringBuilder suggestionTips = new StringBuilder("委托失败");
                            suggestionTips.append("\n");
                            suggestionTips.append(confirmPacket.getErrorInfo());
                            FutureTradeDialog.getInstance().createDialog(getContext(),
                                    8, suggestionTips.toString());
                            FutureTradeDialog.getInstance().show();
                            return;
                        } else {
                            //表示委托成功
                            String direction = null;
                            // 本次请求中填的开平方向
                            if (networkEvent.getRequestPacket() != null && networkEvent.getRequestPacket().toByteArray() != null) {
                                // The sent packet is rebuilt from the request bytes to read back
                                // the open/close flag that actually went out.
                                FutsEntrustConfirmPacket packetSend = new FutsEntrustConfirmPacket(networkEvent.getRequestPacket().toByteArray());
                                direction = packetSend.getInfoByParam("futures_direction");
                            }
                            // An F3/F5 close-today order sent while waitingOrder is set moves to
                            // holdWaiting and shows no dialog; any other accepted order shows the
                            // entrust number and, with a stop loss, has it saved.
                            if ((("4".equals(direction) || "平今仓".equals(direction)) && ("F3".equals(exchangeFlag) || "F5".equals(exchangeFlag))) && waitingOrder) {
                                waitingOrder = false;
                                holdWaiting = true;

                                if ("买入".equals(TraditionFutureTradeMiddleView.this.direction)) {
                                } else if ("卖出".equals(TraditionFutureTradeMiddleView.this.direction)) {
                                }
                            } else {
                                if (holdWaiting) {
                                    holdWaiting = false;

                                }
                                MobclickAgentUtils.onEvent(context, "trade_trade");
                                String entrustNo = confirmPacket.getEntrustNo();
                                String success = "委托成功";
                                if (entrustNo != null && entrustNo.trim().length() > 0) {
                                    success = "委托成功\n委托编号：" + entrustNo;
                                }
                                if (stopLossTrigger) {
                                    stopLossView.saveStopLossEntrust(entrustNo);
                                }
                                FutureTradeDialog.getInstance().createDialog(TraditionFutureTradeMiddleView.this.getContext(),
                                        8, success);
                                FutureTradeDialog.getInstance().show();

                            }

                            // The side is kept for restoreDirection, and the listener is told to
                            // refresh and to query trades.
                            lastDirection = TraditionFutureTradeMiddleView.this.direction;
                            listener.onRefresh();
                            listener.onTradeEvent(Keys.HOME_TAG_QUERY_TRADE);
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * 操作点击事件
     */
    OnClickListener clickListener = new OnClickListener() {

        // Handles taps on the side, offset, order and price-link buttons. Side and offset taps
        // only change fields and selection state; nothing is sent before the order button.
        @Override
        public void onClick(View v) {
            final int vId = v.getId();
            if (vId == R.id.buy) {
                UserLogUtils.getInstance().logEvent("传统买入");
                TraditionFutureTradeMiddleView.this.direction = "买入";
                sellButton.setSelected(false);
                buyButton.setSelected(true);
                tradeButton.setBackgroundResource(ColorUtils.getBuyButtonBackgroundRes());
                // 价格联动开启时
                if (currentStock != null) {
                    // With linking on, choosing buy fills the price from the ask view: "0" when
                    // the ask shows --, the newest price when the first ask level is 0, else the
                    // ask text.
                    if (linkClickCount % 2 == 1) {
                        if ("--".equals(sellPriceView.getText().toString())) {
                            priceInput.setText("0");
                        } else if (0.0 == ((Realtime.PriceVolumeItem) realtime.getSellItems().get(0)).price) {
                            priceInput.setText(currentStock.getNewPriceStr());
                        } else {
                            priceInput.setText(sellPriceView.getText().toString());
                        }
                    }
                }
            } else if (vId == R.id.sell) {
                UserLogUtils.getInstance().logEvent("传统卖出");
                TraditionFutureTradeMiddleView.this.direction = "卖出";
                sellButton.setSelected(true);
                buyButton.setSelected(false);
                tradeButton.setBackgroundResource(ColorUtils.getSellButtonBackgroundRes());
                if (currentStock != null) {
                    // 价格联动开启时
                    if (linkClickCount % 2 == 1) {
                        // Mirror of the buy case: selling takes the bid view.
                        if ("--".equals(buyPriceView.getText().toString())) {
                            priceInput.setText("0");
                        } else if (0.0 == ((Realtime.PriceVolumeItem) realtime.getBuyItems().get(0)).price) {
                            priceInput.setText(currentStock.getNewPriceStr());
                        } else {
                            priceInput.setText(buyPriceView.getText().toString());
                        }
                    }
                }
            } else if (vId == R.id.open) {
                UserLogUtils.getInstance().logEvent("传统开今");
                // The three offset buttons work as a radio group, and a divider shows only between
                // the two buttons that are not selected.
                TraditionFutureTradeMiddleView.this.offsetType = "开仓";
                openButton.setSelected(true);
                leftDivider.setVisibility(View.GONE);
                rightDivider.setVisibility(View.VISIBLE);
                closeButton.setSelected(false);
                flatButton.setSelected(false);
            } else if (vId == R.id.pingcang) {
                UserLogUtils.getInstance().logEvent("传统平仓");
                TraditionFutureTradeMiddleView.this.offsetType = "平仓";
                openButton.setSelected(false);
                leftDivider.setVisibility(View.GONE);
                rightDivider.setVisibility(View.GONE);
                closeButton.setSelected(true);
                flatButton.setSelected(false);
            } else if (vId == R.id.pingjin) {
                UserLogUtils.getInstance().logEvent("传统平今");
                TraditionFutureTradeMiddleView.this.offsetType = "平今";
                openButton.setSelected(false);
                leftDivider.setVisibility(View.VISIBLE);
                rightDivider.setVisibility(View.GONE);
                closeButton.setSelected(false);
                flatButton.setSelected(true);
            } else if (vId == R.id.trade) {
                if (numberKeyBoard.isKeyboardShowing()) {
                    numberKeyBoard.dismissPopups();
                }

                UserLogUtils.getInstance().logEvent("传统下单");
                if (RiskUtils.checkRiskTest()) {
                    validateAndSubmit(direction, offsetType);
                }
            } else if (vId == R.id.price_liandong) {  //价格联动
                // Each tap toggles linking; turning it on fills the price at once from the
                // opposite best price for the side, or from the newest price when that level is 0.
                linkClickCount++;
                if (linkClickCount % 2 == 0) {
                    priceLinkButton.setImageResource(ColorUtils.getPriceLinkOffIcon());
                    TradeTools.showToastText("价格联动已关闭");
                    UserLogUtils.getInstance().logEvent("价格联动已关闭");
                } else {
                    priceLinkButton.setImageResource(ColorUtils.getPriceLinkOnIcon());
                    TradeTools.showToastText("价格联动已开启");
                    UserLogUtils.getInstance().logEvent("价格联动已开启");
                    if ("买入".equals(TraditionFutureTradeMiddleView.this.direction)) { // 买入
                        if (realtime != null && realtime.getSellItems() != null
                                && 0.0 == ((Realtime.PriceVolumeItem) realtime.getSellItems().get(0)).price) {
                            priceInput.setText("" + realtime.getNewPrice());
                        } else {
                            priceInput.setText(sellPriceView.getText().toString());
                        }
                    } else if ("卖出".equals(TraditionFutureTradeMiddleView.this.direction)) { // 卖出
                        if (realtime != null && realtime.getBuyItems() != null
                                && 0.0 == ((Realtime.PriceVolumeItem) realtime.getBuyItems().get(0)).price) {
                            priceInput.setText("" + realtime.getNewPrice());
                        } else {
                            priceInput.setText(buyPriceView.getText().toString());
                        }
                    }
                }
            }

        }
    };

    /**
     * Receives H5DataCenter replies: 3002 a contract list for the typed text, 3001 a single quote
     * and 4001 a batch of quotes. Adapter and tip refreshes are handed to uiHandler by message
     * number and run after this message is handled.
     */
    @SuppressLint("HandlerLeak")
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TraditionFutureTradeMiddleView currentTraditionTradeMiddleView = TraditionFutureTradeMiddleView.this;
            switch (msg.what) {
                case 3002: // 合约列表
                    if (msg.obj != null) {
                        DataCenterMessage resMessage = (DataCenterMessage) msg.obj;
                        // getData fills the list passed in; a null result is replaced with an
                        // empty list, and message 44 installs an empty adapter.
                        currentTraditionTradeMiddleView.stockList = resMessage.getData(currentTraditionTradeMiddleView.stockList);
                        currentTraditionTradeMiddleView.uiHandler.sendEmptyMessage(11);
                        currentTraditionTradeMiddleView.currentStock = null;
                        if (currentTraditionTradeMiddleView.stockList == null) {
                            currentTraditionTradeMiddleView.stockList = new ArrayList<>();

                            currentTraditionTradeMiddleView.uiHandler.sendEmptyMessage(44);
                            return;
                        }
                        // With one result that contract becomes current whatever its type; with
                        // several, only a futures contract whose code equals the name box tag is
                        // taken. Example: tag AB1 with results AB1 and AB1X selects AB1.
                        int listSize = currentTraditionTradeMiddleView.stockList.size();
                        for (int i = 0; i < listSize; i++) {
                            Stock stock;
                            if (listSize == 1) {
                                stock = currentTraditionTradeMiddleView.stockList.get(i);
                                if (stock.getCode()
                                        .equalsIgnoreCase(currentTraditionTradeMiddleView.stockNameInput.getTag().toString())) {
                                    currentTraditionTradeMiddleView.stockNameText = stock.getStockName();
                                }

                                currentTraditionTradeMiddleView.currentStock = stock;
                                currentTraditionTradeMiddleView.listener.setStock(currentTraditionTradeMiddleView.currentStock);
                            } else {
                                stock = currentTraditionTradeMiddleView.stockList.get(i);
                                if (Tool.isFuturesType(stock.getStockTypeCode())) {
                                    if (stock.getCode()
                                            .equalsIgnoreCase(currentTraditionTradeMiddleView.stockNameInput.getTag().toString())) {
                                        currentTraditionTradeMiddleView.stockNameText = stock.getStockName();
                                        currentTraditionTradeMiddleView.currentStock = stock;
                                        currentTraditionTradeMiddleView.listener.setStock(currentTraditionTradeMiddleView.currentStock);
                                    }
                                }
                            }
                        }
                        currentTraditionTradeMiddleView.uiHandler.sendEmptyMessage(22);

                        // Only when the current contract matches the tag is the selection applied
                        // and its quote requested through onCodeSearchResult; otherwise the
                        // selection and stockPending are dropped.
                        if (currentTraditionTradeMiddleView.currentStock != null
                                && currentTraditionTradeMiddleView.currentStock.getCode()
                                .equalsIgnoreCase(currentTraditionTradeMiddleView.stockNameInput.getTag().toString())) {
                            // setStockInfo writes the name text again, which runs stockWatcher and
                            // another list query; stockPending then keeps that next reply from
                            // repeating this step, unless the contract came from
                            // setStockNameInput.
                            if (!currentTraditionTradeMiddleView.stockPending || currentTraditionTradeMiddleView.stockSetByInput) {
                                currentTraditionTradeMiddleView.pendingQuery = true;
                                currentTraditionTradeMiddleView.fromPosition = false;
                                currentTraditionTradeMiddleView.stockSetByInput = false;
                                currentTraditionTradeMiddleView.setStockInfo(currentTraditionTradeMiddleView.currentStock.getCode(),
                                        currentTraditionTradeMiddleView.currentStock.getStockName(), "", "0", false);
                                currentTraditionTradeMiddleView.keepStock = false;
                                currentTraditionTradeMiddleView.listener.onStockChanged();
                            }

                            if (currentTraditionTradeMiddleView.searchAdapter.getCount() == 0 || currentTraditionTradeMiddleView.pendingQuery
                                    || currentTraditionTradeMiddleView.needReload) {
                                currentTraditionTradeMiddleView.pendingQuery = false;
                                currentTraditionTradeMiddleView.needReload = false;
                            }
                            currentTraditionTradeMiddleView.onCodeSearchResult();
                        } else {
                            currentTraditionTradeMiddleView.currentStock = null;
                            currentTraditionTradeMiddleView.stockPending = false;
                        }
                    }
                    break;
                case 3001: // 单个合约行情
                    DataCenterMessage dataCenterMessage = (DataCenterMessage) msg.obj;
                    currentTraditionTradeMiddleView.realtime = dataCenterMessage
                            .getData(currentTraditionTradeMiddleView.realtime);
                    // A quote with no current contract is stored in realtime but not shown.
                    if (currentTraditionTradeMiddleView.currentStock == null) {
                        return;
                    }

                    currentTraditionTradeMiddleView.numberKeyBoard.setBailVisible(Tool.isOption(currentTraditionTradeMiddleView.currentStock.getStockTypeCode()));

                    // The quote is applied only when its code matches the current contract, since
                    // a reply may belong to a contract that is no longer selected.
                    if (currentTraditionTradeMiddleView.currentStock.getmCodeInfoNew().getCode()
                            .equals(currentTraditionTradeMiddleView.realtime.getCodeInfo().getCode())) {
                        currentTraditionTradeMiddleView.currentStock.setStockName(currentTraditionTradeMiddleView.realtime.getStockInfo().getStockName());
                        currentTraditionTradeMiddleView.currentStock.getmCodeInfoNew().setStockName(currentTraditionTradeMiddleView.realtime.getStockInfo().getStockName());
                        currentTraditionTradeMiddleView.currentStock.setNewPrice(currentTraditionTradeMiddleView.realtime.getNewPrice());
                        currentTraditionTradeMiddleView.currentStock.setPrevClosePrice(currentTraditionTradeMiddleView.realtime.getPrevClosePrice());
                        currentTraditionTradeMiddleView.currentStock.setPrevSettlementPrice(currentTraditionTradeMiddleView.realtime.getPrevSettlementPrice());
                        currentTraditionTradeMiddleView.currentStock.setChiCang(currentTraditionTradeMiddleView.realtime.getChiCang());
                        currentTraditionTradeMiddleView.currentStock.setRiZeng(currentTraditionTradeMiddleView.realtime.getRiZeng() + "");
                        currentTraditionTradeMiddleView.currentStock.setAmount(currentTraditionTradeMiddleView.realtime.getTotalVolume() + "");

                        // After the quote is shown, the code table supplies the exchange and price
                        // step, then the margin (1544) and max-hand (1003) queries go out;
                        // queryEntrustPrice needs the exchangeFlag set just before it.
                        currentTraditionTradeMiddleView.updateRealtime(currentTraditionTradeMiddleView.realtime, false);
                        currentTraditionTradeMiddleView.applyCodeMessageByCode(currentTraditionTradeMiddleView.realtime.getCode().toUpperCase());
                        currentTraditionTradeMiddleView.updatePriceByCode();

                        currentTraditionTradeMiddleView.queryEntrustPrice();

                        // Auto-push starts only when trade_style is on and destroy has not paused
                        // the view.
                        boolean autoPush = HsConfiguration.getInstance().getRuntimeConfig().getBoolean("trade_style");
                        if (!currentTraditionTradeMiddleView.paused) {
                            if (autoPush) {
                                AutoPushUtil.unregisterListener(currentTraditionTradeMiddleView);
                                AutoPushUtil.registerListener(currentTraditionTradeMiddleView);
                            }
                        }
                    }
                    break;
                case 4001: // 批量行情
                    DataCenterMessage batchDataCenterMessage = (DataCenterMessage) msg.obj;
                    List<Realtime> realtimes = new ArrayList<Realtime>();
                    realtimes = batchDataCenterMessage.getData(realtimes);
                    // realtime takes each batch item in turn, and only an item whose code matches
                    // the current contract updates the contract fields and the views.
                    for (int i = 0; i < realtimes.size(); i++) {
                        currentTraditionTradeMiddleView.realtime = realtimes.get(i);

                        if (currentTraditionTradeMiddleView.currentStock == null) {
                            return;
                        }

                        if (currentTraditionTradeMiddleView.currentStock.getCode().toUpperCase()
                                .equals(currentTraditionTradeMiddleView.realtime.getCodeInfo().getCode().toUpperCase())) {
                            currentTraditionTradeMiddleView.currentStock.setStockName(currentTraditionTradeMiddleView.realtime.getStockInfo().getStockName());
                            currentTraditionTradeMiddleView.currentStock.getmCodeInfoNew().setStockName(currentTraditionTradeMiddleView.realtime.getStockInfo().getStockName());
                            currentTraditionTradeMiddleView.currentStock.setNewPrice(currentTraditionTradeMiddleView.realtime.getNewPrice());
                            currentTraditionTradeMiddleView.currentStock.setPrevClosePrice(currentTraditionTradeMiddleView.realtime.getPrevClosePrice());
                            currentTraditionTradeMiddleView.currentStock.setPrevSettlementPrice(currentTraditionTradeMiddleView.realtime.getPrevSettlementPrice());
                            currentTraditionTradeMiddleView.currentStock.setChiCang(currentTraditionTradeMiddleView.realtime.getChiCang());
                            currentTraditionTradeMiddleView.currentStock.setRiZeng(currentTraditionTradeMiddleView.realtime.getRiZeng() + "");
                            currentTraditionTradeMiddleView.currentStock.setAmount(currentTraditionTradeMiddleView.realtime.getTotalVolume() + "");
                            // Batch quotes are applied as automatic updates, so the price box
                            // follows them only with linking on.
                            currentTraditionTradeMiddleView.updateRealtime(currentTraditionTradeMiddleView.realtime, true);
                            currentTraditionTradeMiddleView.applyCodeMessageByCode(currentTraditionTradeMiddleView.stockNameInput.getTag().toString().toUpperCase());
                            currentTraditionTradeMiddleView.queryEntrustPrice();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Runs list and tip refreshes queued by dataHandler: 11 resets the step and tips, 22 rebuilds
     * the search adapter from the filtered list, 33 picks the offset from fromPosition, and 44
     * installs an empty adapter and clears stockPending.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TraditionFutureTradeMiddleView currentTraditionTradeMiddleView = TraditionFutureTradeMiddleView.this;
            switch (msg.what) {
                case 11:
                    currentTraditionTradeMiddleView.stopLossView.setLeastPriceStep(currentTraditionTradeMiddleView.leastPriceStep);
                    currentTraditionTradeMiddleView.numberKeyBoard.updateOrderTips(null, currentTraditionTradeMiddleView.priceArray, currentTraditionTradeMiddleView.leastPriceStep, 0, 0, 0);
                    break;
                case 22:
                    ArrayList<String> autoStr = new ArrayList<>();
                    // Filtered-out entries are removed in place; i steps back after each removal
                    // so the entry that moved into that index is still checked.
                    for (int i = 0; i < currentTraditionTradeMiddleView.stockList.size(); i++) {
                        if (Tool.isFilteredOut(currentTraditionTradeMiddleView.stockList.get(i).getCodeInfo())) {
                            currentTraditionTradeMiddleView.stockList.remove(i);
                            i--;
                        }
                    }
                    for (int i = 0; i < currentTraditionTradeMiddleView.stockList.size(); i++) {
                        autoStr.add(currentTraditionTradeMiddleView.stockList.get(i).getCode());
                    }

                    currentTraditionTradeMiddleView.searchAdapter = new MyCodeSearchAdapter(currentTraditionTradeMiddleView.getContext(), currentTraditionTradeMiddleView.stockList, autoStr);
                    currentTraditionTradeMiddleView.searchAdapter.getFilter().filter(currentTraditionTradeMiddleView.stockNameInput.getText());
                    currentTraditionTradeMiddleView.stockNameInput.setAdapter(null);
                    break;
                case 33:
                    // UI刷新
                    if (currentTraditionTradeMiddleView.fromPosition) {
                        // A held contract on F3/F5 with hands opened today gets close-today
                        // selected, other held contracts get close, and contracts not held get
                        // open; a scheme direction may then override the choice.
                        if (currentTraditionTradeMiddleView.exchangeFlag != null && (currentTraditionTradeMiddleView.exchangeFlag.equals("F3") || currentTraditionTradeMiddleView.exchangeFlag.equals("F5")) && currentTraditionTradeMiddleView.todayOpenAmount > 0) {
                            currentTraditionTradeMiddleView.offsetType = "平今";
                            currentTraditionTradeMiddleView.openButton.setSelected(false);
                            currentTraditionTradeMiddleView.leftDivider.setVisibility(View.VISIBLE);
                            currentTraditionTradeMiddleView.rightDivider.setVisibility(View.GONE);
                            currentTraditionTradeMiddleView.closeButton.setSelected(false);
                            currentTraditionTradeMiddleView.flatButton.setSelected(true);
                        } else {
                            currentTraditionTradeMiddleView.offsetType = "平仓";
                            currentTraditionTradeMiddleView.leftDivider.setVisibility(View.GONE);
                            currentTraditionTradeMiddleView.rightDivider.setVisibility(View.GONE);
                            currentTraditionTradeMiddleView.openButton.setSelected(false);
                            currentTraditionTradeMiddleView.closeButton.setSelected(true);
                            currentTraditionTradeMiddleView.flatButton.setSelected(false);
                        }
                    } else {
                        currentTraditionTradeMiddleView.offsetType = "开仓";
                        currentTraditionTradeMiddleView.openButton.setSelected(true);
                        currentTraditionTradeMiddleView.leftDivider.setVisibility(View.GONE);
                        currentTraditionTradeMiddleView.rightDivider.setVisibility(View.VISIBLE);
                        currentTraditionTradeMiddleView.closeButton.setSelected(false);
                        currentTraditionTradeMiddleView.flatButton.setSelected(false);
                    }
                    currentTraditionTradeMiddleView.applySchemeDirection();
                    break;
                case 44:
                    ArrayList<String> tagsList = new ArrayList<>();
                    currentTraditionTradeMiddleView.searchAdapter = new MyCodeSearchAdapter(currentTraditionTradeMiddleView.getContext(), currentTraditionTradeMiddleView.stockList, tagsList);
                    currentTraditionTradeMiddleView.searchAdapter.getFilter()
                            .filter(currentTraditionTradeMiddleView.stockNameInput.getText());
                    currentTraditionTradeMiddleView.stockNameInput.setAdapter(null);
                    currentTraditionTradeMiddleView.stockPending = false;
                    break;
            }
        }
    };

    /**
     * Reapplies colours and backgrounds from ColorUtils to each part of the panel, including the
     * price-link icon for its current on/off state, the stop-loss view and the stock keyboard when
     * it has been built.
     */
    public void applyTheme() {
        findViewById(R.id.middle_container).setBackgroundColor(ColorUtils.getMainBackgroundColor());
        findViewById(R.id.table_layout).setBackgroundColor(ColorUtils.getTableBackgroundColor());
        findViewById(R.id.divider).setBackgroundColor(ColorUtils.getDividerColor());

        findViewById(R.id.price_layout).setBackgroundResource(ColorUtils.getPriceLayoutBg());
        stopCheckBox.setTextColor(ColorUtils.getInputTextColor());
        amountInput.setTextColor(ColorUtils.getInputTextColor());
        priceInput.setTextColor(ColorUtils.getInputTextColor());
        stockNameInput.setHintTextColor(ColorUtils.getHintTextColor());
        stockNameInput.setTextColor(ColorUtils.getInputTextColor());

        leftDivider.setBackgroundResource(ColorUtils.getDividerBg());
        rightDivider.setBackgroundResource(ColorUtils.getDividerBg());

        findViewById(R.id.bbb).setBackgroundDrawable(getResources().getDrawable(ColorUtils.getInputBackgroundRes()));
        findViewById(R.id.aaa).setBackgroundDrawable(getResources().getDrawable(ColorUtils.getInputBackgroundRes()));

        ((TextView) findViewById(R.id.textView22)).setTextColor(ColorUtils.getHintTextColor());
        ((TextView) findViewById(R.id.tv_price_type)).setTextColor(ColorUtils.getHintTextColor());

        findViewById(R.id.editText1).setBackgroundDrawable(getResources().getDrawable(ColorUtils.getInputBackgroundRes()));
        ((TextView) findViewById(R.id.buy_price_label)).setTextColor(ColorUtils.getQuoteTextColor());
        ((TextView) findViewById(R.id.sell_price_label)).setTextColor(ColorUtils.getQuoteTextColor());
        ((TextView) findViewById(R.id.future_buy_price)).setTextColor(ColorUtils.getQuoteTextColor());
        ((TextView) findViewById(R.id.future_sell_price)).setTextColor(ColorUtils.getQuoteTextColor());

        if (linkClickCount % 2 != 0) {//价格联动
            priceLinkButton.setImageResource(ColorUtils.getPriceLinkOnIcon());
        } else {
            priceLinkButton.setImageResource(ColorUtils.getPriceLinkOffIcon());
        }

        buyButton.setBackgroundResource(ColorUtils.getLeftTabBg());
        sellButton.setBackgroundResource(ColorUtils.getRightTabBg());
        openButton.setBackgroundResource(ColorUtils.getLeftTabBg());
        closeButton.setBackgroundResource(ColorUtils.getMiddleTabBg());
        flatButton.setBackgroundResource(ColorUtils.getRightTabBg());
        stockNameInput.setDropDownBackgroundDrawable(getResources().getDrawable(ColorUtils.getDropDownBackgroundRes()));
        searchCodeView.setImageDrawable(getResources().getDrawable(ColorUtils.getSearchIconRes()));
        stopLossView.refreshSkin();

        if (stockKeyBoard != null) {
            stockKeyBoard.refreshSkin();
        }

    }


    /**
     * The stop-loss view shares this same keyboard.
     */
    public MySoftKeyBoard getMySoftKeyBoard() {
        return numberKeyBoard;
    }

    /**
     * Re-registers for auto-push only when there is a current contract to follow, since
     * getCodeInfos is empty otherwise.
     */
    public void resumeAutoPush() {
        CopyOnWriteArrayList<StockInfoNew> list = getCodeInfos();
        if (list != null && list.size() > 0) {
            AutoPushUtil.unregisterListener(this);
            AutoPushUtil.registerListener(this);
        }
    }


    /**
     * Applies a side and offset handed in through SchemeUtils: 买多 gives buy/open, 卖空 gives
     * sell/open, and 平仓 gives buy/close and also records the tag in codeKey. Blank or other values
     * change nothing. validateAndSubmit clears the stored direction, so it keeps applying until
     * the next order.
     */
    public void applySchemeDirection() {
        String direction = SchemeUtils.getInstance().getDirection();
        if (!Tool.isTrimEmpty(direction)) {
            switch (direction) {
                case "买多":
                    this.direction = "买入";
                    offsetType = "开仓";
                    buyButton.setSelected(true);
                    leftDivider.setVisibility(View.GONE);
                    rightDivider.setVisibility(View.VISIBLE);
                    sellButton.setSelected(false);
                    tradeButton.setBackgroundResource(ColorUtils.getBuyButtonBackgroundRes());
                    openButton.setSelected(true);
                    closeButton.setSelected(false);
                    flatButton.setSelected(false);
                    break;
                case "卖空":
                    this.direction = "卖出";
                    offsetType = "开仓";
                    buyButton.setSelected(false);
                    sellButton.setSelected(true);
                    leftDivider.setVisibility(View.GONE);
                    rightDivider.setVisibility(View.VISIBLE);
                    tradeButton.setBackgroundResource(ColorUtils.getSellButtonBackgroundRes());
                    openButton.setSelected(true);
                    closeButton.setSelected(false);
                    flatButton.setSelected(false);
                    break;
                case "平仓":
                    this.direction = "买入";
                    offsetType = "平仓";
                    codeKey = stockNameInput.getTag().toString();
                    buyButton.setSelected(true);
                    leftDivider.setVisibility(View.GONE);
                    rightDivider.setVisibility(View.GONE);
                    tradeButton.setBackgroundResource(ColorUtils.getBuyButtonBackgroundRes());
                    sellButton.setSelected(false);
                    openButton.setSelected(false);
                    closeButton.setSelected(true);
                    flatButton.setSelected(false);
                    break;
            }
        }
    }

    public void pauseAutoPush() {
        AutoPushUtil.unregisterListener(this);
    }

    /**
     * Sends a contract info query for the current contract, answered on networkHandler; it does
     * nothing without a current contract.
     */
    public void requestQuote() {
        if (currentStock == null) {
            return;
        }

        RequestAPI.queryContractInfo(currentStock.getCode(), networkHandler);
    }


    /**
     * 查询委托价格和最大可开手数
     */
    public void queryEntrustPrice() {
        // Builds one buy/open probe for the current contract, with the exchange, the futures
        // account for that exchange, the hedge type from the checkbox and, once a quote exists,
        // the typed price. Only when trade_style is on is it sent, as a buy request and then a
        // sell request, whose event ids let the 1003 case tell the replies apart. maxHands is
        // zeroed first, so the tips show 0 until a reply arrives.
        FutsEntrustPriceQuery packet = new FutsEntrustPriceQuery();

        // Without an exchange flag from the code table, or with an empty name box, there is
        // nothing to ask about.
        if (exchangeFlag == null) {
            return;
        }

        if (Tool.isTrimEmpty(stockNameInput.getText().toString())) {
            return;
        }

        packet.setExchangeType(exchangeFlag);
        Session session = null;
        String futuAccount = null;
        TradeInfoConfig config = HsConfiguration.getInstance().getTradeInfoConfig();
        if (config != null) {
            session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
            if (session != null) {
                futuAccount = session.getFuturesAccount(exchangeFlag, null);
            }
        }
        packet.setFuturesAccount(futuAccount);

        // codeKey is overwritten with the normalised tag, and later send paths read it too.
        codeKey = stockNameInput.getTag().toString();
        exchangeFlag = Tool.normalizeExchangeType(exchangeFlag);
        codeKey = Tool.normalizeContractCode(codeKey);
        CodeMessage codeMessage = Tool.getCodeMessage(codeKey);
        // Contract code: the code table's own contract code when found, otherwise the key in lower
        // case for F3, F6, F2 and F5 and upper case elsewhere. Example: key AB123 with no table
        // entry on F3 sends ab123.
        if (codeMessage != null) {
            packet.setContractCode(codeMessage.getContractCode());
        } else {
            if ("F3".equals(exchangeFlag) || "F6".equals(exchangeFlag) || "F2".equals(exchangeFlag) || "F5".equals(exchangeFlag)) {
                packet.setContractCode(codeKey.toLowerCase());
            } else {
                packet.setContractCode(codeKey.toUpperCase());
            }
        }

        packet.setEntrustBs("1");//买卖方向(1为买, 2为卖)
        packet.setFuturesDirection("1");//开平标志(1为开仓)
        if (stopCheckBox.isChecked()) {
            packet.setHedgeType("0");
        } else {
            packet.setHedgeType("1");
        }
        if (realtime != null) {
            packet.setFutuEntrustPrice(priceInput.getText().toString());
        }

        maxHands = 0;
        boolean autoPush = HsConfiguration.getInstance().getRuntimeConfig().getBoolean("trade_style");

        if (autoPush) {
            packet.setEntrustBs("1");//买卖方向(1为买, 2为卖)
            buyRequestId = RequestAPI.sendRequest(packet, networkHandler);

            packet.setEntrustBs("2");//买卖方向(1为买, 2为卖)
            sellRequestId = RequestAPI.sendRequest(packet, networkHandler);
        }
    }

    public TextView getStockInputView() {
        return stockNameInput;
    }

    // 从当前页面搜索过选择
    public void setStockInfo(String code, String stockName, String direction, String number, boolean defaultAmount) {
        // When the name box already shows a TAS name containing this code, only the pending flags
        // are set and the rest of the setup is skipped.
        if (stockNameInput.getText().toString().toUpperCase().contains("TAS")) {
            if (stockNameInput.getText().toString().toUpperCase().contains(code.toUpperCase())) {
                stockPending = true;
                keepStock = true;
                pendingQuery = true;
                positionMatched = true;
                return;
            }
        }

        // The current contract is dropped and found again from the next list reply, which setText
        // below starts through stockWatcher.
        currentStock = null;
        // The amount is written first, from a remembered value when one exists; see setAmountText.
        setAmountText(code, number, defaultAmount);
        if (!Tool.isTrimEmpty(code)) {
            String upperCode = code.toUpperCase();
            String name = stockName;
            // The position counts are zeroed so that, when no lookup runs below, the close caps
            // start at 0.
            this.direction = direction;
            enableAmount = 0;
            todayOpenAmount = 0;

            stockNameInput.setTag(upperCode);
            stockNameInput.setText(name);
            // The cursor is moved only when the box holds at least as many characters as the name.
            if (name.length() <= stockNameInput.getText().toString().length()) {
                stockNameInput.setSelection(name.length());
            }
            // Set after setText, because stockWatcher sets the threshold back to 1 while handling
            // that text.
            stockNameInput.setThreshold(10);
            keepStock = true;
            // A given side looks up the held row for that side, which fills the hand counts and
            // may set fromPosition.
            if (!Tool.isTrimEmpty(this.direction)) {
                loadPositionInfo(upperCode, this.direction);
            }
            // For a held contract the side is turned around to close it: a sell position is closed
            // by buying and a buy position by selling. Example: a 买入 row with 2 hands opened
            // today, listed on F3 in the code table, ends as 卖出 with 平今 selected.
            if (fromPosition) {
                if ("卖出".equals(this.direction)) {
                    this.direction = "买入";
                    offsetType = "平仓";
                    buyButton.setSelected(true);
                    sellButton.setSelected(false);
                    leftDivider.setVisibility(View.GONE);
                    rightDivider.setVisibility(View.GONE);
                    tradeButton.setBackgroundResource(ColorUtils.getBuyButtonBackgroundRes());
                    openButton.setSelected(false);
                    closeButton.setSelected(false);
                    flatButton.setSelected(false);
                } else if ("买入".equals(this.direction)) {
                    this.direction = "卖出";
                    offsetType = "平仓";
                    buyButton.setSelected(false);
                    leftDivider.setVisibility(View.GONE);
                    rightDivider.setVisibility(View.GONE);
                    sellButton.setSelected(true);
                    tradeButton.setBackgroundResource(ColorUtils.getSellButtonBackgroundRes());
                    openButton.setSelected(false);
                    closeButton.setSelected(false);
                    flatButton.setSelected(false);
                }

                // The offset is refined from the code table's exchange only when an entry exists;
                // otherwise offsetType stays 平仓.
                CodeMessage codeMessage = Tool.getCodeMessage(stockNameInput.getTag().toString());
                if (codeMessage != null) {
                    String exchangeType = codeMessage.getExchangeType();
                    if (exchangeType != null && (exchangeType.equals("F3") || exchangeType.equals("F5")) && todayOpenAmount > 0) {
                        offsetType = "平今";
                        openButton.setSelected(false);
                        leftDivider.setVisibility(View.VISIBLE);
                        rightDivider.setVisibility(View.GONE);
                        closeButton.setSelected(false);
                        flatButton.setSelected(true);
                    } else {
                        offsetType = "平仓";
                        leftDivider.setVisibility(View.GONE);
                        rightDivider.setVisibility(View.GONE);
                        openButton.setSelected(false);
                        closeButton.setSelected(true);
                        flatButton.setSelected(false);
                    }
                }
            } else {
                // Not from a position: the default is buy/open.
                this.direction = "买入";
                offsetType = "开仓";
                enableAmount = 0;

                leftDivider.setVisibility(View.GONE);
                rightDivider.setVisibility(View.VISIBLE);
                buyButton.setSelected(true);
                sellButton.setSelected(false);
                tradeButton.setBackgroundResource(ColorUtils.getBuyButtonBackgroundRes());
                openButton.setSelected(true);
                closeButton.setSelected(false);
                flatButton.setSelected(false);
            }
            // A direction handed in by scheme overrides the choice made above.
            applySchemeDirection();
            priceInput.setSelection(priceInput.getText().length());
            amountInput.setText(number);

            try {
                amountInput.setSelection(number.length());
            } catch (IndexOutOfBoundsException e) {
                HsLog.debug(e.getMessage());
            }

            // These flags mark the contract as applied, so the next matching list reply does not
            // apply it again and onCodeSearchResult keeps the amount.
            stockPending = true;
            keepStock = true;
            pendingQuery = true;
            positionMatched = true;

        }
    }

    private void unregisterReceiver2() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    /**
     * Undoes the pause set by destroy, so quote replies may start auto-push again.
     */
    public void resetPaused() {
        this.paused = false;
    }

    /**
     * Runs only while the view is visible. With a code-table entry it records the multiplier and
     * asks for margin on the table's contract code; without one it falls back to the current
     * contract's code, or shows a failure toast when there is no contract.
     */
    private void updatePriceByCode() {
        if (this.getVisibility() != View.VISIBLE) {
            return;
        }
        CodeMessage codeMessage = Tool.getCodeMessage(Tool.normalizeContractCode(stockNameInput.getTag().toString()));
        if (codeMessage != null) {
            contractRatio = codeMessage.getContractMultiplier() + "";
            queryCashDeposit(codeMessage.getContractCode());
        } else {
            if (currentStock != null) {
                queryCashDeposit(currentStock.getCode());
            } else {
                TradeTools.showToastText("合约查询失败");
            }
        }
    }


    /**
     * Unregisters the receiver, marks the view paused, drops queued messages and posted refreshes
     * on all three handlers and stops auto-push.
     */
    public void destroy() {
        unregisterReceiver2();

        paused = true;
        dataHandler.removeCallbacksAndMessages(null);
        networkHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        pauseAutoPush();
    }

    /**
     * Any failure, such as a host that is not an AbstractBaseActivity, is logged instead of
     * thrown.
     */
    private void dismissProgress() {
        try {
            ((AbstractBaseActivity) getContext()).dismissProgressDialog();
        } catch (Exception e) {
            HsLog.error(e);
        }
    }

    /**
     * Passes the quote to the listener and the stop-loss view at once, and posts the view refresh
     * to networkHandler so it runs later on that handler's thread; auto marks pushed updates.
     */
    private void updateRealtime(Realtime quote, boolean auto) {
        if (currentStock == null) {
            return;
        }

        listener.updateRealtime(quote);
        stopLossView.setRealtime(quote);
        networkHandler.post(() -> refreshPriceViews(quote, auto));
    }


    /**
     * Shows the best bid and ask at the contract's price digits. For a direct quote (autoPush
     * false) the price box gets the ask for a buy and the bid for any other side, or the newest
     * price when that level is 0; for pushed quotes the box follows only with linking on. It then
     * rebuilds the price labels and passes the price to the listener.
     */
    private void refreshPriceViews(Realtime realtime, boolean autoPush) {
        // Any missing part of the quote skips the whole refresh.
        if (currentStock == null || realtime == null || realtime.getCodeInfo() == null || realtime.getBuyItems() == null || realtime.getSellItems() == null) {
            return;
        }

        int scale = H5DataCenter.getInstance().getPricePrecision(realtime.getStockInfo().getStockTypeCode());
        buyPriceView.setText(Tool.formatDecimal(scale, ((Realtime.PriceVolumeItem) realtime.getBuyItems().get(0)).price + ""));
        sellPriceView.setText(Tool.formatDecimal(scale, ((Realtime.PriceVolumeItem) realtime.getSellItems().get(0)).price + ""));

        if (!autoPush) {
            if ("买入".equals(direction)) {
                if (((Realtime.PriceVolumeItem) realtime.getSellItems().get(0)).price != 0) {
                    priceInput.setText(Tool.formatDecimal(scale, ((Realtime.PriceVolumeItem) realtime.getSellItems().get(0)).price + ""));
                } else {
                    priceInput.setText(Tool.formatDecimal(scale, realtime.getNewPrice() + ""));
                }
            } else {
                if (((Realtime.PriceVolumeItem) realtime.getBuyItems().get(0)).price != 0) {
                    priceInput.setText(Tool.formatDecimal(scale, ((Realtime.PriceVolumeItem) realtime.getBuyItems().get(0)).price + ""));
                } else {
                    priceInput.setText(Tool.formatDecimal(scale, realtime.getNewPrice() + ""));
                }
            }
        }

        if ("--".equals(((Realtime.PriceVolumeItem) realtime.getBuyItems().get(0)).price)) {
            // In this builder the first four labels are bid, ask, upper limit and newest price.
            // The fifth is the ask plus one price step, formatted to the contract's decimal
            // digits.
            priceArray = new String[]{((Realtime.PriceVolumeItem) realtime.getBuyItems().get(0)).price + "",
                    ((Realtime.PriceVolumeItem) realtime.getSellItems().get(0)).price + "",
                    realtime.getUpLimitPrice() + "", realtime.getNewPrice() + "", 0 + ""};
        } else
            priceArray = new String[]{((Realtime.PriceVolumeItem) realtime.getBuyItems().get(0)).price + "",
                    ((Realtime.PriceVolumeItem) realtime.getSellItems().get(0)).price + "",
                    realtime.getUpLimitPrice() + "", realtime.getNewPrice() + "",
                    Tool.formatDecimal(scale, (((Realtime.PriceVolumeItem) realtime.getSellItems().get(0)).price + Double.valueOf(leastPriceStep)) + "")};

        // Example for the fifth label: an ask of 3500 and a price step of 1 give 3501, formatted
        // to the contract's digits.
        numberKeyBoard.setPriceLabels(priceArray);
        stopLossView.setEntrustPriceTypes(priceArray);
        //价格联动
        if (autoPush && linkClickCount % 2 == 1) {
            // Pushed quotes move the price only with linking on, using the formatted bid or ask
            // view, or the newest price when that level is 0 or the view shows --.
            if ("买入".equals(direction)) { // 买入
                if ((((Realtime.PriceVolumeItem) realtime.getSellItems().get(0)).price != 0) && (!sellPriceView.getText().toString().equals("--"))) {
                    priceInput.setText(sellPriceView.getText().toString()); // 卖一
                } else {
                    priceInput.setText(realtime.getNewPrice() + "");
                }
            } else if ("卖出".equals(direction)) { // 卖出
                if ((((Realtime.PriceVolumeItem) realtime.getBuyItems().get(0)).price != 0) && (!buyPriceView.getText().toString().equals("--"))) {
                    priceInput.setText(buyPriceView.getText().toString()); // 买一
                } else {
                    priceInput.setText(realtime.getNewPrice() + "");
                }
            }
        }
        listener.updateChicangContract(priceInput.getText().toString(), priceInput.getText().toString());
    }

    /**
     * Completes a selection: a name match in the box's adapter may replace currentStock. A
     * contract that is not a futures type is refused: prices are cleared, open is selected and the
     * contract dropped. A futures contract has exchangeFlag reset and its quote requested (reply
     * 3001); the amount is reset to the remembered or default 1 hand unless keepStock is set, in
     * which case only stockPending is cleared.
     */
    public void onCodeSearchResult() {
        if (stockNameInput.getAdapter() != null) {
            Stock tempStock = ((MyCodeSearchAdapter) stockNameInput.getAdapter()).getStockByName(stockNameInput.getText().toString());
            if (tempStock != null) {
                currentStock = tempStock;
            }
        }
        if (currentStock != null) {

            if (!Tool.isFuturesType(currentStock.getStockTypeCode())) {//判断是否是期货
                postClearPrices();
                offsetType = "开仓";
                openButton.setSelected(true);
                leftDivider.setVisibility(View.GONE);
                rightDivider.setVisibility(View.VISIBLE);
                closeButton.setSelected(false);
                flatButton.setSelected(false);
                currentStock = null;
                return;
            }
            exchangeFlag = null;
            H5DataCenter.getInstance().queryStockQuote(currentStock, dataHandler, null);
            if (!keepStock) {
                setAmountText(currentStock.getCode(), "1", false);
            } else {
                stockPending = false;
            }
        }
    }

    /**
     * Selects a contract from outside and picks the side from held positions. With no cached
     * position query, setStockInfo gets no side for type 0 and 买入 for other types. Otherwise the
     * first held row for the code decides: its entrust_bs, when it equals the buy or sell string
     * resource, becomes the side; with no row the side stays 买入. The amount passed is always 1.
     */
    public void setStockWithPosition(Stock stock, int type) {
        Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
        if (session == null || stock == null) {
            return;
        }
        // Positions are cached in the session under fund account plus account type.
        TradeQuery tradeQuery = session.getHoldQuery(session.getFundAccount() + session.getAccountType());
        if (tradeQuery == null) {
            if (type == 0) {
                setStockInfo(stock.getCode(), stock.getStockName(), "", "1", false);
            } else {
                setStockInfo(stock.getCode(), stock.getStockName(), "买入", "1", false);
            }
            return;
        }
        fromPosition = false;
        positionMatched = false;
        direction = "买入";

        entrustBsSet.clear();
        boolean isMatch = false;
        int position = 0;
        // Each matching row adds its side to entrustBsSet, but only the first sets position,
        // through positionMatched.
        for (int i = 0; i < tradeQuery.getRowCount(); i++) {
            tradeQuery.setIndex(i);
            if (stock.getCode().equalsIgnoreCase(tradeQuery.getInfoByParam("contract_code"))) {
                fromPosition = false;
                entrustBsSet.add(tradeQuery.getInfoByParam("entrust_bs"));
                if (!positionMatched) {
                    positionMatched = true;
                    position = i;
                }
                isMatch = true;
            }
        }

        if (isMatch) {
            tradeQuery.setIndex(position);
            String bs = tradeQuery.getInfoByParam("entrust_bs");
            String buy = getContext().getResources().getString(R.string.buy);
            String sell = getContext().getResources().getString(R.string.sell);

            if (bs.equals(buy)) {
                direction = buy;
            } else if (bs.equals(sell)) {
                direction = sell;
            }

            if (type == 0) {
                setStockInfo(stock.getCode(), stock.getStockName(), direction, "1", false);
            } else {
                setStockInfo(stock.getCode(), stock.getStockName(), direction, "1", false);
            }
        } else {
            setStockInfo(stock.getCode(), stock.getStockName(), direction, "1", false);
        }
        // The tips are refreshed with a zero price step and zero limit prices until a quote
        // arrives.
        numberKeyBoard.updateOrderTips("open", priceArray, 0, 0, 0, maxHands);
    }

    /**
     * Posts the clear to networkHandler, so it runs later on that handler's thread rather than
     * inside the caller.
     */
    public void postClearPrices() {
        networkHandler.post(() -> clearPriceViews());
    }

    /**
     * Blanks the price box and the best prices, resets the margin and max-hand tips to -- and
     * resets the stop-loss panel; priceArray and leastPriceStep are kept.
     */
    private void clearPriceViews() {
        priceInput.setText("");
        buyPriceView.setText(R.string.no_data);
        sellPriceView.setText(R.string.no_data);
        numberKeyBoard.setMaxPositionTips("--", "--");
        numberKeyBoard.setBailAmount("--");
        numberKeyBoard.updateOrderTips(null, priceArray, leastPriceStep, 0, 0, 0);
        stopLossView.resetOnStockChanged();
    }

    public void postReset() {
        networkHandler.post(() -> resetView());
    }

    /**
     * Returns the panel to its start state: no contract (empty tag and name), no prices, buy and
     * open selected, stop loss cleared. Emptying the name text also runs stockWatcher's empty-text
     * path.
     */
    private void resetView() {
        priceInput.setText("");
        stockNameInput.setText("");
        stockNameInput.setTag("");
        buyPriceView.setText(R.string.no_data);
        sellPriceView.setText(R.string.no_data);
        buyButton.setSelected(true);
        sellButton.setSelected(false);
        openButton.setSelected(true);
        closeButton.setSelected(false);
        flatButton.setSelected(false);
        numberKeyBoard.updateOrderTips(null, priceArray, leastPriceStep, 0, 0, 0);
        stopLossView.reset();
    }

    /**
     * Most paths call the listener without a null check, so it must be set before the view is
     * used.
     */
    public void setFutureTradeMiddleListener(FutureTradeMiddleListener t) {
        listener = t;
    }

    /**
     * Applies a contract chosen elsewhere. The tag and the upper-cased name are set, and the text
     * change starts a list query through stockWatcher; stockSetByInput makes that reply apply the
     * contract again, and setStockWithPosition picks the side. A stock with no code or no name is
     * ignored.
     */
    public void setStockNameInput(Stock stock) {
        if (stock == null || TextUtils.isEmpty(stock.getCode()) || stock.getStockName() == null) {
            return;
        }

        currentStock = stock;
        stockSetByInput = true;
        stockNameInput.setTag(stock.getCode().toUpperCase());
        stockNameInput.setText(stock.getStockName().toUpperCase());
        pendingQuery = true;
        // direction is cleared here and set again by setStockWithPosition.
        direction = "";

        setStockWithPosition(stock, 1);
        numberKeyBoard.closeAndReset();
        keepStock = false;
        listener.onStockChanged();
    }

    /**
     * Auto-push callback: only a quote for the current contract, with codes compared
     * case-insensitively, updates the contract's fields and realtime, refreshes the views as a
     * pushed update and reapplies the code-table data for the tag. Unlike a 3001 reply it sends no
     * margin or max-hand query.
     */
    @Override
    public void receiveAuto(Realtime realtime) {
        if (realtime == null) return;
        if (currentStock == null) {
            return;
        }
        if (currentStock.getCode().toUpperCase().equals(realtime.getCodeInfo().getCode().toUpperCase())) {

            currentStock.setStockName(realtime.getStockInfo().getStockName());
            currentStock.getmCodeInfoNew().setStockName(realtime.getStockInfo().getStockName());
            currentStock.setNewPrice(realtime.getNewPrice());
            currentStock.setPrevClosePrice(realtime.getPrevClosePrice());
            currentStock.setPrevSettlementPrice(realtime.getPrevSettlementPrice());
            currentStock.setChiCang(realtime.getChiCang());
            currentStock.setRiZeng(realtime.getRiZeng() + "");
            currentStock.setAmount(realtime.getTotalVolume() + "");
            this.realtime = realtime;
            updateRealtime(realtime, true);
            applyCodeMessageByCode(stockNameInput.getTag().toString().toUpperCase());
        }
    }

    /**
     * Lists the codes auto-push should follow: the current contract's code info, or nothing.
     */
    @Override
    public CopyOnWriteArrayList<StockInfoNew> getCodeInfos() {
        CopyOnWriteArrayList<StockInfoNew> stockInfoNews = new CopyOnWriteArrayList<>();
        if (currentStock != null) {
            stockInfoNews.add(currentStock.getmCodeInfoNew());
        }
        return stockInfoNews;
    }

    /**
     * Restores the current contract from the bundle's stock_key entry; the name box and the quote
     * are not touched.
     */
    public void setData(Bundle bundle) {
        if (bundle != null) {
            currentStock = (Stock) bundle.get("stock_key");
        }
    }

    /**
     * Takes the exchange, contract code and price step from a contract info reply stored in
     * codeMessageMap. A null entry clears codeKey, which the submit paths treat as an unknown
     * contract. It rebuilds priceArray with the down limit as the fourth label but does not pass
     * it to the keyboard.
     */
    private void applyCodeMessage(CodeMessage msg) {
        if (msg == null) {
            codeKey = null;
            return;
        }
        exchangeFlag = msg.getExchangeType();
        codeKey = msg.getContractCode();
        priceLoaded = true;
        if (currentStock == null) {
            return;
        }
        int scale = H5DataCenter.getInstance().getPricePrecision(currentStock.getStockTypeCode());
        leastPriceStep = msg.getMinPriceStep();
        // The step is rounded to the contract's price digits through text; for example 0.2 at one
        // decimal stays 0.2.
        leastPriceStep = Float.parseFloat(Tool.formatDecimal(scale, leastPriceStep + ""));
        if (realtime != null) {
            if (realtime.getBuyItems() != null) {
                priceArray = null;
                if ("--".equals("" + ((Realtime.PriceVolumeItem) realtime.getBuyItems().get(0)).price)) {
                    priceArray = new String[]{"" + ((Realtime.PriceVolumeItem) realtime.getBuyItems().get(0)).price,
                            "" + ((Realtime.PriceVolumeItem) realtime.getSellItems().get(0)).price,
                            realtime.getUpLimitPrice() + "",
                            "" + realtime.getDownLimitPrice(), "0"
                    };
                } else
                    priceArray = new String[]{"" + ((Realtime.PriceVolumeItem) realtime.getBuyItems().get(0)).price,
                            "" + ((Realtime.PriceVolumeItem) realtime.getSellItems().get(0)).price,
                            realtime.getUpLimitPrice() + "",
                            "" + realtime.getDownLimitPrice(),
                            Tool.formatDecimal(scale, (((Realtime.PriceVolumeItem) realtime.getSellItems().get(0)).price + Double.valueOf(leastPriceStep)) + "")};
            }
        }
    }

    /**
     * Works like applyCodeMessage but looks the code up in the code table, uses the newest price
     * as the fourth label, and passes the step and labels on to the stop-loss view and to the
     * keyboard tips with the limit prices and maxHands. An unknown code clears codeKey and leaves
     * exchangeFlag as it was.
     */
    public void applyCodeMessageByCode(String StockCode) {
        CodeMessage msg = Tool.getCodeMessage(StockCode);
        if (msg == null) {
            codeKey = null;
            return;
        }
        exchangeFlag = msg.getExchangeType();
        codeKey = msg.getContractCode();

        if (currentStock == null) {
            return;
        }
        int scale = H5DataCenter.getInstance().getPricePrecision(currentStock.getStockTypeCode());
        priceLoaded = true;
        leastPriceStep = msg.getMinPriceStep();
        leastPriceStep = Float.parseFloat(Tool.formatDecimal(scale, leastPriceStep + ""));

        stopLossView.setLeastPriceStep(leastPriceStep);
        if (realtime != null) {

            // The labels are rebuilt only when the quote has at least one bid level.
            if (realtime.getBuyItems() != null && realtime.getBuyItems().size() > 0) {
                priceArray = null;
                if ("--".equals("" + ((Realtime.PriceVolumeItem) realtime.getBuyItems().get(0)).price)) {
                    priceArray = new String[]{"" + ((Realtime.PriceVolumeItem) realtime.getBuyItems().get(0)).price,
                            "" + ((Realtime.PriceVolumeItem) realtime.getSellItems().get(0)).price,
                            realtime.getUpLimitPrice() + "",
                            "" + realtime.getNewPrice(), "0"
                    };
                } else
                    priceArray = new String[]{"" + ((Realtime.PriceVolumeItem) realtime.getBuyItems().get(0)).price,
                            "" + ((Realtime.PriceVolumeItem) realtime.getSellItems().get(0)).price,
                            realtime.getUpLimitPrice() + "",
                            "" + realtime.getNewPrice(),
                            Tool.formatDecimal(scale, (((Realtime.PriceVolumeItem) realtime.getSellItems().get(0)).price + leastPriceStep) + "")};
                stopLossView.setLeastPriceStep(leastPriceStep);
                numberKeyBoard.updateOrderTips("open", priceArray, leastPriceStep, realtime.getUpLimitPrice(), realtime.getDownLimitPrice(), maxHands);//开多开空
            }
        }
    }

    /**
     * First step of placing an order: clears the scheme direction so it no longer overrides the
     * side, then checks the tag, the price and the amount. A close order larger than the positions
     * allow opens a dialog whose confirm button sends the capped amount; otherwise submitEntrust
     * gets the typed amount.
     */
    private void validateAndSubmit(String direction, String openOrClose) {
        SchemeUtils.getInstance().setFromScheme(false);
        SchemeUtils.getInstance().setDirection("");
        listener.refreshWithdraw();
        if (stockNameInput.getTag() == null) {
            TradeTools.showToastRes(R.string.codeisforbidden);
            return;
        }
        final String code = Tool.normalizeContractCode(stockNameInput.getTag().toString());
        if (TextUtils.isEmpty(code)) {
            TradeTools.showToastRes(R.string.codeisforbidden);
            return;
        }

        if (priceLoaded) {
            if (TextUtils.isEmpty(code)) {
                TradeTools.showToastRes(R.string.codebackisnull);
                RequestAPI.queryContractInfo(currentStock.getCode(), networkHandler);
                priceLoaded = false;
                return;
            }
        } else {
            if (TextUtils.isEmpty(code)) {
                TradeTools.showToastRes(R.string.codeisforbidden);
                return;
            }
        }

        // The price must be present, parse as a number and pass Tool.isInvalidPrice; each failure
        // shows the same price toast.
        String price = priceInput.getText().toString();
        if (TextUtils.isEmpty(price)) {
            TradeTools.showToastRes(R.string.priceisnull);
            return;
        }
        try {
            Double.parseDouble(price);
        } catch (NumberFormatException ex) {
            TradeTools.showToastRes(R.string.priceisnull);
            return;
        }

        if (Tool.isInvalidPrice(price)) {
            TradeTools.showToastRes(R.string.priceisnull);
            return;
        }

        String[] amount = new String[]{amountInput.getText().toString()};

        if (TextUtils.isEmpty(amount[0])) {
            TradeTools.showToastRes(R.string.amountisnull);
        } else {
            try {
                // Without an exchange flag the code table is consulted now, since the close rules
                // below depend on it.
                if (exchangeFlag == null || "".equals(exchangeFlag)) {
                    applyCodeMessageByCode(code);
                }
                exchangeFlag = Tool.normalizeExchangeType(exchangeFlag);
                int tempAmount = Integer.parseInt(amount[0]);
                // The opposite side's held row is loaded, because buying closes a sell position
                // and selling closes a buy; loadPositionInfo may overwrite direction with the
                // row's side, so the chosen side is set back afterwards.
                if ("买入".equals(direction) && codeKey != null) {
                    loadPositionInfo(code, "卖出");
                    this.direction = "买入";
                } else if ("卖出".equals(direction) && codeKey != null) {
                    loadPositionInfo(code, "买入");
                    this.direction = "卖出";
                }
                if (tempAmount == 0) {
                    TradeTools.showToastRes(R.string.amountiszero);
                } else {
                    if ("平仓".equals(openOrClose)) {
                        // On F3/F5 a plain close may use only old positions. Example: enableAmount
                        // 5, todayOpenAmount 3 and 4 hands asked gives 4 > 2, so the dialog offers
                        // 2 and confirm sends 2; with 0 old hands confirm sends nothing.
                        if (tempAmount > enableAmount - todayOpenAmount && ("F3".equals(exchangeFlag) || "F5".equals(exchangeFlag))) {
                            if (enableAmount - todayOpenAmount <= 0) {
                                FutureTradeDialog.getInstance().createDialog(getContext(),
                                        18,
                                        "现有0手老仓可用，无法继续发送委托。");
                            } else {
                                FutureTradeDialog.getInstance().createDialog(getContext(),
                                        18,
                                        "手机显示目前仅有" + (enableAmount - todayOpenAmount) + "手老仓可用,是否按照实际手数发委托?");
                            }
                            amount[0] = (enableAmount - todayOpenAmount) + "";
                            final String finalCode = code;
                            final String finalDirection = direction;
                            final String finalOpenOrClose = openOrClose;
                            final String finalAmount = amount[0];
                            FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener((view) -> {
                                FutureTradeDialog.getInstance().dismiss();
                                if (enableAmount - todayOpenAmount > 0) {
                                    submitEntrust(finalAmount, finalCode, finalDirection, finalOpenOrClose);
                                }
                            });
                            FutureTradeDialog.getInstance().show();
                        } else if (tempAmount > enableAmount && !"F3".equals(exchangeFlag) && !"F5".equals(exchangeFlag)) {
                            if (enableAmount == 0) {
                                FutureTradeDialog.getInstance().createDialog(getContext(),
                                        18,
                                        "现有0手持仓可用，无法继续发送委托。");
                            } else {
                                FutureTradeDialog.getInstance().createDialog(getContext(),
                                        18,
                                        "手机显示目前仅有" + enableAmount + "手持仓可用,是否按照实际手数发委托?");
                            }
                            final String amount1 = enableAmount + "";
                            final String code1 = code;
                            final String direction1 = direction;
                            final String openOrClose1 = openOrClose;
                            FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener((view) -> {
                                FutureTradeDialog.getInstance().dismiss();
                                if (enableAmount != 0) {
                                    submitEntrust(amount1, code1, direction1, openOrClose1);
                                }
                            });
                            FutureTradeDialog.getInstance().show();
                        } else {
                            submitEntrust(tempAmount + "", code, direction, openOrClose);
                        }
                    } else if (("F3".equals(exchangeFlag) || "F5".equals(exchangeFlag)) && "平今".equals(openOrClose) && tempAmount > todayOpenAmount) {
                        if (todayOpenAmount == 0) {
                            FutureTradeDialog.getInstance().createDialog(getContext(), 18,
                                    "现有0手今仓可用，无法继续发送委托。");
                        } else {
                            FutureTradeDialog.getInstance().createDialog(getContext(), 18,
                                    "手机显示目前仅有" + todayOpenAmount + "手今仓可用,是否按照实际手数发委托?");
                        }
                        FutureTradeDialog.getInstance().show();
                        FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FutureTradeDialog.getInstance().dismiss();
                                if (todayOpenAmount != 0) {
                                    submitEntrust(todayOpenAmount + "", code, direction, openOrClose);
                                }
                            }
                        });
                    } else {
                        submitEntrust(amount[0], code, direction, openOrClose);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                TradeTools.showToastRes(R.string.amountiserror);
            }
        }
    }


    /**
     * Finds the held row for a contract, hedge type and side in the session's cached position
     * query and copies its available and today-open hands. The code loses any TAS and is
     * normalised before comparing. A match also sets direction to the row's side and fromPosition
     * to true; no match zeroes both counts. Without a session or a cached query nothing changes.
     */
    private void loadPositionInfo(String contractCode, String entrustBs) {
        contractCode = Tool.normalizeContractCode(contractCode.contains("TAS") ? contractCode.replace("TAS", "") : contractCode);
        Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
        if (session == null) {
            return;
        }
        TradeQuery response = session.getHoldQuery(session.getFundAccount() + session.getAccountType());
        if (response != null) {
            // The checkbox maps to hedge type 0 when checked and 1 otherwise, the same mapping the
            // order packet uses.
            String hedgeType = stopCheckBox.isChecked() ? "0" : "1";
            boolean isPositionEntrustBsExit = false;
            for (int i = 0; i < response.getRowCount(); i++) {
                response.setIndex(i);
                // 判断合约代码是否相同
                String rowContractCode = response.getInfoByParam("contract_code");
                String rowCode = Tool.normalizeContractCode(rowContractCode);
                // 判断买卖方向是否相同
                String rowEntrustBs = response.getInfoByParam("entrust_bs");
                // 查询投保类型
                String rowHedgeType = response.getInfoByParam("hedge_type");
                // entrustBs is compared exactly, so callers must pass the same text the row stores
                // in entrust_bs.
                if (contractCode.equalsIgnoreCase(rowCode) && hedgeType.equalsIgnoreCase(rowHedgeType) && rowEntrustBs.equals(entrustBs)) {
                    isPositionEntrustBsExit = true;
                    direction = rowEntrustBs;
                    fromPosition = true;
                    try {
                        todayOpenAmount = Integer.parseInt(response.getInfoByParam("today_open_amount"));
                    } catch (Exception e) {
                        todayOpenAmount = 0;
                    }

                    try {
                        enableAmount = Integer.parseInt(response.getInfoByParam("enable_amount"));
                    } catch (Exception e) {
                        enableAmount = 0;
                    }
                    break;
                }
            }
            if (!isPositionEntrustBsExit) {
                todayOpenAmount = 0;
                enableAmount = 0;
            }
            holdAmount = enableAmount;
        }
    }

    /**
     * 查询维持保证金
     */
    public void queryCashDeposit(String code) {
        // Sends a margin query of type 0 for a contract; the reply is read as a
        // FutsCashDepositQueryPacket in the 1544 case. Counter type 1 also sends the trade date
        // and blank seat and product type, types 2 to 4 send only the code, and any other type
        // sends the packet without a code. A blank counter type sends nothing.
        FutsCashDepositQueryPacket packet = new FutsCashDepositQueryPacket();
        packet.setQueryType("0");
        if (Tool.isTrimEmpty(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType())) {
            return;
        }
        String today = HsConfiguration.getInstance().getTradeInfoConfig().getTradeDate();
        switch (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType()) {
            case "1":
                packet.setContractCode(code);
                packet.setInfoByParam("init_date", today);
                packet.setInfoByParam("seat_no", "");
                packet.setInfoByParam("futu_product_type", "");
                break;
            case "2":
                packet.setContractCode(code);
                break;
            case "3":
                packet.setContractCode(code);
                break;
            case "4":
                packet.setContractCode(code);
                break;
            default:
                break;
        }

        RequestAPI.sendRequest(packet, networkHandler);
    }


    /**
     * Second step: checks the price again, resolves the exchange and contract code, and keeps
     * close-today to F3/F5. With is_need_stop_loss_trade on it then applies the stop-loss rules
     * for arbitrage codes, options, opening orders and closing orders; otherwise it goes straight
     * to doSubmitEntrust.
     */
    private void submitEntrust(String amount, String code, String direction, String openOrClose) {
        String price = priceInput.getText().toString();
        if (TextUtils.isEmpty(price)) {
            TradeTools.showToastRes(R.string.priceisnull);
            return;
        }
        try {
            Double.parseDouble(price);
        } catch (NumberFormatException ex) {
            TradeTools.showToastRes(R.string.priceisnull);
            return;
        }

        if (Tool.isInvalidPrice(price)) {
            TradeTools.showToastRes(R.string.priceisnull);
            return;
        }

        if (exchangeFlag == null || "".equals(exchangeFlag)) {
            applyCodeMessageByCode(stockNameInput.getTag().toString());
        }
        // 码表中找不到时使用查询到的合约信息
        if (codeKey == null) {
            // A contract found in neither source logs an event, asks the code-table config to
            // refresh and stops the order.
            applyCodeMessage(codeMessageMap.get(stockNameInput.getTag().toString()));
            if (TextUtils.isEmpty(codeKey)) {
                UserLogUtils.getInstance().logEvent(String.format("码表中合约%s不存在", stockNameInput.getTag().toString()));
                HsToast.makeText(context, "合约不存在，尝试重新下载码表，请稍后重试", HsToast.LENGTH_SHORT).show();
                HsConfiguration.getInstance().getCodeFileConfig().refresh();
                return;
            }
        }


        // 交易所标志
        if (Tool.isTrimEmpty(exchangeFlag)) {
            TradeTools.showToastText("交易所标志异常");
            return;
        }
        // 只有上海的交易所有平今
        if (!"F3".equals(exchangeFlag) && !"F5".equals(exchangeFlag) && "平今".equals(openOrClose)) {
            TradeTools.showToastText("平今选项只限于上海交易所");
            return;
        }

        boolean drawLineTrade = HsConfiguration.getInstance().getParamConfig().getBoolean("is_need_stop_loss_trade");
        boolean finalStopSwitch = HsConfiguration.getInstance().getRuntimeConfig().getBoolean("is_click_stoploss_tips");

        if (drawLineTrade) {
            // 套利校验
            if ((!Tool.isTrimEmpty(stopLossView.getTriggerPrice()) || !"对手价".equals(stopLossView.getEntrustPrice()))
                    && code != null && code.contains("&")) {
                //套利交易
                TradeTools.showToastText("暂不支持套利交易");
                return;
            }

            // For options, any stop-loss input brings up a dialog. Only onCancel sends the
            // order, and it sends it without a stop loss.
            if (Tool.isOption(currentStock.getStockTypeCode())) {
                if (!Tool.isTrimEmpty(stopLossView.getTriggerPrice()) || !"对手价".equals(stopLossView.getEntrustPrice())) {
                    TipsDialog.getInstance().initDialog(HsActivityManager.getInstance().getCurrentActivity());
                    TipsDialog.getInstance().setButtonText("确定");
                    TipsDialog.getInstance().setMessage("              期权暂不支持开仓止损设置          ");
                    TipsDialog.getInstance().showTipsContent();
                    TipsDialog.getInstance().show();
                    TipsDialog.getInstance().setStopLossListener(new StopLossListener() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onCancel() {
                            stopLossTrigger = false;
                            doSubmitEntrust(code, direction, openOrClose, amount);
                        }
                    });
                } else {
                    stopLossTrigger = false;
                    doSubmitEntrust(code, direction, openOrClose, amount);
                }
                return;
            }

            // Opening orders only; closing orders with stop-loss input take the else branch below.
            if (!"平仓".equals(openOrClose) && !"平今".equals(openOrClose)) {
                // With is_click_stoploss_tips on and no stop loss entered, the user is asked
                // first. The confirm button opens the stop-loss panel and sends nothing; the
                // cancel button sends without a stop loss.
                if (finalStopSwitch && Tool.isTrimEmpty(stopLossView.getTriggerPrice()) && "对手价".equals(stopLossView.getEntrustPrice())) {
                    TipsDialog.getInstance().initDialog(HsActivityManager.getInstance().getCurrentActivity());
                    TipsDialog.getInstance().setMessage(HsActivityManager.getInstance().getCurrentActivity().getResources().getString(R.string.stop_loss_tips1));
                    TipsDialog.getInstance().setButtonText("立即设置");
                    TipsDialog.getInstance().showTitleLayout();

                    TipsDialog.getInstance().setStopLossListener(new StopLossListener() {
                        @Override
                        public void onConfirm() {
                            stopLossTrigger = true;
                            stopLossView.expandEditMode();
                        }

                        @Override
                        public void onCancel() {
                            stopLossTrigger = false;
                            doSubmitEntrust(code, direction, openOrClose, amount);
                        }
                    });
                    TipsDialog.getInstance().show();
                } else if (Tool.isTrimEmpty(stopLossView.getTriggerPrice())) {
                    stopLossTrigger = false;
                    doSubmitEntrust(code, direction, openOrClose, amount);
                } else {
                    // The trigger must be a number other than 0; the stop-loss price may be a
                    // number other than 0 or a label containing 价.
                    if (!Tool.isNumber(stopLossView.getTriggerPrice())) {
                        TradeTools.showToastText("触发价不符合规则");
                        return;
                    }
                    if (Double.parseDouble(stopLossView.getTriggerPrice()) == 0) {
                        TradeTools.showToastText("触发价必须大于0");
                        return;
                    }
                    if (!Tool.isNumber(stopLossView.getStopLossPrice()) && !stopLossView.getStopLossPrice().contains("价")) {
                        TradeTools.showToastText("委托价不符合规则");
                        return;
                    }
                    if (Tool.isNumber(stopLossView.getStopLossPrice())) {
                        if (Double.parseDouble(stopLossView.getStopLossPrice()) == 0) {
                            TradeTools.showToastText("委托价必须大于0");
                            return;
                        }
                    }
                    if (checkTriggerPrice(direction)) {
                        stopLossTrigger = true;
                        doSubmitEntrust(code, direction, openOrClose, amount);
                    }
                }
            } else {
                // A closing order with any stop-loss input asks first; only the continue button
                // sends it, without a stop loss, and the dialog does not close itself.
                if (!Tool.isTrimEmpty(stopLossView.getTriggerPrice()) || !"对手价".equals(stopLossView.getEntrustPrice())) {
                    TipsDialog.getInstance().initDialog(getContext());
                    TipsDialog.getInstance().setMessage(getContext().getResources().getString(R.string.stop_loss_not_pc));
                    TipsDialog.getInstance().setButtonText("继续");
                    TipsDialog.getInstance().setCancelText("取消");
                    TipsDialog.getInstance().setAutoDismiss(false);
                    TipsDialog.getInstance().setStopLossListener(new StopLossListener() {
                        @Override
                        public void onConfirm() {
                            stopLossTrigger = false;
                            doSubmitEntrust(code, direction, openOrClose, amount);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    TipsDialog.getInstance().showTitleLayout();
                    TipsDialog.getInstance().show();
                    return;
                }
                stopLossTrigger = false;
                doSubmitEntrust(code, direction, openOrClose, amount);
            }
        } else {
            // With the stop-loss feature off the order goes straight on.
            doSubmitEntrust(code, direction, openOrClose, amount);
        }
    }

    /**
     * Checks the stop-loss trigger against the newest price and the entrust price. A buy needs
     * trigger < newest and trigger < entrust price; a sell needs trigger > newest and trigger >
     * entrust price; any other side fails the first check. Example: a buy at 3490 with newest 3500
     * and trigger 3480 passes, while trigger 3495 fails the second check. Each failure shows its
     * tips dialog and returns false.
     */
    private boolean checkTriggerPrice(String direction) {
        double sub = Double.parseDouble(stopLossView.getTriggerPrice()) - realtime.getNewPrice();
        //现价 > 触发价（买入）
        boolean buy = "买入".equals(direction) && sub < 0;
        //现价 < 触发价（卖出）
        boolean sell = "卖出".equals(direction) && sub > 0;
        if (!buy && !sell) {
            TipsDialog.getInstance().initDialog(HsActivityManager.getInstance().getCurrentActivity());
            TipsDialog.getInstance().setButtonText("确定");
            TipsDialog.getInstance().setMessage(getContext().getResources().getString(R.string.trigger_price_tips));
            TipsDialog.getInstance().showTipsContent();
            TipsDialog.getInstance().show();
            return false;
        }

        //触发价 >= 委托价（买入）
        boolean buy2 = "买入".equals(direction) &&
                Double.parseDouble(stopLossView.getTriggerPrice()) >= Double.parseDouble(priceInput.getText().toString());
        //触发价 <= 委托价（卖出）
        boolean sell2 = "卖出".equals(direction) &&
                Double.parseDouble(stopLossView.getTriggerPrice()) <= Double.parseDouble(priceInput.getText().toString());
        if (buy2 || sell2) {
            TipsDialog.getInstance().initDialog(HsActivityManager.getInstance().getCurrentActivity());
            TipsDialog.getInstance().setButtonText("确定");
            TipsDialog.getInstance().setMessage(getContext().getResources().getString(R.string.trigger_price_tips2));
            TipsDialog.getInstance().showTipsContent();
            TipsDialog.getInstance().show();
            return false;
        }
        return true;
    }


    /**
     * Final step: builds the entrust packet and sends it, after the user confirms when
     * trade_confirm is on. Besides the packet it fills the confirm dialog's text map, hands
     * stop-loss values to the stop-loss view and, for closing orders, records the closed side in
     * the session's close map. The reply comes back as 1004.
     */
    private void doSubmitEntrust(String code, String direction, String openOrClose, String amount) {
        // Arbitrage codes contain &; they are refused unless is_enable_arbitrage is on.
        if (code != null && code.contains("&")) {
            if (!HsConfiguration.getInstance().getParamConfig().getBoolean("is_enable_arbitrage")) {
                //套利交易
                TradeTools.showToastText("暂不支持套利交易");
                return;
            }
        }
        String price = priceInput.getText().toString();
        if (TextUtils.isEmpty(price)) {
            TradeTools.showToastRes(R.string.priceisnull);
            return;
        }
        try {
            Double.parseDouble(price);
        } catch (NumberFormatException ex) {
            TradeTools.showToastRes(R.string.priceisnull);
            return;
        }

        if (Tool.isInvalidPrice(price)) {
            TradeTools.showToastRes(R.string.priceisnull);
            return;
        }

        final FutsEntrustConfirmPacket packet = new FutsEntrustConfirmPacket();
        packet.setInfoByParam("opposite_flag", "0");
        if (exchangeFlag == null || "".equals(exchangeFlag)) {
            applyCodeMessageByCode(stockNameInput.getTag().toString());
        }
        // 码表中找不到时使用查询到的合约信息
        if (codeKey == null) {
            applyCodeMessage(codeMessageMap.get(stockNameInput.getTag().toString()));
            if (TextUtils.isEmpty(codeKey)) {
                UserLogUtils.getInstance().logEvent(String.format("码表中合约%s不存在", stockNameInput.getTag().toString()));
                HsToast.makeText(context, "合约不存在，尝试重新下载码表，请稍后重试", HsToast.LENGTH_SHORT).show();
                HsConfiguration.getInstance().getCodeFileConfig().refresh();
                return;
            }
        }

        // 交易所标志
        if (Tool.isTrimEmpty(exchangeFlag)) {
            TradeTools.showToastText("交易所标志异常");
            return;
        }
        // 只有上海的交易所有平今
        if (!"F3".equals(exchangeFlag) && !"F5".equals(exchangeFlag) && "平今".equals(openOrClose)) {
            TradeTools.showToastText("平今选项只限于上海交易所");
            return;
        }
        // codeKey is reset to the normalised tag, replacing any value found above, and is used for
        // the contract code and the close map.
        codeKey = stockNameInput.getTag().toString();
        codeKey = Tool.normalizeContractCode(codeKey);

        if (codeKey.contains("&")) {
            if (!HsConfiguration.getInstance().getParamConfig().getBoolean("is_enable_arbitrage")) {
                //套利交易
                TradeTools.showToastText("暂不支持套利交易");
                return;
            }
        }
        CodeMessage codeMessage = Tool.getCodeMessage(codeKey);
        if (codeMessage != null) {
            packet.setContractCode(codeMessage.getContractCode());
        } else {
            if ("F3".equals(exchangeFlag) || "F6".equals(exchangeFlag) || "F2".equals(exchangeFlag) || "F5".equals(exchangeFlag)) {
                packet.setContractCode(codeKey.toLowerCase());
            } else {
                packet.setContractCode(codeKey.toUpperCase());
            }
        }
        //买卖方向转换
        packet.setEntrustBs(toEntrustBs(direction));
        // toOffsetFlag maps 开仓 to 1 and 平仓 to 2; 平今 matches neither and yields 1 here, and is
        // replaced with 4 further down.
        packet.setFuturesDirection(toOffsetFlag(openOrClose));
        if (stopCheckBox.isChecked()) {
            packet.setHedgeType("0");       //投保标志
        } else {
            packet.setHedgeType("1");       //投保标志
        }
        //委托数量
        packet.setEntrustAmount(amount);
        //委托价格
        packet.setFutuEntrustPrice(price);

        packet.setExchangeType(exchangeFlag); //交易所

        String futuAccount = null;
        if (HsConfiguration.getInstance().getTradeInfoConfig() != null) {
            Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
            if (session != null) {
                futuAccount = session.getFuturesAccount(exchangeFlag, packet.getInfoByParam("hedge_type"));
            }
        }
        packet.setFuturesAccount(futuAccount);

        // A seat number is set only when the session lists exactly one seat for the exchange.
        List<Session.SeatModel> seatModels = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getSeatList(exchangeFlag);
        if (seatModels != null && seatModels.size() == 1) {
            packet.setSeatNo(seatModels.get(0).getSeatNo());
        }

        /* 弹框上的参数 */
        Map<String, String> map = new HashMap<>();
        // With no display name, the upper-cased code is shown in the dialog instead.
        if (Tool.isTrimEmpty(stockNameText)) {
            stockNameText = code.toUpperCase();
        }
        map.put("stockname", stockNameText);
        map.put("stockcode", Tool.normalizeContractCode(code));
        map.put("entrustPrice", price);
        map.put("amount", amount);
        map.put("buyorsell", direction);
        if ("平今".equals(openOrClose)) {
            map.put("openorclose", "平今仓");
        } else {
            map.put("openorclose", openOrClose);
        }
        if (stopCheckBox.isChecked()) {
            map.put("istbtj", "投机");
        } else {
            map.put("istbtj", "套保");
        }
        if ("平今".equals(openOrClose)) {
            packet.setFuturesDirection("4");
        }
        map.put("triggerprice", stopLossView.getTriggerPrice());
        map.put("stoplossprice", stopLossView.getStopLossPrice());
        map.put("tradedate", "当前交易日有效");


        // Values for the stop-loss view; bull_or_bear is 1 for a buy and 0 for a sell.
        HashMap<String, String> sendmap = new HashMap<>();
        sendmap.put("cost_price", price);
        sendmap.put("futu_entrust_price", price);
        sendmap.put("amount", amount);
        sendmap.put("entrust_amount", amount);
        sendmap.put("price", stopLossView.getTriggerPrice());
        sendmap.put("entrust_bs", packet.getInfoByParam("entrust_bs"));
        sendmap.put("futures_direction", packet.getInfoByParam("futures_direction"));
        if (packet.getInfoByParam("entrust_bs").equals("1")) {
            sendmap.put("bull_or_bear", "1");//多头
        } else if (packet.getInfoByParam("entrust_bs").equals("2")) {
            sendmap.put("bull_or_bear", "0");//空头
        }

        stopLossView.setStopLossmap(sendmap);
        DrawLineTradeUtils.setStock(currentStock);
        //平仓、平今时记录持仓方向
        if (packet.getInfoByParam("futures_direction").equals("2") || packet.getInfoByParam("futures_direction").equals("4")) {
            //持仓内容记录
            String positionLongShort = "1";//多头
            // A closing buy records 0 and a closing sell records 1. The map holds one entry per
            // upper-cased code and appends each side; for example a sell close and then a buy
            // close of the same code leave "10".
            if (packet.getInfoByParam("entrust_bs").equals("1")) {//买入
                positionLongShort = "0";
            } else if (packet.getInfoByParam("entrust_bs").equals("2")) {
                positionLongShort = "1";
            }

            HashMap<String, PingCangModel> pingCangModelHashMap = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getPingCangMap();
            if (pingCangModelHashMap.get(codeKey.toUpperCase()) == null) {
                pingCangModelHashMap.put(codeKey.toUpperCase(), new PingCangModel(codeKey.toUpperCase(), positionLongShort));
            } else {
                PingCangModel pingCangModel = pingCangModelHashMap.get(codeKey.toUpperCase());
                pingCangModel.setStopDirections(pingCangModel.getStopDirections() + positionLongShort);
                pingCangModelHashMap.put(codeKey.toUpperCase(), pingCangModel);
            }
        }

        // The order info is set before createDialog, which uses type 19 when a stop loss is
        // attached and 2 otherwise.
        FutureTradeDialog.getInstance().setOrderInfo(map);
        if (stopLossTrigger) {
            FutureTradeDialog.getInstance().createDialog(getContext(), 19, "");
        } else {
            FutureTradeDialog.getInstance().createDialog(getContext(), 2, "");
        }

        boolean needDia = HsConfiguration.getInstance().getRuntimeConfig().getBoolean("trade_confirm"); // 是否需要确认界面开关

        // With trade_confirm on the packet is sent only from the confirm button; otherwise any
        // dialog is closed and the packet sent at once.
        if (needDia) {
            FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    FutureTradeDialog.getInstance().dismiss();
                    RequestAPI.sendRequest(packet, networkHandler);
                }
            });
            FutureTradeDialog.getInstance().show();
        } else {
            if (FutureTradeDialog.getInstance() != null)
                FutureTradeDialog.getInstance().dismiss();
            RequestAPI.sendRequest(packet, networkHandler);
        }

    }

    /**
     * 买卖方向转换为委托买卖标志
     */
    public String toEntrustBs(String bs) {
        // Any text containing 买 maps to 1, other non-blank text to 2, and null or blank to 1; for
        // example 卖出 gives 2.
        if (bs != null && bs.trim().length() > 0) {
            if (bs.contains("买")) {
                return "1";
            }
            return "2";
        }

        return "1";
    }

    /**
     * 开平转换为开平标志
     */
    public String toOffsetFlag(String sign) {
        // 开仓 maps to 1 and text containing 平仓 to 2; anything else, including 平今, blank or null,
        // maps to 1.
        if (sign != null && sign.trim().length() > 0) {
            if (sign.contains("开仓")) {
                return "1";
            } else if (sign.contains("平仓")) {
                return "2";
            }
            return "1";
        }

        return "1";
    }

    /**
     * Reads the held row opposite to the last accepted order's side and puts that side back into
     * direction; lastDirection is then cleared, so this runs once per order. Both codeKey and
     * lastDirection must be set.
     */
    public void restoreDirection() {
        if (Tool.isTrimEmpty(codeKey) || Tool.isTrimEmpty(lastDirection)) {
            return;
        }
        if ("买入".equals(lastDirection)) {
            // As in validateAndSubmit, the opposite side is looked up because that is the position
            // the order would close.
            loadPositionInfo(codeKey, "卖出");
        } else if ("卖出".equals(lastDirection)) {
            loadPositionInfo(codeKey, "买入");
        }
        direction = lastDirection;

        lastDirection = "";
    }

    /**
     * Closes the number keyboard, the stop-loss keyboard and the stock keyboard, each only when it
     * is showing.
     */
    public void hideKeyBoards() {
        if (numberKeyBoard != null && numberKeyBoard.isKeyboardShowing()) {
            numberKeyBoard.closeAndReset();
        }
        if (stopLossView.getMySoftKeyBoard().isKeyboardShowing()) {
            stopLossView.getMySoftKeyBoard().closeAndReset();
        }

        if (stockKeyBoard != null && stockKeyBoard.isShowing()) {
            stockKeyBoard.dismiss();
        }
    }

    /**
     * Keeps a lone 0 out of the amount box: a box holding just 0 is cleared, while 10 or 20 stay.
     */
    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            if(s.toString().length()==1&&"0".equals(str)){
                s.clear();
            }
        }
    };

    /**
     * A remembered amount wins over the given amount unless amountTooBig is true. It is stored in shared
     * preferences under the code table's code followed by its code type.
     */
    private void setAmountText(String code, String amount, boolean amountTooBig) {
        // The lookup key is the upper-cased code; with no table entry or no saved value the given
        // amount is written.
        if (!amountTooBig) {
            CodeMessage codeMessage = HsConfiguration.getInstance().getCodeMessageMap().get(code.toUpperCase());
            if (codeMessage != null) {
                String savedAmount = ShPrefSetUtils.getInstance(context).getString(codeMessage.getCode() + codeMessage.getCodeType(), "");
                if (!TextUtils.isEmpty(savedAmount)) {
                    amountInput.setText(savedAmount);
                    return;
                }
            }
        }
        amountInput.setText(amount);
    }

    /**
     * Tells the listener each time the view becomes visible, so the listener must already be set.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            listener.onViewVisible();
        }
    }
}
