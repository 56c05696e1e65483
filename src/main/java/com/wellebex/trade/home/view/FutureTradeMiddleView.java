/*
 * Futures order-entry panel with three order buttons: buy-more, sell-short and close. Text typed
 * in the contract field starts a search through H5DataCenter. The matched quote fills the bid, ask
 * and latest views, and refreshPriceLabels turns the chosen price type and the held side into the
 * prices on the three buttons. A button tap runs submitClose for the input checks, submitOrder for
 * the stop-loss checks and placeOrder to build and send a FutsEntrustConfirmPacket, and
 * networkHandler routes the replies by function id. Fields such as stock, realtime,
 * entrustDirection, directionType, entrustProp and the button label texts are shared by all these
 * paths, so the labels must be current before an order reads them. destroy unregisters the
 * receiver, drops pending handler messages and stops quote pushes.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsCashDepositQueryPacket;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsContractBailQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsEntrustConfirmPacket;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsEntrustPriceQuery;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.hswidget.AutofitTextView;
import com.wellebex.business.hswidget.softkeyboard.MySoftKeyBoard;
import com.wellebex.business.hswidget.softkeyboard.MyStockSoftkeyboard;
import com.wellebex.business.hswidget.softkeyboard.TradeKeyBoardListener;
import com.wellebex.business.utils.DrawLineTradeUtils;
import com.wellebex.business.utils.MobclickAgentUtils;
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
 * As an AutoPushListener, the view is given its pushed quotes through receiveAuto for whatever
 * getCodeInfos returns. AutoPushUtil registration is switched on and off by onVisible,
 * stopAutoPush, restartAutoPush and the 3001 quote reply.
 */
public class FutureTradeMiddleView extends LinearLayout implements View.OnClickListener, AutoPushListener {

    /**
     * These five labels are the price-type keywords. priceTypeLabels keeps them in index order 0
     * to 4, and refreshPriceLabels and placeOrder compare the price input text with them to choose
     * a price. They are static and not final, so every instance shares them.
     */
    protected static String queuePriceType = "排队价";
    protected static String counterPriceType = "对手价";
    protected static String marketPriceType = "市价";
    protected static String latestPriceType = "最新价";
    protected static String superPriceType = "超价";
    /**
     * Checked sends hedge_type "0" and unchecked sends "1", in placeOrder, requestEntrustPrice and
     * the position match in loadPositionAmounts. The contract-name watcher checks it again on each
     * new contract.
     */
    protected CheckBox hedgeCheckBox;


    protected String stockName;
    protected AutoCompleteTextView stockNameInput;
    /**
     * todayOpenAmount and enableAmount are filled by loadPositionAmounts from the matching
     * position row, or set to 0 when none matches. closeAmount is the requested close size, which
     * placeOrder keeps so the reply handler can send the rest.
     */
    protected int todayOpenAmount;
    protected int enableAmount;
    protected int closeAmount;
    protected FutureTradeMiddleListener listener;
    protected String askPriceText;
    protected String bidPriceText;
    protected int selectedIndex;
    /**
     * Holds five quote strings: best bid, best ask, up limit, then a fourth value and the best ask
     * plus one tick. The fourth is the latest price when updatePriceViews builds the array and the
     * down limit when updateContractInfo or applyCodeMessage builds it. The array is passed to the
     * numeric keyboard and the stop-loss view. When the contract name is cleared, it becomes four
     * empty strings.
     */
    public String[] quoteValues;
    MyCodeSearchAdapter codeSearchAdapter;
    Realtime realtime;
    private ImageView searchCodeButton;
    private MySoftKeyBoard searchKeyBoard;
    private MyStockSoftkeyboard stockKeyBoard;
    private ImageView selectIcon1;
    private ImageView selectIcon2;
    private ImageView selectIcon3;
    private FutureTradeStopLossView stopLossView;
    protected EditText amountInput;
    protected EditText priceInput;
    protected TextView priceTypeLabel;
    protected AutofitTextView newPriceView;
    protected AutofitTextView newAmountView;
    protected AutofitTextView sellPriceView;
    protected AutofitTextView sellAmountView;
    protected AutofitTextView buyPriceView;
    protected AutofitTextView buyAmountView;
    protected Double priceValue;
    protected int stepCount;

    protected RelativeLayout buyMoreLayout;
    protected TextView buyMoreNum;
    protected RelativeLayout sellShortLayout;
    protected TextView sellShortNum;
    protected RelativeLayout closeLayout;
    protected TextView closeNum;
    protected MySoftKeyBoard softKeyBoard;


    protected Stock stock;
    protected boolean selectionChanged;
    protected boolean codeChanged;
    /**
     * stockLoadPending is set by setStockAndDirection, which has already filled the amount, so
     * that refreshStockInfo skips applyAmount once and then clears the flag. The search handlers
     * also clear it, and checkStockChanged reads it.
     */
    protected boolean stockLoadPending;


    /**
     * The contract multiplier as text. loadContractInfo sets it from the code table, and the 1544
     * reply uses it to work out the margin. It stays "1" until a code-table entry is found.
     */
    private String amountPerHand = "1";

    protected Context context;


    /**
     * Exchange type taken from the code table. Null or empty makes placeOrder and the close button
     * look it up again from the tag. Values F3 and F5 get the close-today split and market orders
     * at limit prices. F1, F4 and FG appear only as entrust_prop values written into the packet.
     */
    protected String entrustProp = null;

    /**
     * stockInputDone is set when a contract is filled in by code and cleared when a dropdown item
     * is picked. Together with stockLoadPending and chiCangClickFlag, it lets checkStockChanged
     * keep the side chosen from a position.
     */
    protected boolean stockInputDone = false;
    protected boolean forceRefresh = false;
    private boolean chiCangClickFlag = false;
    /**
     * Set to true each time updateContractInfo or applyCodeMessage finds a code-table entry, and
     * cleared only in the branches of submitClose and onClick that test it.
     */
    protected boolean codeInvalid = false;
    /**
     * Normalized contract code. updateContractInfo and applyCodeMessage set it to null when the
     * code table has no entry, and placeOrder reads that null as a failed lookup before it
     * overwrites the field from the tag.
     */
    protected String contractCode = "";
    /**
     * Minimum price tick of the contract, rounded to its price precision. The super price type
     * adds it to the best ask or takes it from the best bid, and the stop-loss view receives it
     * too.
     */
    protected float leastPriceStep = 0;
    private BroadcastReceiver receiver;

    boolean pricePending = false;
    /**
     * The side text that decides the close price. It is the buy or sell resource string when one
     * side is held, "--" when both sides are held and "" when none is known. The first value, "0",
     * is treated as unset by refreshStockInfo.
     */
    protected String entrustDirection = "0";
    protected boolean priceReset = false;
    protected String[] priceTypeLabels = new String[]{queuePriceType, counterPriceType, marketPriceType, latestPriceType, superPriceType};
    protected boolean quoteReady = false;
    protected int queueAmount = 0;
    protected int bidQueueAmount = 0;
    /**
     * Largest open amounts returned by the 1003 queries for the buy side and the sell side. They
     * are shown as the keyboard's maximum-position tips.
     */
    protected int askQueueAmount = 0;
    protected int maxCloseAmount = 0;
    /**
     * Event ids returned by RequestAPI.sendRequest in requestEntrustPrice. Both queries reply to
     * the same handler, so the 1003 case compares these ids to know which side a reply is for. -1
     * means no request has been sent yet.
     */
    protected int bidRequestId = -1;
    protected int askRequestId = -1;
    /**
     * Set when an F3 or F5 close was cut down to today's open amount, so that a successful 1004
     * reply sends the rest. A cancelled confirmation or a failed reply clears it.
     */
    protected boolean awaitingCloseConfirm = false;
    /**
     * True while the remaining part of a split close is in flight. With this flag set, placeOrder
     * does not split again and sends without a confirmation dialog. The 1004 reply reads it to
     * report partial success.
     */
    protected boolean closingFlag = false;
    /**
     * lastStockText is the last text the contract-name watcher handled, and it lets repeated text
     * changes return early. lastDirectionText is the last side passed to setStockAndDirection, and
     * it starts as "--".
     */
    private String lastStockText = "";
    private String lastDirectionText = "--";
    /**
     * Set by setStockNameInput. The name watcher then keeps the current realtime while it
     * searches; without the flag it clears realtime before the search.
     */
    protected boolean stockNameFromInput = false;
    protected HashSet<String> selectedCodes = new HashSet<>();

    /**
     * Maps an upper-case contract code, with "TAS" removed, to the set of held sides as buy or
     * sell resource strings. setChicangBsList replaces it with the caller's map object. One entry
     * means a single held side and two mean both.
     */
    private HashMap<String, HashSet<String>> chiCangBsMap = new HashMap<String, HashSet<String>>();
    /**
     * Held-position state used for the close button: 0 none, 1 long (buy held), 2 short (sell
     * held), 3 both. refreshPriceLabels chooses the close label from it.
     */
    private int directionType = 0;
    /**
     * True when the order being placed carries a stop-loss. It selects confirmation dialog type 19
     * instead of 2, and on a successful reply the stop-loss view saves its order under the
     * returned entrust number.
     */
    private boolean stopLossTriggered = false;
    ArrayList<Stock> stockCandidates = new ArrayList<>();
    /**
     * Set only while reloadStock calls setStockNameInput, so the early return for an unchanged tag
     * is skipped and the contract is applied again.
     */
    private boolean suppressStockLoad = false;
    /**
     * Set by destroy and cleared by resumePage. While set, a 3001 quote reply does not register
     * the push listener again.
     */
    private boolean pageDestroyed = false;
    /**
     * Margin-ratio results from the 1510 reply, keyed by the contract tag that was current when
     * the reply came in.
     */
    private final HashMap<String, CodeMessage> codeMessageMap = new HashMap<>();

    /**
     * The last three-key button pressed. It is sent with the analytics event when an order
     * confirmation is tapped.
     */
    private String tradeButtonLabel = "";

    /**
     * The view is inflated first, then the receiver is registered. It stays registered until
     * destroy runs.
     */
    public FutureTradeMiddleView(Context context) {
        super(context);
        this.context = context;
        initView();
        registerBroadcast(context);
    }

    public FutureTradeMiddleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        registerBroadcast(context);
    }

    /**
     * Listens for two local actions. "dismissKeyBoard" closes both keyboards, and
     * "hide_Show_portext" shows or hides the keyboard's bail line depending on whether the current
     * contract is an option. Because LocalBroadcastManager is used, only broadcasts sent inside
     * this process reach it.
     */
    private void registerBroadcast(Context context) {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("dismissKeyBoard");
        intentFilter.addAction("hide_Show_portext");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("dismissKeyBoard".equals(action)) {
                    if (softKeyBoard != null) {
                        if (softKeyBoard.isKeyboardShowing()) {
                            softKeyBoard.dismissPopups();
                        }
                    }
                    if (stockKeyBoard != null) {
                        if (stockKeyBoard.isShowing()) {
                            stockKeyBoard.dismiss();
                        }
                    }
                } else if ("hide_Show_portext".equals(action)) {
                    // softKeyBoard is created in initView, which the constructors run before this
                    // receiver is registered.
                    if (stock != null) {
                        softKeyBoard.setBailVisible(Tool.isOption(stock.getStockTypeCode()));
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);

    }

    /**
     * Called from destroy. The receiver is unregistered from the same context given to the
     * constructor.
     */
    private void unregisterBroadcast() {

        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    /**
     * Builds the UI and wires its parts. The numeric keyboard is created before the stop-loss view
     * receives it, while the stock keyboard is still null here; the touch listener hands it over
     * once it is created.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.future_trade_middle_view, this);
        stockNameInput = (AutoCompleteTextView) findViewById(R.id.et_stock_name);
        stockNameInput.setTag("");
        priceInput = (EditText) findViewById(R.id.tv_price);
        amountInput = (EditText) findViewById(R.id.stock_amount);
        // Show the custom stock keyboard instead of the system input method
        stockNameInput.setOnTouchListener((v, event) -> {
            // The input type is saved so it can be restored after the touch is handled as
            // TYPE_NULL.
            int savedType = stockNameInput.getInputType();
            // The system input method is hidden first, so only the custom stock keyboard is shown.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            TransformationMethod transform = stockNameInput.getTransformationMethod();
            stockNameInput.setTransformationMethod(null);
            // With input type TYPE_NULL, the default touch handling moves the cursor without opening the
            // system input method. The saved type and transformation are restored right after, so
            // text still goes in through the custom keyboard.
            stockNameInput.setInputType(InputType.TYPE_NULL);
            stockNameInput.onTouchEvent(event);
            stockNameInput.setInputType(savedType);
            stockNameInput.setTransformationMethod(transform);
            stockNameInput.setCursorVisible(true);
            stockNameInput.setSelection(stockNameInput.getText().toString().length());
            // The stock keyboard is created on the first touch and given to the stop-loss view,
            // which received null from initView.
            if (stockKeyBoard == null) {
                stockKeyBoard = new MyStockSoftkeyboard((Activity) getContext(), 0);
                stockKeyBoard.setInputView(stockNameInput);
                stopLossView.setMyStockSoftKeyBoard(stockKeyBoard);
            }
            // The stock list is loaded again on every touch before the keyboard is shown.
            stockKeyBoard.loadStocks();
            stockKeyBoard.show();
            // The numeric keyboard is closed and reset, so that only one keyboard is open at a
            // time.
            if (softKeyBoard != null && softKeyBoard.isKeyboardShowing()) {
                softKeyBoard.closeAndReset();
            }
            // Returning true consumes the touch. The field already got it through the direct
            // onTouchEvent call above.
            return true;
        });
        priceTypeLabel = (TextView) findViewById(R.id.tv_price_type);
        priceTypeLabel.setOnClickListener(this);
        newPriceView = (AutofitTextView) findViewById(R.id.future_new_price);
        newAmountView = (AutofitTextView) findViewById(R.id.future_new_amount);
        sellPriceView = (AutofitTextView) findViewById(R.id.future_sell_price);
        sellAmountView = (AutofitTextView) findViewById(R.id.future_sell_amount);
        buyPriceView = (AutofitTextView) findViewById(R.id.future_buy_price);
        buyAmountView = (AutofitTextView) findViewById(R.id.future_buy_amount);
        buyMoreLayout = (RelativeLayout) findViewById(R.id.future_maiduo);
        buyMoreNum = (TextView) findViewById(R.id.future_maiduo_num);

        sellShortLayout = (RelativeLayout) findViewById(R.id.future_maikong);
        sellShortNum = (TextView) findViewById(R.id.future_maikong_num);
        closeLayout = (RelativeLayout) findViewById(R.id.future_pingcang);
        closeNum = (TextView) findViewById(R.id.future_pingcang_num);
        selectIcon1 = (ImageView) findViewById(R.id.isselect);
        selectIcon2 = (ImageView) findViewById(R.id.isselect2);
        selectIcon3 = (ImageView) findViewById(R.id.isselect3);
        hedgeCheckBox = (CheckBox) findViewById(R.id.istbtj);
        searchCodeButton = (ImageView) findViewById(R.id.search_code);
        buyMoreLayout.setOnClickListener(this);
        sellShortLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        searchCodeButton.setOnClickListener(this);
        stopLossView = (FutureTradeStopLossView) findViewById(R.id.stop_loss);
        // Mode 3 is the same value passed to switchKeyboard below. The stop-loss view shares this
        // keyboard instance.
        softKeyBoard = new MySoftKeyBoard((Activity) getContext(), 3);
        stopLossView.setMySoftKeyBoardNormal(softKeyBoard);
        stopLossView.setMyStockSoftKeyBoard(stockKeyBoard);
        // When the numeric keyboard is dismissed, the stop-loss keyboard's popups and the stock
        // keyboard close as well.
        softKeyBoard.setKeyBoardDismissListener(() -> hideKeyboards());

        // The same configuration flag decides in submitOrder whether any stop-loss checks are
        // made.
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_need_stop_loss_trade")) {
            stopLossView.setVisibility(VISIBLE);
        } else {
            stopLossView.setVisibility(GONE);
        }
        softKeyBoard.setTradeListener(keyBoardListener);
        // A static flag, so it affects every MySoftKeyBoard instance.
        MySoftKeyBoard.isDarkTheme = true;
        amountInput.setTag("pire");
        priceInput.setTag("num");
        stockNameInput.setOnClickListener(this);
        softKeyBoard.bindPriceEdit(amountInput);
        softKeyBoard.bindPriceEdit(priceInput);
        amountInput.addTextChangedListener(amountWatcher);
        softKeyBoard.switchKeyboard(3);

        stockNameInput.setThreshold(1);
        stockNameInput.setDropDownHeight((Integer) Tool.getScaledScreenSize(context, 1, 0.25).get(1));
        stockNameInput.addTextChangedListener(stockNameWatcher);
        priceInput.addTextChangedListener(priceWatcher);


        // Picking a suggestion resets the side, and the later quote and position lookup derive it
        // again.
        stockNameInput.setOnItemClickListener((parent, view, position, id) -> onStockItemSelected(parent, view, position, id));


        hedgeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onHedgeCheckChanged(buttonView, isChecked));
        ArrayList<String> filters = new ArrayList<String>();
        // The adapter starts with no stocks. searchHandler replaces it once search results arrive
        // (messages 33 and 22).
        codeSearchAdapter = new MyCodeSearchAdapter(FutureTradeMiddleView.this.getContext(), new ArrayList<Stock>(), filters);
        codeSearchAdapter.getFilter().filter(stockNameInput.getText());
        stockNameInput.setAdapter(codeSearchAdapter);

    }

    /**
     * Runs when the numeric keyboard is dismissed. It closes the stop-loss keyboard's popups and
     * the stock keyboard, but not the numeric keyboard itself.
     */
    private void hideKeyboards() {
        if (stopLossView.getMySoftKeyBoard() != null) {
            if (stopLossView.getMySoftKeyBoard().isKeyboardShowing()) {
                stopLossView.getMySoftKeyBoard().dismissPopups();
            }
        }
        if (stockKeyBoard != null && stockKeyBoard.isShowing()) {
            stockKeyBoard.dismiss();
        }
    }

    /**
     * A dropdown pick clears the side and the direction type and marks the selection as changed.
     * stockInputDone is cleared so checkStockChanged will not keep a side chosen from a position.
     */
    private void onStockItemSelected(AdapterView parent, View view, int position, long id) {

        selectionChanged = true;
        entrustDirection = "";
        directionType = 0;
        // Index 1 is counterPriceType, so each new pick starts from the counter price.
        priceInput.setText(priceTypeLabels[1]);
        softKeyBoard.dismissPopups();
        stockInputDone = false;
    }

    /**
     * Only the label text follows the box here. The hedge_type value is read from isChecked when
     * an order or query is built.
     */
    private void onHedgeCheckChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            hedgeCheckBox.setText(getContext().getResources().getText(R.string.touji_label));
        } else {
            hedgeCheckBox.setText(getContext().getResources().getText(R.string.taobao_label));
        }
    }

    /**
     * Re-applies every colour and background from ColorUtils after a theme change. The stock
     * keyboard is refreshed only if it has been created.
     */
    public void updateTheme() {
        findViewById(R.id.middle_container).setBackgroundColor(ColorUtils.getMainBackgroundColor());
        findViewById(R.id.table_layout).setBackgroundColor(ColorUtils.getTableBackgroundColor());
        findViewById(R.id.divider).setBackgroundColor(ColorUtils.getDividerColor());
        newAmountView.setTextColor(ColorUtils.getQuoteTextColor());
        sellAmountView.setTextColor(ColorUtils.getQuoteTextColor());
        buyAmountView.setTextColor(ColorUtils.getQuoteTextColor());
        findViewById(R.id.shou_ll).setBackgroundColor(ColorUtils.getMainBackgroundColor());

        findViewById(R.id.price_ll).setBackgroundColor(ColorUtils.getMainBackgroundColor());
        ((TextView) findViewById(R.id.new_label)).setTextColor(ColorUtils.getQuoteTextColor());
        ((TextView) findViewById(R.id.sell_label)).setTextColor(ColorUtils.getQuoteTextColor());
        ((TextView) findViewById(R.id.buy_label)).setTextColor(ColorUtils.getQuoteTextColor());

        sellPriceView.setTextColor(ColorUtils.getQuoteTextColor());
        findViewById(R.id.buy_devider).setBackgroundColor(ColorUtils.getButtonDividerColor());
        findViewById(R.id.sell_devider).setBackgroundColor(ColorUtils.getButtonDividerColor());
        findViewById(R.id.ping_devider).setBackgroundColor(ColorUtils.getCloseDividerColor());

        buyPriceView.setTextColor(ColorUtils.getQuoteTextColor());
        newPriceView.setTextColor(ColorUtils.getQuoteTextColor());
        newAmountView.setTextColor(ColorUtils.getQuoteTextColor());
        sellAmountView.setTextColor(ColorUtils.getQuoteTextColor());
        buyAmountView.setTextColor(ColorUtils.getQuoteTextColor());

        hedgeCheckBox.setTextColor(ColorUtils.getInputTextColor());
        amountInput.setTextColor(ColorUtils.getInputTextColor());
        priceInput.setTextColor(ColorUtils.getInputTextColor());
        stockNameInput.setHintTextColor(ColorUtils.getHintTextColor());
        ((ImageView) findViewById(R.id.touji_img)).setImageDrawable(getResources().getDrawable(ColorUtils.getHedgeIconRes()));
        ((TextView) findViewById(R.id.tv1)).setTextColor(ColorUtils.getHintTextColor());
        ((TextView) findViewById(R.id.tv_price_type)).setTextColor(ColorUtils.getHintTextColor());
        stockNameInput.setTextColor(ColorUtils.getInputTextColor());
        findViewById(R.id.right_touji).setBackgroundDrawable(getResources().getDrawable(ColorUtils.getInputBackgroundRes()));
        findViewById(R.id.left_edit_text).setBackgroundDrawable(getResources().getDrawable(ColorUtils.getInputBackgroundRes()));
        findViewById(R.id.shou_ll).setBackgroundDrawable(getResources().getDrawable(ColorUtils.getInputBackgroundRes()));
        findViewById(R.id.price_ll).setBackgroundDrawable(getResources().getDrawable(ColorUtils.getInputBackgroundRes()));
        findViewById(R.id.future_maiduo).setBackgroundDrawable(getResources().getDrawable(ColorUtils.getBuyButtonBackgroundRes()));
        findViewById(R.id.future_maikong).setBackgroundDrawable(getResources().getDrawable(ColorUtils.getSellButtonBackgroundRes()));
        findViewById(R.id.future_pingcang).setBackgroundDrawable(getResources().getDrawable(ColorUtils.getCloseButtonBackgroundRes()));
        buyMoreNum.setTextColor(ColorUtils.getTradeButtonTextColor());
        sellShortNum.setTextColor(ColorUtils.getTradeButtonTextColor());
        closeNum.setTextColor(ColorUtils.getCloseButtonTextColor());
        ((TextView) findViewById(R.id.maikong_label)).setTextColor(ColorUtils.getTradeButtonTextColor());
        ((TextView) findViewById(R.id.maiduo_label)).setTextColor(ColorUtils.getTradeButtonTextColor());
        ((TextView) findViewById(R.id.pingcang_label)).setTextColor(ColorUtils.getCloseButtonTextColor());
        stockNameInput.setDropDownBackgroundDrawable(getResources().getDrawable(ColorUtils.getDropDownBackgroundRes()));
        searchCodeButton.setImageDrawable(getResources().getDrawable(ColorUtils.getSearchIconRes()));

        // The stop-loss view has its own views and refreshes its skin itself.
        stopLossView.refreshSkin();
        if (stockKeyBoard != null) {
            stockKeyBoard.refreshSkin();
        }

    }

    /**
     * Derives the side from the held positions and fills the contract through
     * setStockAndDirection. Type 0 passes the code and name; any other type passes blanks, so only
     * the amount and the side are updated. With one held side, the side becomes that side. With
     * two held sides, it becomes "--" with type 3. With no entry, the current side is kept, and
     * only a type-0 call fills the contract.
     */
    public void onStockSelected(Stock stock, int type) {

        if (stock == null) {
            return;
        }
        pricePending = false;
        quoteReady = false;

        // The listener must have been set by setFutureTradeMiddleListener first. Without a hold
        // query, the side is left blank.
        if (listener.getHoldQuery() == null) {
            directionType = 0;
            if (type == 0) {
                setStockAndDirection(stock.getCode(), stock.getStockName(), "", "1", false);
            } else {
                setStockAndDirection("", "", "", "1", false);
            }
            return;
        }
        String buyBs, sellBs;
        HashSet<String> bslist = chiCangBsMap.get(stock.getCode().toUpperCase());
        // A code containing "TAS" is looked up without it, so "ABTAS2406" uses the positions
        // stored under "AB2406".
        if (stock.getCode().contains("TAS")) {
            String code = stock.getCode().replace("TAS", "");
            bslist = chiCangBsMap.get(code.toUpperCase());
        }
        if (bslist != null && bslist.size() > 0) {
            // Both sides are held, so no side can be chosen. The close button shows "--" until one
            // position is picked.
            if (bslist.size() == 2) {
                directionType = 3;
                entrustDirection = "--";
                if (type == 0) {
                    setStockAndDirection(stock.getCode(), stock.getStockName(), entrustDirection, "1", false);
                } else {
                    setStockAndDirection("", "", entrustDirection, "1", false);
                }
            } else {
                // The set has a single element here; the loop only reads it.
                String heldSide = null;
                for (String bs : bslist) {
                    heldSide = bs;
                    break;
                }
                buyBs = getContext().getResources().getString(R.string.buy);
                sellBs = getContext().getResources().getString(R.string.sell);

                // If the held side matches neither resource string, entrustDirection and
                // directionType stay as they were.
                if (heldSide.equals(buyBs)) {
                    entrustDirection = buyBs;
                    directionType = 1;
                } else if (heldSide.equals(sellBs)) {
                    entrustDirection = sellBs;
                    directionType = 2;
                }
                if (type == 0) {
                    setStockAndDirection(stock.getCode(), stock.getStockName(), entrustDirection, "1", false);
                } else {
                    setStockAndDirection("", "", entrustDirection, "1", false);
                }
            }
        } else {
            // With no position entry, only a type-0 call fills the contract, keeping the current
            // side.
            if (type == 0) {
                setStockAndDirection(stock.getCode(), stock.getStockName(), entrustDirection, "1", false);
            }
        }
    }

    /**
     * The context is expected to be an AbstractBaseActivity. A failed cast or any other exception
     * is logged, not thrown.
     */
    private void dismissProgress() {
        try {
            ((AbstractBaseActivity) getContext()).dismissProgressDialog();
        } catch (Exception e) {
            HsLog.error(e);
        }
    }

    /**
     * Resolves the stock from the adapter by the typed name, or keeps the current one. A
     * non-futures stock is cleared and the close button disabled. Otherwise the exchange type is
     * reset, the side is derived again when unset, a quote is requested (answered as 3001 on
     * dataCenterHandler) and the amount is reset to "1".
     */
    public void refreshStockInfo() {
        if (stockNameInput.getAdapter() != null) {
            // getStockByName matches the full text of the input. A null result keeps the previous
            // stock.
            Stock stk = ((MyCodeSearchAdapter) stockNameInput.getAdapter()).getStockByName(stockNameInput.getText().toString());
            if (stk != null) {
                stock = stk;
            }
        }
        if (stock != null) {
            // Only futures types are tradable here. The stock is set to null, so later quote
            // replies return early.
            if (!Tool.isFuturesType(stock.getStockTypeCode())) {
                clearPriceViews();
                closeNum.setText("无仓位");
                closeLayout.setClickable(false);
                stock = null;
                return;
            }
            // A null exchange type makes placeOrder and the close button call updateContractInfo
            // again before they use it.
            entrustProp = null;
            // "0" is the first value, "--" means both sides and blank means none. In each case the
            // side is derived from positions again.
            if ("0".equals(entrustDirection) || "--".equals(entrustDirection) || Tool.isTrimEmpty(entrustDirection)) {
                onStockSelected(stock, 0);
            }
            H5DataCenter.getInstance().queryStockQuote(stock, dataCenterHandler, null);
            // setStockAndDirection sets stockLoadPending after it has filled the amount, so this
            // call keeps that amount once and clears the flag.
            if (!stockLoadPending) {
                applyAmount(stock.getCode(), "1", false);
            } else {
                stockLoadPending = false;
            }
        }
    }

    public Stock getmStock() {
        return stock;
    }

    /**
     * Scans the hold query for the row with the same contract, hedge type and side, and copies its
     * today-open and available amounts. A value that does not parse becomes 0. No match sets both
     * to 0. With no hold query, the previous values and maxCloseAmount are left as they were.
     */
    private void loadPositionAmounts(String code, String bsType) {
        String contractCode;
        String positionCode = code;
        if (positionCode.toUpperCase().contains("TAS")) {
            positionCode = positionCode.toUpperCase().replace("TAS", "");
        }
        contractCode = Tool.normalizeContractCode(positionCode.toUpperCase());
        TradeQuery dataTable = listener.getHoldQuery();
        boolean foundMatch = false;
        // This mapping, checked to "0", is the one placeOrder uses for hedge_type, so position
        // rows and orders agree.
        String hedgeValue = hedgeCheckBox.isChecked() ? "0" : "1";
        if (dataTable != null) {
            int rowCount = dataTable.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                dataTable.setIndex(i);
                String rowContractCode = dataTable.getInfoByParam("contract_code");
                String rowBsType = dataTable.getInfoByParam("entrust_bs");
                String rowHedgeType = dataTable.getInfoByParam("hedge_type");
                // The first matching row is used. The contract match ignores case, but the side
                // must match exactly.
                if (contractCode != null && contractCode.equalsIgnoreCase(rowContractCode)
                        && hedgeValue.equalsIgnoreCase(rowHedgeType) && rowBsType.equals(bsType)) {
                    try {
                        todayOpenAmount = Integer.parseInt(dataTable.getInfoByParam("today_open_amount"));
                    } catch (Exception e) {
                        todayOpenAmount = 0;
                    }
                    try {
                        enableAmount = Integer.parseInt(dataTable.getInfoByParam("enable_amount"));
                    } catch (Exception e) {
                        enableAmount = 0;
                    }
                    foundMatch = true;
                    break;
                }
            }
            // A contract with no position on that side can close nothing, so its amounts are set
            // to 0.
            if (!foundMatch) {
                todayOpenAmount = 0;
                enableAmount = 0;
            }
            maxCloseAmount = enableAmount;
        }

    }

    /**
     * Sends a deposit query for the contract, whose reply is 1544. Nothing is sent without a
     * current session or when the counter type is blank. Counter type "1" also sends the trade
     * date and empty seat and product fields; "2" to "4" send only the contract code; any other
     * non-blank type sends the packet without a contract code.
     */
    public void requestBailRatio(String code) {
        FutsCashDepositQueryPacket packet = new FutsCashDepositQueryPacket();
        packet.setQueryType("0");
        if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() == null) {
            return;
        }
        if (!Tool.isTrimEmpty(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType())) {
            String initDate = HsConfiguration.getInstance().getTradeInfoConfig().getTradeDate();
            switch (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType()) {
                case "1":
                    packet.setContractCode(code);
                    packet.setInfoByParam("init_date", initDate);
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
            // Answered on networkHandler as function 1544, which works out and shows the margin.
            RequestAPI.sendRequest(packet, networkHandler);
        }

    }


    /**
     * Passes the quote to the stop-loss view and the listener, stores it, and posts a redraw of
     * the price views. If the contract name has been cleared meanwhile, the amount, price type and
     * views are reset.
     */
    private void updateRealtime(Realtime realtime, boolean throttled) {
        if (stock == null) {
            return;
        }
        stopLossView.setRealtime(realtime);
        listener.updateRealtime(realtime);
        this.realtime = realtime;
        // Posted to the view's message queue, so the text views are updated on the UI thread. The
        // stock null check is made again when the posted code runs.
        post(() -> updatePriceViews(realtime));
        // A quote can arrive after the user has erased the name. Then the listener's stock is set
        // to null, so it drops the contract as well.
        if (Tool.isTrimEmpty(stockNameInput.getText().toString())) {
            amountInput.setText("");
            listener.setStock(null);
            priceInput.setText("对手价");
            clearPriceViews();
        }
    }

    /**
     * Fills the level-1 bid, ask and volume views, then redraws the button prices using the
     * current price-input text as the price type. It also rebuilds quoteValues. If either best
     * entry is missing, only the latest price is written.
     */
    private void updatePriceViews(Realtime rt) {
        if (stock == null) {
            return;
        }

        stockName = rt.getStockInfo().getStockName();
        int precision = H5DataCenter.getInstance().getPricePrecision(rt.getStockInfo().getStockTypeCode());
        // get(0) is used on each side, so both lists must contain at least one level.
        if (rt.getBuyItems() != null && rt.getBuyItems().get(0) != null && rt.getSellItems() != null && rt.getSellItems().get(0) != null) {
            buyAmountView.setText(String.valueOf(rt.getBuyItems().get(0).volume));
            sellAmountView.setText(String.valueOf(rt.getSellItems().get(0).volume));
            newAmountView.setText(rt.getTotalVolume() + "");
            buyPriceView.setText(Tool.formatDecimal(precision, rt.getBuyItems().get(0).price + ""));
            buyPriceView.setTag(rt.getStockInfo().getCode());
            sellPriceView.setText(Tool.formatDecimal(precision, rt.getSellItems().get(0).price + ""));
            sellPriceView.setTag(rt.getStockInfo().getCode());
            // The price input text is passed as all three arguments. A typed number then shows on
            // both open buttons, and a keyword chooses the price from the quote.
            refreshPriceLabels(rt, priceInput.getText().toString(), priceInput.getText().toString(), priceInput.getText().toString());

            if ("--".equals(rt.getBuyItems().get(0).price)) {
                quoteValues = new String[]{rt.getBuyItems().get(0).price + "", rt.getSellItems().get(0).price + "", rt.getUpLimitPrice() + "", rt.getNewPrice() + "", "0"};
            } else {
                // The fifth entry is the best ask plus one tick, for example ask 3500.0 with
                // leastPriceStep 1.0 gives "3501" at precision 0.
                quoteValues = new String[]{rt.getBuyItems().get(0).price + "", rt.getSellItems().get(0).price + "", rt.getUpLimitPrice() + "", rt.getNewPrice() + "", Tool.formatDecimal(precision, (rt.getSellItems().get(0).price + Double.valueOf(leastPriceStep)) + "")};
            }
            softKeyBoard.setPriceLabels(quoteValues);
            stopLossView.setEntrustPriceTypes(quoteValues);
        }
        newPriceView.setText(Tool.formatDecimal(precision, rt.getNewPrice() + ""));

    }

    /**
     * Runs for all three buttons, not only close. It checks the side, contract, hedge
     * restrictions, price and amount, and shows a toast or dialog and returns on the first
     * failure. A close larger than the available amount needs confirmation in a dialog. Every
     * other valid request goes on to submitOrder.
     */
    protected void submitClose(String direction, String openClose) {

        // Only the close button can pass an empty side. That happens when no single held side is
        // known, so the user is asked to pick a position first.
        if ("".equals(direction)) {
            FutureTradeDialog.getInstance().createDialog(getContext(), 18, "请先在持仓列表中选择要平仓的合约");
            FutureTradeDialog.getInstance().show();
            return;
        }
        // The code is taken from the visible name text, but the order itself is built from the tag
        // in placeOrder.
        String code = Tool.normalizeContractCode(stockNameInput.getText().toString());
        if (TextUtils.isEmpty(code)) {
            TradeTools.showToastRes(R.string.codeisforbidden);
            return;
        }
        if (codeInvalid && TextUtils.isEmpty(code)) {
            TradeTools.showToastRes(R.string.codebackisnull);
            RequestAPI.queryContractInfo(this.stock.getCode(), networkHandler);
            codeInvalid = false;
            return;
        } else if (!codeInvalid && TextUtils.isEmpty(code)) {
            TradeTools.showToastRes(R.string.codeisforbidden);
            return;
        }
        // The tag holds the contract code set by setStockAndDirection. The empty tag set by
        // clearStockInput gives an empty string here.
        String tag = stockNameInput.getTag().toString();
        CodeMessage codeMessage;
        String codeType = null;
        // An unchecked box means a hedge order, which is refused for options and for combination
        // codes containing "&".
        if (!hedgeCheckBox.isChecked()) {
            codeMessage = Tool.getCodeMessage(tag);
            if (codeMessage != null) {
                codeType = codeMessage.getCodeType();
            } else {
                if (stock != null) {
                    codeType = stock.getStockTypeCode();
                }
            }
            if (Tool.isOption(codeType)) {
                TradeTools.showToastText("期权暂不支持套保指令");
                return;
            }
            // A combination contract is recognized only by an "&" in its tag.
            if (tag.contains("&")) {
                TradeTools.showToastText("套利组合暂不支持套保指令");
                return;
            }
        }
        String price = priceInput.getText().toString();
        if (TextUtils.isEmpty(price)) {
            TradeTools.showToastRes(R.string.priceisnull);
            return;
        } else {
            try {
                // Text containing "价" is a price-type keyword and is not parsed. Any other text
                // must parse as a double, so "3500.5" passes and "35a" shows the price toast.
                if (!price.contains("价")) {
                    Double.parseDouble(price);
                }
            } catch (NumberFormatException e) {
                TradeTools.showToastRes(R.string.priceisnull);
                return;
            }
        }
        String num = amountInput.getText().toString();
        if (TextUtils.isEmpty(num)) {
            TradeTools.showToastRes(R.string.amountisnull);
            return;
        } else {
            try {

                // The amount must be a whole number above 0. For example, with enableAmount 3,
                // closing "5" opens the over-limit dialog, while opening "5" goes straight on.
                int numInt = Integer.parseInt(num);
                if (numInt == 0) {
                    TradeTools.showToastRes(R.string.amountiszero);
                    return;
                } else if (numInt > enableAmount && "平仓".equals(openClose)) {
                    FutureTradeDialog.getInstance().createDialog(getContext(), 18, "平仓数量超出可用数量,是否继续?");
                    FutureTradeDialog.getInstance().show();
                    // The dialog is a shared singleton, so this replaces whatever listener its
                    // confirm button had. Confirming sends the full amount anyway.
                    FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(v -> onConfirmOverLimit(num, code, direction, openClose, v));

                } else {
                    submitOrder(num, code, direction, openClose);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                TradeTools.showToastRes(R.string.amountiserror);
                return;
            }
        }


    }

    /**
     * Confirmation of an over-limit close. The dialog is dismissed and the unchanged amount goes
     * on through the stop-loss checks.
     */
    private void onConfirmOverLimit(String amount, String code, String direction, String openClose, View v) {
        FutureTradeDialog.getInstance().dismiss();
        submitOrder(amount, code, direction, openClose);
    }

    /**
     * Applies the stop-loss rules before placeOrder. A stop-loss counts as unset when the trigger
     * is blank and the entrust price equals the "对手价" keyword. With the feature off, orders go out
     * with no stop-loss. Options and closes cannot carry one: a dialog lets the order go without
     * it, and for a close, cancel drops the order. An opening order with a stop-loss must pass the
     * number checks and checkTriggerPrice.
     */
    private void submitOrder(String amount, String code, String direction, String openClose) {

        // is_click_stoploss_tips only decides whether an opening order with no stop-loss first
        // shows a prompt to set one.
        boolean stopLossEnabled = HsConfiguration.getInstance().getParamConfig().getBoolean("is_need_stop_loss_trade");
        boolean stopLossTipsEnabled = HsConfiguration.getInstance().getRuntimeConfig().getBoolean("is_click_stoploss_tips");
        if (stopLossEnabled) {

            // A combination contract is refused as soon as any stop-loss value is set.
            if (!(Tool.isTrimEmpty(stopLossView.getTriggerPrice()) && "对手价".equals(stopLossView.getEntrustPrice()))) {
                if (code != null && code.contains("&")) {
                    TradeTools.showToastText("暂不支持套利交易");
                    return;
                }
            }

            // Both buttons of this dialog place the order with no stop-loss.
            if (stock != null && Tool.isOption(stock.getStockTypeCode())) {
                if (!(Tool.isTrimEmpty(stopLossView.getTriggerPrice()) && "对手价".equals(stopLossView.getEntrustPrice()))) {
                    TipsDialog.getInstance().initDialog(HsActivityManager.getInstance().getCurrentActivity());
                    TipsDialog.getInstance().setButtonText("确定");
                    TipsDialog.getInstance().setMessage("              期权暂不支持开仓止损设置          ");
                    TipsDialog.getInstance().showTipsContent();
                    TipsDialog.getInstance().show();

                    TipsDialog.getInstance().setStopLossListener(new StopLossListener() {
                        @Override
                        public void onConfirm() {
                            stopLossTriggered = false;
                            placeOrder(amount, code, direction, openClose);
                        }

                        @Override
                        public void onCancel() {
                            stopLossTriggered = false;
                            placeOrder(amount, code, direction, openClose);
                        }
                    });


                } else {
                    stopLossTriggered = false;
                    placeOrder(amount, code, direction, openClose);

                }
            } else {
                // Continue places the close without a stop-loss; cancel leaves the dialog to do
                // nothing, and no order is sent.
                if ("平仓".equals(openClose)) {
                    if (!(Tool.isTrimEmpty(stopLossView.getTriggerPrice()) && "对手价".equals(stopLossView.getEntrustPrice()))) {

                        TipsDialog.getInstance().initDialog(HsActivityManager.getInstance().getCurrentActivity());
                        TipsDialog.getInstance().setMessage(getContext().getResources().
                                getString(R.string.stop_loss_not_pc));
                        TipsDialog.getInstance().setButtonText("继续");
                        TipsDialog.getInstance().setCancelText("取消");
                        TipsDialog.getInstance().setAutoDismiss(false);
                        TipsDialog.getInstance().setStopLossListener(new StopLossListener() {
                            @Override
                            public void onConfirm() {
                                stopLossTriggered = false;
                                placeOrder(amount, code, direction, openClose);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        TipsDialog.getInstance().showTitleLayout();
                        TipsDialog.getInstance().show();
                    } else {
                        stopLossTriggered = false;
                        placeOrder(amount, code, direction, openClose);
                    }

                } else {

                    if (stopLossTipsEnabled) {
                        // The prompt's confirm button opens the stop-loss editor and sends
                        // nothing, so the user must press the button again. Cancel places the
                        // order without a stop-loss.
                        if (Tool.isTrimEmpty(stopLossView.getTriggerPrice()) && "对手价".equals(stopLossView.getEntrustPrice())) {
                            TipsDialog.getInstance().initDialog(HsActivityManager.getInstance().getCurrentActivity());
                            TipsDialog.getInstance().setMessage(HsActivityManager.getInstance().getCurrentActivity().getResources().getString(R.string.stop_loss_tips1));
                            TipsDialog.getInstance().setButtonText("立即设置");
                            TipsDialog.getInstance().showTitleLayout();
                            TipsDialog.getInstance().setStopLossListener(new StopLossListener() {
                                @Override
                                public void onConfirm() {
                                    stopLossTriggered = true;
                                    stopLossView.expandEditMode();
                                }

                                @Override
                                public void onCancel() {
                                    stopLossTriggered = false;
                                    placeOrder(amount, code, direction, openClose);
                                }
                            });
                            TipsDialog.getInstance().show();
                        } else {
                            // The checks in this branch match those in the branch below, which
                            // runs when the prompt setting is off.
                            if (Tool.isTrimEmpty(stopLossView.getTriggerPrice()) && "对手价".equals(stopLossView.getEntrustPrice())) {
                                stopLossTriggered = false;
                                placeOrder(amount, code, direction, openClose);
                            } else {
                                if (!Tool.isNumber(stopLossView.getTriggerPrice())) {
                                    TradeTools.showToastText("触发价不符合规则");
                                    return;
                                } else {
                                    if (Double.parseDouble(stopLossView.getTriggerPrice()) == 0) {
                                        TradeTools.showToastText("触发价必须大于0");
                                        return;
                                    } else {
                                        // The entrust price may be a number or a keyword
                                        // containing "价". Only a numeric value of 0 is refused.
                                        if (!Tool.isNumber(stopLossView.getStopLossPrice()) && !stopLossView.getStopLossPrice().contains("价")) {
                                            TradeTools.showToastText("委托价不符合规则");
                                            return;
                                        } else {
                                            if (Tool.isNumber(stopLossView.getStopLossPrice())) {
                                                if (Double.parseDouble(stopLossView.getStopLossPrice()) == 0) {
                                                    TradeTools.showToastText("委托价必须大于0");
                                                    return;
                                                }
                                            }
                                            // The order is sent only when the trigger passes the
                                            // market checks; on failure checkTriggerPrice has
                                            // already shown the reason.
                                            if (checkTriggerPrice(direction)) {
                                                stopLossTriggered = true;
                                                placeOrder(amount, code, direction, openClose);
                                            } else {
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    } else {
                        // With the prompt setting off, an empty stop-loss sends the order straight
                        // away, and a set stop-loss gets the same checks as above.
                        if (Tool.isTrimEmpty(stopLossView.getTriggerPrice()) && "对手价".equals(stopLossView.getEntrustPrice())) {
                            stopLossTriggered = false;
                            placeOrder(amount, code, direction, openClose);
                        } else {
                            if (!Tool.isNumber(stopLossView.getTriggerPrice())) {
                                TradeTools.showToastText("触发价不符合规则");
                                return;
                            } else {
                                if (Double.parseDouble(stopLossView.getTriggerPrice()) == 0) {
                                    TradeTools.showToastText("触发价必须大于0");
                                    return;
                                } else {
                                    if (!Tool.isNumber(stopLossView.getStopLossPrice()) && !stopLossView.getStopLossPrice().contains("价")) {
                                        TradeTools.showToastText("委托价不符合规则");
                                        return;
                                    } else {
                                        if (Tool.isNumber(stopLossView.getStopLossPrice())) {
                                            if (Double.parseDouble(stopLossView.getStopLossPrice()) == 0) {
                                                TradeTools.showToastText("委托价必须大于0");
                                                return;
                                            }
                                        }
                                        if (checkTriggerPrice(direction)) {
                                            stopLossTriggered = true;
                                            placeOrder(amount, code, direction, openClose);
                                        } else {
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // With the feature off, the flag is cleared so the confirmation dialog and the success
            // path do not treat the order as having a stop-loss.
            stopLossTriggered = false;
            placeOrder(amount, code, direction, openClose);
        }
    }

    /**
     * Checks the trigger against the market for the opening direction. A buy needs a trigger below
     * the latest price and below the buy-more label; a sell needs one above the latest price and
     * above the sell-short label. Worked example: latest 3500, buy-more label 3499, buy trigger
     * 3499.5. It passes the first check (below 3500) but fails the second (not below 3499).
     */
    private boolean checkTriggerPrice(String direction) {
        // With no quote, the latest price counts as 0. A buy trigger of 10 then gives +10, which
        // is not below 0, so the check fails.
        double triggerMinusLatest = Double.parseDouble(stopLossView.getTriggerPrice()) - (realtime == null ? 0.0D : realtime.getNewPrice());
        boolean triggerOnRightSide = false;
        if ("买入".equals(direction)) {
            triggerOnRightSide = triggerMinusLatest < 0.0;
        } else if ("卖出".equals(direction)) {
            triggerOnRightSide = triggerMinusLatest > 0.0;
        }
        if (!triggerOnRightSide) {
            TipsDialog.getInstance().initDialog(HsActivityManager.getInstance().getCurrentActivity());
            TipsDialog.getInstance().setButtonText("确定");
            TipsDialog.getInstance().setMessage(getContext().getResources().
                    getString(R.string.trigger_price_tips));
            TipsDialog.getInstance().showTipsContent();
            TipsDialog.getInstance().show();
            return false;
        }
        boolean triggerPastLabel = false;
        if ("买入".equals(direction)) {
            // A non-numeric label such as "--" skips this second check.
            triggerPastLabel = Tool.isNumber(buyMoreNum.getText().toString()) && Double.parseDouble(stopLossView.getTriggerPrice()) >= Double.parseDouble(buyMoreNum.getText().toString());
        } else {
            if ("卖出".equals(direction)) {
                triggerPastLabel = Tool.isNumber(sellShortNum.getText().toString()) && Double.parseDouble(stopLossView.getTriggerPrice()) <= Double.parseDouble(sellShortNum.getText().toString());
            }
        }
        if (triggerPastLabel) {
            TipsDialog.getInstance().initDialog(HsActivityManager.getInstance().getCurrentActivity());
            TipsDialog.getInstance().setButtonText("确定");
            TipsDialog.getInstance().setMessage(getContext().getResources().
                    getString(R.string.trigger_price_tips2));
            TipsDialog.getInstance().showTipsContent();
            TipsDialog.getInstance().show();
            return false;
        }
        return true;
    }

    /**
     * Builds and sends the entrust packet. The price sent comes from the button label for the
     * action (buy-more, sell-short or close), not from the price input, so the labels must be
     * current. The price input text is used only when openClose is neither 开仓 nor 平仓.
     */
    private void placeOrder(String amount, String code, String direction, String openClose) {
        // An empty code comes from the remainder of a split close, and the name text is used
        // instead.
        if (Tool.isEmpty(code)) {
            code = stockNameInput.getText().toString().toUpperCase();
        }
        if (code.contains("&") && !HsConfiguration.getInstance().getParamConfig().getBoolean("is_enable_arbitrage")) {
            TradeTools.showToastText("暂不支持套利交易");
            return;
        }
        // The price input is only checked for being non-empty. The price actually sent is replaced
        // below by the button label.
        String priceInputText = priceInput.getText().toString();
        String priceText = priceInputText;
        if (TextUtils.isEmpty(priceInputText)) {
            TradeTools.showToastRes(R.string.priceisnull);
            return;
        } else {
            // Example: a buy-more tap with the counter type and best ask 3500 sends the buy-more
            // label "3500".
            if ("开仓".equals(openClose)) {
                if ("买入".equals(direction)) {
                    priceText = buyMoreNum.getText().toString();
                } else if ("卖出".equals(direction)) {
                    priceText = sellShortNum.getText().toString();
                }
            } else if ("平仓".equals(openClose)) {
                priceText = closeNum.getText().toString();
            }

            if (TextUtils.isEmpty(priceText)) {
                TradeTools.showToastRes(R.string.priceisnull);
                return;
            }
        }

        FutsEntrustConfirmPacket packet = new FutsEntrustConfirmPacket();
        packet.setInfoByParam("opposite_flag", "0");
        // The exchange type and contract code are looked up from the tag before they are needed.
        if (entrustProp == null || "".equals(entrustProp)) {
            updateContractInfo(stockNameInput.getTag().toString());
        }
        // A null contract code means the code table had no entry. The margin cache filled by the
        // 1510 reply is tried next. If the code is still empty, the order is dropped and a reload
        // of the code file is started.
        if (contractCode == null) {
            applyCodeMessage(codeMessageMap.get(stockNameInput.getTag().toString()));
            if (TextUtils.isEmpty(contractCode)) {
                UserLogUtils.getInstance().logError(String.format("码表中合约%s不存在", stockNameInput.getTag().toString()));
                HsToast.makeText(context, "合约不存在，尝试重新下载码表，请稍后重试", HsToast.LENGTH_SHORT).show();
                HsConfiguration.getInstance().getCodeFileConfig().refresh();
                return;
            }
        }
        if (Tool.isTrimEmpty(entrustProp)) {
            TradeTools.showToastText("交易所标志异常");
            return;
        }
        // Every exchange comparison below uses the normalized value, which is also sent as
        // exchange_type.
        entrustProp = Tool.normalizeExchangeType(entrustProp);
        // Index 2 is the market price type. Outside F3 and F5 it becomes entrust_prop F1 with
        // time_condition "3"; F4 is changed to FG below.
        if (priceInput.getText().toString().equals(priceTypeLabels[2])) {
            if (!("F3".equals(entrustProp)) && !("F5".equals(entrustProp))) {
                packet.setInfoByParam("entrust_prop", "F1");
                packet.setInfoByParam("time_condition", "3");
            }
        }
        // The lookup result above is overwritten with the normalized tag. The contract sent always
        // comes from the tag.
        contractCode = stockNameInput.getTag().toString();
        contractCode = Tool.normalizeContractCode(contractCode);
        if (contractCode.contains("&") && !HsConfiguration.getInstance().getParamConfig().getBoolean("is_enable_arbitrage")) {
            TradeTools.showToastText("暂不支持套利交易");
            return;
        }
        // The code table's contract code takes precedence. Without an entry, F2, F3, F5 and F6 get
        // a lower-case code and any other exchange an upper-case one.
        CodeMessage codeMessage = Tool.getCodeMessage(contractCode);

        if (codeMessage != null) {
            packet.setContractCode(codeMessage.getContractCode());
        } else {
            // For example, tag "AB2406" with exchange F3 and no table entry is sent as "ab2406".
            if (("F3".equals(entrustProp)) || ("F6".equals(entrustProp)) || ("F2".equals(entrustProp)) || ("F5".equals(entrustProp))) {
                packet.setContractCode(contractCode.toLowerCase());
            } else {
                packet.setContractCode(contractCode.toUpperCase());
            }
        }
        // Any side text containing "买" sends "1" and any other text "2". An open sends offset flag
        // "1" and a close "2".
        packet.setEntrustBs(toEntrustBs(direction));


        packet.setFuturesDirection(toOffsetFlag(openClose));

        // Checked is "0" and unchecked is "1", the same mapping loadPositionAmounts uses to match
        // positions.
        if (hedgeCheckBox.isChecked()) {
            packet.setHedgeType("0");
        } else {
            packet.setHedgeType("1");
        }
        packet.setEntrustAmount(amount);
        // Market orders outside F3 and F5 are sent with price "0". F3 and F5 are sent at the up
        // limit for a buy and the down limit for a sell, or an empty price when there is no quote.
        if (priceInput.getText().toString().equals(priceTypeLabels[2])) {
            if (!("F3".equals(entrustProp)) && !("F5".equals(entrustProp))) {
                packet.setFutuEntrustPrice("0");
                if ("F4".equals(entrustProp)) {
                    packet.setInfoByParam("entrust_prop", "FG");
                }
                packet.setInfoByParam("time_condition", "3");
            } else {
                packet.setFutuEntrustPrice(priceText);
            }

        } else {
            packet.setFutuEntrustPrice(priceText);
        }

        if (priceInput.getText().toString().equals(priceTypeLabels[2])) {
            if (("F3".equals(entrustProp)) || ("F5".equals(entrustProp))) {
                if ("买入".equals(direction)) {
                    packet.setFutuEntrustPrice(realtime != null ? (realtime.getUpLimitPrice() + "") : "");
                } else if ("卖出".equals(direction)) {
                    packet.setFutuEntrustPrice(realtime != null ? (realtime.getDownLimitPrice() + "") : "");
                }
            }

        }
        packet.setExchangeType(entrustProp);
        TradeInfoConfig config = HsConfiguration.getInstance().getTradeInfoConfig();
        // The futures account is picked by exchange and by the hedge_type just set, so the hedge
        // type must be set before this.
        String account = null;
        if (config != null) {
            Session ses = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
            if (ses != null) {
                account = ses.getFuturesAccount(entrustProp, packet.getInfoByParam("hedge_type"));
            }
        }
        packet.setFuturesAccount(account);
        List<Session.SeatModel> seats = null;
        if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() != null) {
            seats = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getSeatList(entrustProp);
        }
        // A seat number is sent only when the session lists exactly one seat for the exchange.
        if (seats != null && seats.size() == 1) {
            packet.setSeatNo(seats.get(0).getSeatNo());
        }

        Map<String, String> orderInfo = new HashMap<>();

        // Without a quoted name, the upper-case code is shown in the confirmation dialog.
        if (Tool.isTrimEmpty(stockName)) {
            stockName = code.toUpperCase();
        }
        orderInfo.put("stockname", stockName);
        orderInfo.put("stockcode", Tool.normalizeContractCode(contractCode));
        orderInfo.put("entrustPrice", priceText);
        orderInfo.put("amount", amount);
        orderInfo.put("buyorsell", direction);
        orderInfo.put("openorclose", openClose);
        if (hedgeCheckBox.isChecked()) {
            orderInfo.put("istbtj", "投机");
        } else {
            orderInfo.put("istbtj", "套保");
        }
        // These entries feed the confirmation dialog through setOrderInfo. "istbtj" shows the
        // hedge choice, and the trigger and stop-loss prices come from the stop-loss view.
        orderInfo.put("triggerprice", stopLossView.getTriggerPrice());
        orderInfo.put("stoplossprice", stopLossView.getStopLossPrice());
        orderInfo.put("tradedate", "当前交易日有效");
        // Close today's positions first; the rest is sent again once this order succeeds
        if (("F3".equals(entrustProp)) || ("F5".equals(entrustProp))) {
            if (todayOpenAmount > 0 && "平仓".equals(openClose) && !closingFlag) {
                // Example: todayOpenAmount 2 and amount "5" send 2 with futures_direction "4" and
                // set awaitingCloseConfirm. After success, networkHandler sends 5 - 2 = 3 as a
                // normal close. An amount of 2 or less is sent whole as a close-today order with
                // no follow-up.
                closeAmount = Integer.parseInt(amount);
                if (closeAmount > todayOpenAmount) {
                    packet.setEntrustAmount(todayOpenAmount + "");
                    awaitingCloseConfirm = true;
                }
                // Every F3 or F5 close entering this branch is labelled close-today in the dialog,
                // whether or not it is split.
                orderInfo.put("openorclose", "平今仓");
                packet.setFuturesDirection("4");
            }
        }
        // Order details handed to the stop-loss view. Cost and entrust prices are the sent price
        // text, and bull_or_bear is "1" for a buy and "0" for a sell.
        HashMap<String, String> stopLossMap = new HashMap<>();
        stopLossMap.put("cost_price", priceText);
        stopLossMap.put("futu_entrust_price", priceText);
        stopLossMap.put("amount", String.valueOf(amount));
        stopLossMap.put("entrust_amount", String.valueOf(amount));
        stopLossMap.put("price", stopLossView.getTriggerPrice());
        stopLossMap.put("entrust_bs", packet.getInfoByParam("entrust_bs"));
        stopLossMap.put("futures_direction", packet.getInfoByParam("futures_direction"));
        if (packet.getInfoByParam("entrust_bs").equals("1")) {
            stopLossMap.put("bull_or_bear", "1");
        } else if (packet.getInfoByParam("entrust_bs").equals("2")) {
            stopLossMap.put("bull_or_bear", "0");
        }
        // For closes (flag "2" or "4"), a stop-direction digit is appended to the session's close
        // map, "0" after a buy and "1" after a sell. Two sell closes on the same contract give
        // "11". Without a session, the record goes into a local map and is lost.
        if (packet.getInfoByParam("futures_direction").equals("2") || packet.getInfoByParam("futures_direction").equals("4")) {
            String stopDirection = "1";
            if (packet.getInfoByParam("entrust_bs").equals("1")) {
                stopDirection = "0";
            } else if (packet.getInfoByParam("entrust_bs").equals("2")) {
                stopDirection = "1";
            }
            HashMap<String, PingCangModel> hashMap = new HashMap<>();
            if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() != null) {
                hashMap = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getPingCangMap();
            }
            if (hashMap.get(contractCode.toUpperCase()) == null) {
                hashMap.put(contractCode.toUpperCase(), new PingCangModel(contractCode.toUpperCase(), stopDirection));
            } else {
                PingCangModel model = hashMap.get(contractCode.toUpperCase());
                model.setStopDirections(model.getStopDirections() + stopDirection);
                hashMap.put(contractCode.toUpperCase(), model);
            }
        }
        stopLossView.setStopLossmap(stopLossMap);
        // DrawLineTradeUtils receives the current stock for each order built here.
        DrawLineTradeUtils.setStock(this.stock);
        FutureTradeDialog.getInstance().setOrderInfo(orderInfo);
        // Dialog type 19 is the variant for an order with a stop-loss and 2 is the plain one. The
        // dialog is created now but shown only if confirmation is needed.
        if (stopLossTriggered) {

            FutureTradeDialog.getInstance().createDialog(getContext(), 19, "");
        } else {
            FutureTradeDialog.getInstance().createDialog(getContext(), 2, "");
        }

        // The remainder of a split close is sent at once, without asking again.
        if (closingFlag && "平仓".equals(openClose)) {
            FutureTradeDialog.getInstance().dismiss();
            RequestAPI.sendRequest(packet, networkHandler);
        } else {

            // With trade_confirm off, the packet is sent without a dialog. Otherwise the confirm
            // button sends it and cancel drops it.
            if (!HsConfiguration.getInstance().getRuntimeConfig().getBoolean("trade_confirm")) {
                if (FutureTradeDialog.getInstance() != null) {
                    FutureTradeDialog.getInstance().dismiss();
                }
                RequestAPI.sendRequest(packet, networkHandler);
            } else {
                if (FutureTradeDialog.getInstance().getConfirmButton() != null) {
                    FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    reportConfirmClick();
                                    FutureTradeDialog.getInstance().dismiss();
                                    RequestAPI.sendRequest(packet, networkHandler);
                                }
                            });
                }
                if (FutureTradeDialog.getInstance().getCancelButton() != null) {
                    FutureTradeDialog.getInstance().getCancelButton().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling clears awaitingCloseConfirm, so no remainder is sent for
                            // a split that never went out.
                            awaitingCloseConfirm = false;
                            FutureTradeDialog.getInstance().dismiss();
                        }
                    });
                }
                FutureTradeDialog.getInstance().show();
            }
        }
    }

    /**
     * Records which three-key button led to the confirmation, under the event name "tradeConfirm".
     */
    private void reportConfirmClick() {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("trade_confirm_btn_type", tradeButtonLabel);
        MobclickAgentUtils.onEventWithParams(getContext(), "tradeConfirm", eventMap);
    }

    /**
     * A null or blank side gives "1". Any text containing "买" gives "1" and any other text "2", so
     * "卖出" gives "2".
     */
    public String toEntrustBs(String direction) {
        if (direction != null && direction.trim().length() > 0) {
            if (direction.contains("买")) {
                return "1";
            } else {
                return "2";
            }
        } else {
            return "1";
        }
    }

    /**
     * Returns "2" only when the text contains "平仓" and not "开仓". Anything else, including blank
     * and "平今仓", gives "1". placeOrder sets "4" for close-today itself.
     */
    public String toOffsetFlag(String s) {
        if (s != null && s.trim().length() > 0) {
            if (s.contains("开仓")) {
                return "1";
            } else if (s.contains("平仓")) {
                return "2";
            } else {
                return "1";
            }
        } else {
            return "1";
        }
    }


    /**
     * Resets the price type to "对手价", puts no_data in every quote view, clears the button labels
     * and the keyboard's order, position and bail tips, and resets the stop-loss view. The stock,
     * the contract tag and the name text are kept.
     */
    public void clearPriceViews() {

        priceInput.setText("对手价");
        newPriceView.setText(R.string.no_data);
        newAmountView.setText(R.string.no_data);
        buyPriceView.setText(R.string.no_data);
        buyPriceView.setTag("");
        buyAmountView.setText(R.string.no_data);
        sellPriceView.setText(R.string.no_data);
        sellPriceView.setTag("");
        sellAmountView.setText(R.string.no_data);
        stopLossView.setLeastPriceStep(0);
        // The order tips are reset with the current quoteValues and tick but zero limits and
        // amount.
        softKeyBoard.updateOrderTips(null, quoteValues, leastPriceStep, 0, 0, 0);
        softKeyBoard.setMaxPositionTips("--", "--");
        softKeyBoard.setBailAmount("--");
        buyMoreNum.setText("");
        sellShortNum.setText("");
        closeNum.setText("");
        stockName = "";
        stopLossView.resetOnStockChanged();
    }


    /**
     * Like clearPriceViews, but it also clears the contract tag and name, and it leaves the
     * keyboard's maximum-position and bail tips as they are. Clearing the name fires the name
     * watcher.
     */
    public void resetInput() {
        stockNameInput.setTag("");
        stockNameInput.setText("");
        priceInput.setText("对手价");
        newPriceView.setText(R.string.no_data);
        newAmountView.setText(R.string.no_data);
        buyPriceView.setText(R.string.no_data);
        buyPriceView.setTag("");
        buyAmountView.setText(R.string.no_data);
        sellPriceView.setText(R.string.no_data);
        sellPriceView.setTag("");
        sellAmountView.setText(R.string.no_data);
        stopLossView.setLeastPriceStep(0);
        softKeyBoard.updateOrderTips(null, quoteValues, leastPriceStep, 0, 0, 0);
        buyMoreNum.setText("");
        sellShortNum.setText("");
        closeNum.setText("");
        stockName = "";
        stopLossView.resetOnStockChanged();
    }


    /**
     * Reads the stock from the "stock_key" entry. A null bundle leaves the current stock.
     */
    public void setData(Bundle bundle) {
        if (bundle != null) {
            stock = (Stock) bundle.get("stock_key");
        }
    }

    /**
     * Only sets the field; no views, quote or positions are refreshed.
     */
    public void setstock(Stock stock) {
        this.stock = stock;
    }

    /**
     * Fills the contract from a chosen stock. A null stock clears the input. If the tag already
     * holds the same code, nothing else changes unless reloadStock set suppressStockLoad.
     * Otherwise the side is cleared and derived again by onStockSelected, the price type is reset
     * to the counter price, and the listener is told.
     */
    public void setStockNameInput(Stock stk) {
        this.stock = stk;
        stockNameFromInput = true;
        if (stk == null) {
            clearStockInput();
            return;
        }

        // The tag comparison ignores case, so "ab2406" and "AB2406" count as the same contract.
        if (stockNameInput.getTag() != null
                && stockNameInput.getTag().toString().equalsIgnoreCase(stk.getCode().toUpperCase()) && !suppressStockLoad) {
            return;
        }
        selectionChanged = true;
        entrustDirection = "";
        directionType = 0;
        onStockSelected(this.stock, 0);
        int prec = Tool.getPricePrecision(stk.getCode());
        // A numeric label is formatted to the contract's price precision; a keyword is set as it
        // is.
        if (Tool.isNumber(priceTypeLabels[1])) {
            priceInput.setText(Tool.formatDecimal(prec, priceTypeLabels[1]));
        } else {
            priceInput.setText(priceTypeLabels[1]);
        }
        softKeyBoard.dismissPopups();
        // Marks the contract as set by code, which checkStockChanged reads.
        stockInputDone = true;
        listener.onStockChanged();

    }

    /**
     * Only a non-empty name is focused, with the cursor moved to its end.
     */
    public void focusStockInput() {
        if (stockNameInput != null && !Tool.isTrimEmpty(stockNameInput.getText().toString())) {
            String stockName = stockNameInput.getText().toString();
            stockNameInput.setSelection(stockName.length());
            stockNameInput.requestFocus();
        }
    }

    /**
     * Computes the three button prices. askPrice goes to buy-more, bidPrice to sell-short, and
     * back to close. The fifth argument is the price type. Quote "--" values become "0" before
     * formatting, and "--" results become empty. Text matching no price type keeps the given
     * prices, so a typed "3500.5" shows on both open buttons. Positions are loaded first, since
     * enableAmount decides whether close is offered.
     */
    public void refreshPriceLabels(Realtime rt, String firstPrice, String secondPrice, String priceText) {
        int prec = 0;
        String back = priceText;
        String askPrice = firstPrice;
        String bidPrice = secondPrice;
        // Loads today-open and available amounts for the current side before the close label is
        // chosen.
        if (stock != null) {
            loadPositionAmounts(stock.getCode(), entrustDirection);
        }
        if (rt != null) {
            String newP = "";
            String sellPrice = "";
            String sellQueuePrice = "";
            // newP holds the best bid and sellQueuePrice holds the latest price, despite their
            // names.
            if ((rt.getBuyItems() != null) && (rt.getBuyItems().size() > 0)) {
                newP = rt.getBuyItems().get(0).price + "";
            }
            if ((rt.getSellItems() != null) && (rt.getSellItems().size() > 0)) {
                sellPrice = rt.getSellItems().get(0).price + "";
            }
            sellQueuePrice = rt.getNewPrice() + "";
            // A missing quote shows as "--", which is turned into "0" so that Double.valueOf below
            // does not fail.
            if ("--".equals(newP)) {
                newP = "0";
            }
            if ("--".equals(sellPrice)) {
                sellPrice = "0";
            }
            if ("--".equals(sellQueuePrice)) {
                sellQueuePrice = "0";
            }
            prec = Tool.getPricePrecision(rt.getCode());
            // Queue price: buy-more at the best bid and sell-short at the best ask, each waiting
            // on its own side of the book.
            if (priceText.equals(priceTypeLabels[0])) {
                askPrice = Tool.formatDecimal(prec, newP);
                bidPrice = Tool.formatDecimal(prec, sellPrice);
                if (entrustDirection.equals(getContext().getResources().getString(R.string.buy))) {
                    back = Tool.formatDecimal(prec, newP);
                } else if (entrustDirection.equals(getContext().getResources().getString(R.string.sell))) {
                    back = Tool.formatDecimal(prec, sellPrice);
                }
            } else if (priceText.equals(priceTypeLabels[1])) {
                // Counter price: buy-more at the best ask and sell-short at the best bid. A zero
                // price is replaced by the latest price.
                if (rt.getBuyItems() != null) {
                    if (rt.getBuyItems().get(0).price == 0) {
                        newP = "" + rt.getNewPrice();
                    }
                }
                if (rt.getSellItems() != null) {
                    if (rt.getSellItems().get(0).price == 0) {
                        sellPrice = "" + rt.getNewPrice();
                    }
                }
                askPrice = Tool.formatDecimal(prec, sellPrice);
                bidPrice = Tool.formatDecimal(prec, newP);
                askPriceText = askPrice;
                bidPriceText = bidPrice;
                // The listener gets the counter prices for the position list, and the fields are
                // emptied again at once.
                listener.updateChicangContract(askPriceText, bidPriceText);
                askPriceText = "";
                bidPriceText = "";
                if (entrustDirection.equals(getContext().getResources().getString(R.string.buy))) {
                    back = Tool.formatDecimal(prec, sellPrice);
                } else if (entrustDirection.equals(getContext().getResources().getString(R.string.sell))) {
                    back = Tool.formatDecimal(prec, newP);
                }
            } else if (priceText.equals(priceTypeLabels[2])) {
                // Market price: buy-more shows the up limit and sell-short the down limit.
                askPrice = Tool.formatDecimal(prec, rt.getUpLimitPrice() + "");
                bidPrice = Tool.formatDecimal(prec, rt.getDownLimitPrice() + "");
                if ("卖出".equals(entrustDirection)) {
                    back = Tool.formatDecimal(prec, rt.getUpLimitPrice() + "");
                } else if ("买入".equals(entrustDirection)) {
                    back = Tool.formatDecimal(prec, rt.getDownLimitPrice() + "");
                }
            } else if (priceText.equals(priceTypeLabels[3])) {
                // Latest price: all three buttons show the latest price.
                askPrice = Tool.formatDecimal(prec, sellQueuePrice);
                bidPrice = Tool.formatDecimal(prec, sellQueuePrice);
                back = Tool.formatDecimal(prec, sellQueuePrice);
            } else if (priceText.equals(priceTypeLabels[4])) {
                // Super price: one tick through the opposite side. With bid 3499, ask 3500 and
                // tick 1, buy-more shows 3501 and sell-short 3498. A zero side stays 0.
                if ((Double.valueOf(sellPrice)) == 0) {
                    askPrice = Tool.formatDecimal(prec, "" + (Double.valueOf(sellPrice)));
                } else {
                    askPrice = Tool.formatDecimal(prec, "" + ((Double.valueOf(sellPrice)) + (Double.valueOf(leastPriceStep))));
                }
                if ((Double.valueOf(newP)) == 0) {
                    bidPrice = Tool.formatDecimal(prec, "" + (Double.valueOf(newP)));
                } else {
                    bidPrice = Tool.formatDecimal(prec, "" + ((Double.valueOf(newP)) - (Double.valueOf(leastPriceStep))));
                }
                // back is set here but replaced below by bidPrice or askPrice when the side is buy
                // or sell.
                if ("卖出".equals(entrustDirection)) {
                    if ((Double.valueOf(newP)) == 0) {
                        back = Tool.formatDecimal(prec, "" + (Double.valueOf(newP)));
                    } else {
                        back = Tool.formatDecimal(prec, "" + ((Double.valueOf(newP)) - (Double.valueOf(leastPriceStep))));
                    }
                } else if ("买入".equals(entrustDirection)) {
                    if ((Double.valueOf(newP)) == 0) {
                        back = Tool.formatDecimal(prec, "" + (Double.valueOf(sellPrice)));
                    } else {
                        back = Tool.formatDecimal(prec, "" + ((Double.valueOf(sellPrice)) + (Double.valueOf(leastPriceStep))));
                    }
                }
            }
        }
        // "--" is cleared so the number checks below choose the "--" display themselves.
        if ("--".equals(askPrice)) {
            askPrice = "";
        }
        if ("--".equals(bidPrice)) {
            bidPrice = "";
        }
        if ("--".equals(back)) {
            back = "";
        }
        // Positions are keyed without "TAS", the same as in onStockSelected.
        String code = stockNameInput.getTag().toString().toUpperCase();
        String codeTemp = code;
        if (code.contains("TAS")) {
            codeTemp = code.replace("TAS", "");
        }
        HashSet<String> bslist = chiCangBsMap.get(codeTemp);
        // No side and no positions mean nothing to close. Otherwise a long position closes at the
        // sell-short price and a short position at the buy-more price.
        if (("".equals(entrustDirection)) && (bslist == null || bslist.size() == 0)) {
            back = "无仓位";
            closeLayout.setClickable(false);
        } else {
            closeLayout.setClickable(true);
            if ("买入".equals(entrustDirection)) {
                back = bidPrice;
            } else if ("卖出".equals(entrustDirection)) {
                back = askPrice;
            }
        }
        // A non-numeric price, such as an empty result, shows "--".
        if (Tool.isNumber(askPrice)) {
            buyMoreNum.setText(Tool.formatDecimal(prec, askPrice));
        } else {
            buyMoreNum.setText("--");
        }
        if (Tool.isNumber(bidPrice)) {
            sellShortNum.setText(Tool.formatDecimal(prec, bidPrice));
        } else {
            sellShortNum.setText("--");
        }
        // When the map has an entry for the contract, directionType alone decides the close label,
        // and enableAmount is not checked.
        if (bslist != null) {
            switch (directionType) {
                case 0:
                    closeNum.setText("无仓位");
                    closeLayout.setClickable(false);
                    break;
                // The side text set first is replaced by the formatted price, or by "--", straight
                // away.
                case 1:
                    closeNum.setText("买入");
                    closeLayout.setClickable(true);
                    if (Tool.isNumber(bidPrice)) {
                        closeNum.setText(Tool.formatDecimal(prec, bidPrice));
                    } else {
                        closeNum.setText("--");
                    }
                    break;
                case 2:
                    closeNum.setText("卖出");
                    closeLayout.setClickable(true);
                    if (Tool.isNumber(askPrice)) {
                        closeNum.setText(Tool.formatDecimal(prec, askPrice));
                    } else {
                        closeNum.setText("--");
                    }
                    break;
                // With both sides held, close stays clickable. The click handler then asks the
                // user to pick a position.
                case 3:
                    closeNum.setText("--");
                    closeLayout.setClickable(true);
                    break;
            }
        } else {
            // Without a map entry, the label depends on the available amount: 0 shows no position,
            // and otherwise back is shown.
            if (Tool.isNumber(back)) {
                if (enableAmount == 0) {
                    closeNum.setText("无仓位");
                    closeLayout.setClickable(false);
                } else {
                    closeNum.setText(Tool.formatDecimal(prec, back));
                    closeLayout.setClickable(true);
                }
            } else {
                if (enableAmount == 0) {
                    closeNum.setText("无仓位");
                    closeLayout.setClickable(false);
                } else {
                    closeNum.setText(back);
                    closeLayout.setClickable(true);
                }
            }
        }

    }


    /**
     * Uses a pushed quote only for the current stock, matched by upper-case code. The quote fields
     * are copied into the stock, the views are redrawn and the contract data is read again from
     * the tag.
     */
    @Override
    public void receiveAuto(Realtime realtime) {
        if (realtime != null && stock != null && stock.getCode().toUpperCase().equals(realtime.getStockInfo().getCode().toUpperCase())) {
            this.stock.setStockName(realtime.getStockInfo().getStockName());
            // The stock can have no code-info object; the name is then set on the stock only.
            if (stock != null && stock.getmCodeInfoNew() != null) {
                stock.getmCodeInfoNew().setStockName(realtime.getStockInfo().getStockName());
            }
            this.stock.setNewPrice(realtime.getNewPrice());
            this.stock.setPrevClosePrice(realtime.getPrevClosePrice());
            this.stock.setPrevSettlementPrice(realtime.getPrevSettlementPrice());
            this.stock.setChiCang(realtime.getChiCang());
            this.stock.setRiZeng(realtime.getRiZeng() + "");
            this.stock.setAmount(realtime.getTotalVolume() + "");
            updateRealtime(realtime, false);
            // Refreshes the exchange type, the tick and quoteValues from the code table after each
            // push.
            updateContractInfo(stockNameInput.getTag().toString().toUpperCase());
        }
    }


    /**
     * The push subscription covers the current stock's code info only, and the list is empty with
     * no stock. A new list is returned on each call.
     */
    @Override
    public CopyOnWriteArrayList<StockInfoNew> getCodeInfos() {
        CopyOnWriteArrayList<StockInfoNew> stockInfos = new CopyOnWriteArrayList<>();
        if (stock != null) {
            stockInfos.add(stock.getmCodeInfoNew());
        }
        return stockInfos;
    }

    public void onVisibleNoop() {

    }


    /**
     * Every click first closes the numeric keyboard's popups. The search icon opens the search
     * keyboard; the two open buttons go straight to submitClose. Close checks the contract,
     * refuses when both sides are held and none is picked, reloads the amounts, and then closes on
     * the side opposite to the held one.
     */
    @Override
    public void onClick(View v) {
        if (softKeyBoard != null) {
            softKeyBoard.dismissPopups();
        }
        int viewId = v.getId();
        // The search keyboard, mode 2, is created once and bound to the name field.
        if (viewId == R.id.search_code) {
            hideSoftKeyboards();
            if (searchKeyBoard == null) {
                searchKeyBoard = new MySoftKeyBoard((Activity) getContext(), 2);
            }
            searchKeyBoard.switchKeyboard(2);
            searchKeyBoard.setTargetView(true, stockNameInput);
            searchKeyBoard.setAnchorView(stockNameInput);

            searchKeyBoard.refreshKeyboard();
        } else if (viewId == R.id.future_maiduo) {

            // Each button logs its own event and stores its label for the confirmation analytics.
            UserLogUtils.getInstance().logEvent("三键买多");
            tradeButtonLabel = "三键买多";
            submitClose("买入", "开仓");
        } else if (viewId == R.id.future_maikong) {
            UserLogUtils.getInstance().logEvent("三键卖空");
            tradeButtonLabel = "三键卖空";
            submitClose("卖出", "开仓");
        } else if (viewId == R.id.future_pingcang) {
            UserLogUtils.getInstance().logEvent("三键平仓");
            tradeButtonLabel = "三键平仓";
            // A null tag is refused before toString is called.
            if (stockNameInput.getTag() == null) {
                TradeTools.showToastRes(R.string.codeisforbidden);
                return;
            }
            String contract = "";
            try {
                contract = stockNameInput.getTag().toString();
            } catch (Exception e) {

            }
            // Lower-cased only for the empty check and the position load. The tag itself is read
            // again below for the position lookup.
            contract = contract.toLowerCase();
            if (TextUtils.isEmpty(contract)) {
                TradeTools.showToastRes(R.string.codeisforbidden);
                return;
            } else if (codeInvalid && TextUtils.isEmpty(contract)) {
                TradeTools.showToastRes(R.string.codebackisnull);
                RequestAPI.queryContractInfo(this.stock.getCode(), networkHandler);
                codeInvalid = false;
                return;
            } else if (!codeInvalid && TextUtils.isEmpty(contract)) {
                TradeTools.showToastRes(R.string.codeisforbidden);
                return;
            }

            if (TextUtils.isEmpty(amountInput.getText().toString())) {
                TradeTools.showToastRes(R.string.amountisnull);
            }
            String tag = stockNameInput.getTag().toString().toUpperCase();
            String codeTemp = tag;
            String aim = "";
            if (tag.contains("TAS")) {
                codeTemp = tag.replace("TAS", "");
            }
            HashSet<String> bslist = chiCangBsMap.get(codeTemp);
            // With both sides held and no new selection, a "--" side or label means no position
            // was picked, so a dialog asks for one.
            if (bslist != null && bslist.size() == 2
                    && !selectionChanged
                    && ("--".equals(entrustDirection) || "--".equals(closeNum.getText().toString()))) {
                FutureTradeDialog.getInstance().createDialog(getContext(), 15, "请先在持仓列表中选择要平仓的合约");
                FutureTradeDialog.getInstance().show();
                return;
            }
            // Reloads today-open and available amounts for the held side, so the over-limit check
            // and the split in placeOrder use current values.
            loadPositionAmounts(contract, entrustDirection);

            // A long position (buy held) is closed by selling and a short one by buying. A blank
            // side leaves the close side blank, and submitClose then asks for a position.
            if ("买入".equals(entrustDirection)) {
                aim = "卖出";
            } else if ("卖出".equals(entrustDirection)) {
                aim = "买入";
            }
            // Makes sure the exchange type is known before the close is sent.
            if (entrustProp == null || "".equals(entrustProp)) {
                updateContractInfo(stockNameInput.getTag().toString());
            }
            if (("F3".equals(entrustProp)) || ("F5".equals(entrustProp))) {
                submitClose(aim, "平仓");
            } else {
                submitClose(aim, "平仓");
            }
        }
    }

    /**
     * Fills the contract, amount and side. The amount and the stop-loss reset happen on every
     * call. A repeat of the last text and side returns next. A blank code only records the side.
     * Otherwise the side and type are set, positions are loaded and the tag and name are filled.
     * The price type becomes the counter price, and the flags mark a fresh contract awaiting its
     * quote.
     */
    public void setStockAndDirection(String stockAndWeipan, String name, String directionCN, String amount, boolean clearSoftKeyBoard) {

        // forceRefresh mirrors the flag, which also makes applyAmount ignore the typed and saved
        // amounts.
        forceRefresh = clearSoftKeyBoard;
        applyAmount(stockAndWeipan, amount, clearSoftKeyBoard);
        stopLossView.resetOnStockChanged();
        // lastStockText holds the last text seen by the name watcher, and lastDirectionText the
        // last side passed here.
        if (stockAndWeipan.equals(lastStockText) && lastDirectionText.equals(directionCN)) {
            return;
        }
        lastDirectionText = directionCN;
        // A blank code never reaches this block, so the side passed with it is only stored in
        // lastDirectionText.
        if (!Tool.isTrimEmpty(stockAndWeipan)) {
            stockAndWeipan = stockAndWeipan.toUpperCase();
            stockLoadPending = true;
            stockInputDone = true;
            if (name == null) {
                name = "";
            }
            // Same name, same side and a selection already in progress: nothing more to do.
            if (name.equals(stockNameInput.getText().toString()) && entrustDirection.equals(directionCN) && selectionChanged) {
                return;
            }
            entrustDirection = directionCN;
            String buyBs = getContext().getResources().getString(R.string.buy);
            String sellBs = getContext().getResources().getString(R.string.sell);
            // A side other than buy or sell, such as "--", leaves directionType as it was.
            if (directionCN.equals(buyBs)) {
                directionType = 1;
            } else if (directionCN.equals(sellBs)) {
                directionType = 2;
            }

            // Positions are loaded for the new side before any label is drawn.
            loadPositionAmounts(stockAndWeipan, entrustDirection);
            // A "TAS" contract whose name is already in the field keeps its text and tag. Only the
            // labels are redrawn, with "0" as every price argument.
            if (stockAndWeipan.toUpperCase().contains("TAS") && stockNameInput.getText().toString().toUpperCase().contains(name.toUpperCase())) {
                refreshPriceLabels(realtime, "0", "0", "0");
                selectionChanged = true;
                pricePending = true;
                priceReset = false;
                quoteReady = true;
                return;
            }

            // The tag is set before the text, because setting the text fires the name watcher and
            // the search that matches candidates against the tag.
            if (!stockNameInput.getText().toString().equalsIgnoreCase(name)) {
                stockNameInput.setTag(stockAndWeipan);
                stockNameInput.setText(name);
            }

            if (name.length() <= stockNameInput.getText().toString().length()) {
                stockNameInput.setSelection(name.length());
            }
            // Threshold 10 keeps the dropdown from opening for text set by code.
            stockNameInput.setThreshold(10);
            int prec = 0;
            prec = Tool.getPricePrecision(stockAndWeipan);
            // The counter price type is set again for the new contract, with the cursor placed
            // after it.
            if (Tool.isNumber(priceTypeLabels[1])) {
                priceInput.setText(Tool.formatDecimal(prec, priceTypeLabels[1]));
            } else {
                priceInput.setText(priceTypeLabels[1]);
            }
            priceInput.setSelection(priceTypeLabels[1].length());
            // These flags mark the contract as freshly filled while its quote is awaited.
            selectionChanged = true;
            pricePending = true;
            priceReset = false;
            quoteReady = true;
        }
    }

    /**
     * Fills the amount. Unless clearSoftKeyBoard is set, an amount above 1 already typed for the
     * same contract with a chosen side is kept. Otherwise an amount saved in preferences under
     * code type plus stock code takes precedence over amount.
     */
    private void applyAmount(String code, String amount, boolean clearSoftKeyBoard) {
        if (!clearSoftKeyBoard) {
            String typedAmount = amountInput.getText().toString();
            int number = 0;
            try {
                number = Integer.parseInt(typedAmount);
            } catch (Exception e) {
                HsLog.error(e);
                number = 0;
            }
            // Example: tag "AB2406", side buy and typed "3" for "AB2406" keep 3 lots. A typed "1"
            // is replaced.
            if (code != null && code.equals(String.valueOf(stockNameInput.getTag())) && !TextUtils.isEmpty(entrustDirection)
                    && !("--".equals(entrustDirection)) && number > 1) {
                return;
            }
            // Use the amount saved for this contract, if any
            CodeMessage cm = HsConfiguration.getInstance().getCodeMessageMap().get(code.toUpperCase());
            if (cm != null) {
                String savedAmount = ShPrefSetUtils.getInstance(context).getString(cm.getCodeType() + cm.getCode(), "");
                if (!TextUtils.isEmpty(savedAmount)) {
                    amountInput.setText(savedAmount);
                    try {
                        amountInput.setSelection(savedAmount.length());
                    } catch (IndexOutOfBoundsException e) {
                        HsLog.error(e.getMessage());
                    }
                    return;
                }
            }
        }
        // The selection is placed after the new text. An out-of-range index is logged, not thrown.
        amountInput.setText(amount);
        try {
            amountInput.setSelection(amount.length());
        } catch (IndexOutOfBoundsException e) {
            HsLog.error(e.getMessage());
        }
    }

    public MySoftKeyBoard getMySoftKeyBoard() {
        return softKeyBoard;
    }


    /**
     * Push is registered only when a stock is set, since getCodeInfos is otherwise empty.
     */
    public void onVisible() {
        if (getCodeInfos() != null && getCodeInfos().size() > 0) {
            AutoPushUtil.registerListener(this);
        }
    }


    /**
     * Unregisters from pushed quotes; receiveAuto stops being called for this view.
     */
    public void stopAutoPush() {
        AutoPushUtil.unregisterListener(this);
    }

    /**
     * Allows the 3001 quote reply to register the push listener again after destroy.
     */
    public void resumePage() {
        pageDestroyed = false;
    }

    /**
     * Unregisters the receiver, blocks push re-registration, drops queued messages on all three
     * handlers, and stops the push.
     */
    public void destroy() {
        unregisterBroadcast();
        pageDestroyed = true;
        dataCenterHandler.removeCallbacksAndMessages(null);
        networkHandler.removeCallbacksAndMessages(null);
        searchHandler.removeCallbacksAndMessages(null);
        stopAutoPush();
    }

    /**
     * Asks for contract data for the current stock, with the reply going to networkHandler.
     * Nothing is sent without a stock.
     */
    public void requestQuote() {
        if (this.stock != null) {
            RequestAPI.queryContractInfo(this.stock.getCode(), networkHandler);
        }
    }


    /**
     * Handles trade-server replies. msg.obj must be an INetworkEvent. A non-zero return code
     * closes the progress dialog: a failed order (1004) clears the split-close flags, and a failed
     * amount query (1003) resets the order tips with amount 0. A reply without a message body is
     * ignored.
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
            INetworkEvent event = (INetworkEvent) msg.obj;
            if (event.getReturnCode() != 0) {
                dismissProgress();
                // A failed order cannot be followed by its remainder, so both split flags are
                // cleared.
                if (event.getFunctionId() == 1004) {
                    if (awaitingCloseConfirm) {
                        awaitingCloseConfirm = false;
                    }
                    if (closingFlag) {
                        closingFlag = false;
                    }
                } else if (1003 == event.getFunctionId()) {
                    // Without a quote, there are no limits for the tips, so nothing is updated.
                    if (realtime == null) {
                        return;
                    }
                    softKeyBoard.updateOrderTips(null, quoteValues, leastPriceStep, realtime.getUpLimitPrice(), realtime.getDownLimitPrice(), 0);
                }
            } else {
                int id = event.getFunctionId();
                byte[] data = event.getMessageBody();
                if (data == null) {
                    return;
                }
                switch (id) {
                    // Only the queue amount is reset here; the reply body is not read.
                    case 1503:
                        queueAmount = 0;
                        break;
                    // Caches the margin ratio for the contract. An empty ratio is not cached.
                    case 1510: {
                        dismissProgress();
                        FutsContractBailQuery packet = new FutsContractBailQuery(data);
                        String bail = packet.getMarginRatio();
                        if (!TextUtils.isEmpty(bail)) {
                            CodeMessage codeMessage = new CodeMessage();
                            codeMessage.setCodeType(packet.getContractCode());
                            codeMessage.setCode(packet.getContractCode());
                            codeMessage.setMarginRatio(bail);
                            // Cached under the contract tag. placeOrder reads this cache
                            // only as a last resort.
                            codeMessageMap.put(String.valueOf(stockNameInput.getTag()), codeMessage);
                        }
                    }
                    break;
                    // Maximum open amount for one side. The value is parsed as a float and
                    // truncated, so "12.0" gives 12. A blank value gives 0.
                    case 1003:
                        FutsEntrustPriceQuery res = new FutsEntrustPriceQuery(data);
                        if (realtime == null) {
                            return;
                        }
                        if (Tool.isTrimEmpty(res.getEnableAmount())) {
                            queueAmount = 0;
                        } else {
                            queueAmount = (int) Float.parseFloat(res.getEnableAmount());
                        }

                        // Both side queries share this handler, and the event id decides which
                        // side's amount this reply sets.
                        if (bidRequestId == event.getEventId()) {
                            bidQueueAmount = queueAmount;
                        }
                        if (askRequestId == event.getEventId()) {
                            askQueueAmount = queueAmount;
                        }
                        if (stock != null) {
                            softKeyBoard.setBailVisible(Tool.isOption(stock.getStockTypeCode()));
                        }
                        // The tips show the last amount received for each side, so one side can
                        // still be 0 while the other reply is pending.
                        softKeyBoard.setMaxPositionTips("" + bidQueueAmount, "" + askQueueAmount);
                        stopLossView.setLeastPriceStep(leastPriceStep);
                        softKeyBoard.updateOrderTips("open", quoteValues, leastPriceStep, realtime.getUpLimitPrice(), realtime.getDownLimitPrice(), queueAmount);
                        break;

                    // Order result. A successful reply either sends the rest of a split close or
                    // shows the entrust number and refreshes the lists. A failure shows the error
                    // text.
                    case 1004: {
                        FutsEntrustConfirmPacket confirmPacket = new FutsEntrustConfirmPacket(data);
                        String entrustAmount = confirmPacket.getEntrustAmount();
                        // A reply without an entrust amount is ignored.
                        if (entrustAmount != null) {
                            if ("0".equals(event.getErrorNo())
                                    && (Tool.isEmpty(confirmPacket.getErrorNo()) || "0".equals(confirmPacket.getErrorNo()))) {
                                String futureDirection = null;
                                // The futures direction is read back from the request packet to
                                // tell a close-today order from the others.
                                if (event.getRequestPacket() != null) {
                                    if (event.getRequestPacket().toByteArray() != null) {
                                        FutsEntrustConfirmPacket requestPacket = new FutsEntrustConfirmPacket(event.getRequestPacket().toByteArray());
                                        futureDirection = requestPacket.getInfoByParam("futures_direction");
                                    }
                                }
                                // Only a close-today request on F3 or F5 with a pending remainder
                                // takes this branch.
                                if ((("4".equals(futureDirection) || "平今仓".equals(futureDirection)))
                                        && (("F3".equals(entrustProp) || "F5".equals(entrustProp))) && awaitingCloseConfirm) {
                                    // Today's part is closed; send the remaining amount as a normal close
                                    awaitingCloseConfirm = false;
                                    closingFlag = true;
                                    String aim = "";
                                    if ("买入".equals(entrustDirection)) {
                                        aim = "卖出";
                                    } else if ("卖出".equals(entrustDirection)) {
                                        aim = "买入";
                                    }
                                    // Example: closeAmount 5 and todayOpenAmount 2 send "3". The
                                    // empty code makes placeOrder use the name text.
                                    submitOrder((closeAmount - todayOpenAmount) + "", "", aim, "平仓");
                                } else {
                                    // A successful remainder, or any plain order, ends a split
                                    // here.
                                    if (closingFlag) {
                                        closingFlag = false;
                                    }
                                    MobclickAgentUtils.onEvent(context, "trade_trade");
                                    String resultMessage = "委托成功";
                                    String entrustNo = confirmPacket.getEntrustNo();
                                    if ((entrustNo != null) && (entrustNo.trim().length() > 0)) {
                                        resultMessage = "委托成功\n委托编号：" + entrustNo;
                                    }
                                    // After a successful order, the price type goes back to the
                                    // counter price.
                                    priceInput.setText(counterPriceType);
                                    if (stopLossTriggered) {
                                        stopLossView.saveStopLossEntrust(entrustNo);
                                    }
                                    FutureTradeDialog.getInstance().createDialog(getContext(), 8, resultMessage);
                                    FutureTradeDialog.getInstance().show();

                                }
                                // The listener refreshes after every successful reply, including
                                // the first half of a split.
                                listener.onRefresh();
                                listener.onTradeEvent(Keys.ENTRUST_REFRESH);
                            } else {
                                // The error text comes from the reply packet.
                                String resultMessage = null;
                                if (("F3".equals(entrustProp)) || ("F5".equals(entrustProp))) {
                                    // On F3 or F5, a failure while closingFlag is set means
                                    // today's part went through and the remainder did not. The
                                    // contract input is cleared.
                                    if (closingFlag) {
                                        MobclickAgentUtils.onEvent(context, "trade_trade");
                                        resultMessage = "平今成功,平昨失败\n" + confirmPacket.getErrorInfo();
                                        closingFlag = false;
                                        stockNameInput.setTag("");
                                        stockNameInput.setText("");
                                        priceInput.setText(counterPriceType);
                                    } else {
                                        resultMessage = "委托失败\n" + confirmPacket.getErrorInfo();
                                    }
                                } else {
                                    resultMessage = "委托失败\n" + confirmPacket.getErrorInfo();
                                }
                                FutureTradeDialog.getInstance().createDialog(getContext(), 8, resultMessage);
                                FutureTradeDialog.getInstance().show();
                            }
                        }
                        break;


                    }

                    // Works out the margin for one lot as latest price × deposit ratio ×
                    // multiplier + fixed deposit, with two decimals. For example, 3500 × 0.1 × 10
                    // + 0 gives "3500.00". If a value or the quote is missing, "--" is shown.
                    case 1544: {
                        FutsCashDepositQueryPacket packet = new FutsCashDepositQueryPacket(data);
                        String bailCash = packet.getFixedDeposit();
                        String bailRatio = packet.getDepositRatio();
                        HsLog.error("======OpenBailRatio====" + bailRatio + "-------amountPerHand--" + amountPerHand + "===bailBalance=" + bailCash);
                        if (!Tool.isTrimEmpty(bailCash) && !Tool.isTrimEmpty(bailRatio) && !Tool.isTrimEmpty(amountPerHand) && realtime != null) {
                            DecimalFormat df = new DecimalFormat("#######0.00");
                            double pureMargin = Double.parseDouble(bailCash);
                            bailCash = df.format((realtime.getNewPrice() * (Double.parseDouble(bailRatio)) * (Double.parseDouble(amountPerHand)) + pureMargin) * 1.0);
                        } else {
                            bailCash = "--";
                        }
                        if (stock != null) {
                            softKeyBoard.setBailVisible(Tool.isOption(stock.getStockTypeCode()));
                        }
                        softKeyBoard.setBailAmount(bailCash);
                        break;
                    }
                    default:
                        break;

                }

            }

        }

    };

    /**
     * Asks the server for the largest open amount on each side at the current button prices. It
     * returns false only when no stock is set; with no exchange type or a blank name it returns
     * true without sending. The 3001 quote reply calls it and registers the push again only on
     * true.
     */
    public boolean requestEntrustPrice() {

        FutsEntrustPriceQuery packet = new FutsEntrustPriceQuery();

        // The exchange type comes from updateContractInfo, so a contract not found in the code
        // table sends nothing.
        if (entrustProp == null || Tool.isTrimEmpty(stockNameInput.getText().toString())) {
            return true;
        }
        packet.setExchangeType(entrustProp);


        // The hedge type must be set before the account lookup below, which reads hedge_type from
        // the packet.
        if (hedgeCheckBox.isChecked()) {
            HsLog.error("=====setreqestFCQ==setHedgeType===0");
            packet.setHedgeType("0");
        } else {
            HsLog.error("=====setreqestFCQ==setHedgeType===1");
            packet.setHedgeType("1");
        }
        String account = null;
        if (HsConfiguration.getInstance().getTradeInfoConfig() != null) {
            Session ses = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
            if (ses != null) {
                account = ses.getFuturesAccount(entrustProp, packet.getInfoByParam("hedge_type"));
            }
        }
        packet.setFuturesAccount(account);
        // The account is set on the packet before this check, so it is filled even when nothing is
        // sent.
        if (stock == null) {
            return false;
        }
        // contractCode is replaced with the normalized tag, as in placeOrder.
        contractCode = stockNameInput.getTag().toString();
        contractCode = Tool.normalizeContractCode(contractCode);
        CodeMessage codeMessage = Tool.getCodeMessage(contractCode);
        if (codeMessage != null) {
            packet.setContractCode(codeMessage.getContractCode());
        } else {
            if (("F3".equals(entrustProp)) || ("F6".equals(entrustProp)) || ("F2".equals(entrustProp)) || ("F5".equals(entrustProp))) {
                packet.setContractCode(contractCode.toLowerCase());
            } else {
                packet.setContractCode(contractCode.toUpperCase());
            }
            HsLog.error("=====setreqestFCQ==setContractCode===" + contractCode);
        }
        // Always queried as an open ("1"). Both sides reuse this packet, with the price and side
        // overwritten before each send.
        packet.setFuturesDirection("1");
        queueAmount = 0;
        // With trade_style on, no amount query is sent.
        if (!HsConfiguration.getInstance().getRuntimeConfig().getBoolean("trade_style")) {
            if (buyPriceView != null) {
                if (!Tool.isTrimEmpty(buyPriceView.getText().toString())) {
                    // A side is queried only when its quote view is tagged with this contract, so
                    // a quote from another contract does not send a query.
                    if (contractCode.equals(buyPriceView.getTag().toString())) {
                        HsLog.error("=====setreqestFCQ==setFutuEntrustPrice===" + buyMoreNum.getText().toString());
                        packet.setFutuEntrustPrice(buyMoreNum.getText().toString());
                        packet.setEntrustBs("1");
                        bidRequestId = RequestAPI.sendRequest(packet, networkHandler);
                    }
                }
            }
            if (sellPriceView != null) {
                if (!Tool.isTrimEmpty(sellPriceView.getText().toString())) {
                    if (contractCode.equals(sellPriceView.getTag().toString())) {
                        HsLog.error("=====setreqestFCQ==setFutuEntrustPrice===" + sellShortNum.getText().toString());
                        // The sell side uses the sell-short label as its price and entrust_bs "2".
                        packet.setFutuEntrustPrice(sellShortNum.getText().toString());
                        packet.setEntrustBs("2");
                        askRequestId = RequestAPI.sendRequest(packet, networkHandler);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Applies a code-table entry passed in directly. It matches updateContractInfo except that the
     * stop-loss view's tick is not updated. A null entry only sets contractCode to null, and
     * placeOrder takes that as a missing contract.
     */
    private void applyCodeMessage(CodeMessage codeMessage) {
        if (codeMessage == null) {
            contractCode = null;
            return;
        } else {
            entrustProp = codeMessage.getExchangeType();
            contractCode = codeMessage.getContractCode();
            // Without a stock or a quote, only the exchange, contract code and flag are set.
            codeInvalid = true;
        }
        if (stock == null) {
            return;
        }
        int prec = H5DataCenter.getInstance().getPricePrecision(stock.getStockTypeCode());
        leastPriceStep = codeMessage.getMinPriceStep();
        // The tick is rounded through its text form. For example, 0.2 at precision 1 stays 0.2.
        leastPriceStep = Float.parseFloat(Tool.formatDecimal(prec, leastPriceStep + ""));
        if (realtime == null) {
            return;
        }
        if (realtime.getBuyItems() == null) {
            return;
        }
        // Here the fourth entry is the down limit, not the latest price used by updatePriceViews.
        quoteValues = null;
        if ("--".equals(realtime.getBuyItems().get(0).price + "")) {
            quoteValues = new String[]{realtime.getBuyItems().get(0).price + "", realtime.getSellItems().get(0).price + "", realtime.getUpLimitPrice() + "", realtime.getDownLimitPrice() + "", "0"};
        } else {
            quoteValues = new String[]{realtime.getBuyItems().get(0).price + "", realtime.getSellItems().get(0).price + "", realtime.getUpLimitPrice() + "", realtime.getDownLimitPrice() + "", Tool.formatDecimal(prec, (realtime.getSellItems().get(0).price + Double.valueOf(leastPriceStep)) + "")};
        }
    }

    /**
     * Looks the contract up in the code table and stores its exchange type, contract code and
     * tick, then rebuilds quoteValues from the last quote. A missing entry sets contractCode to
     * null and leaves entrustProp as it was.
     */
    public void updateContractInfo(String code) {
        CodeMessage codeMessage = Tool.getCodeMessage(Tool.normalizeContractCode(code));
        if (codeMessage == null) {
            contractCode = null;
            return;
        } else {
            entrustProp = codeMessage.getExchangeType();
            contractCode = codeMessage.getContractCode();
            codeInvalid = true;
        }
        if (stock == null) {
            return;
        }
        int prec = H5DataCenter.getInstance().getPricePrecision(stock.getStockTypeCode());
        leastPriceStep = codeMessage.getMinPriceStep();
        leastPriceStep = Float.parseFloat(Tool.formatDecimal(prec, leastPriceStep + ""));
        // Unlike applyCodeMessage, the stop-loss view gets the new tick too.
        stopLossView.setLeastPriceStep(leastPriceStep);
        if (realtime == null) {
            return;
        }
        if (realtime.getBuyItems() == null) {
            return;
        }
        quoteValues = null;
        if ("--".equals(realtime.getBuyItems().get(0).price + "")) {
            quoteValues = new String[]{realtime.getBuyItems().get(0).price + "", realtime.getSellItems().get(0).price + "", realtime.getUpLimitPrice() + "", realtime.getDownLimitPrice() + "", "0"};
        } else {
            quoteValues = new String[]{realtime.getBuyItems().get(0).price + "", realtime.getSellItems().get(0).price + "", realtime.getUpLimitPrice() + "", realtime.getDownLimitPrice() + "", Tool.formatDecimal(prec, (realtime.getSellItems().get(0).price + Double.valueOf(leastPriceStep)) + "")};
        }
    }


    /**
     * Must be called before any stock change or quote. Many paths call the listener without a null
     * check.
     */
    public void setFutureTradeMiddleListener(FutureTradeMiddleListener listener) {
        this.listener = listener;
    }


    /**
     * Unregistering first makes sure the view is registered once.
     */
    public void restartAutoPush() {
        AutoPushUtil.unregisterListener(this);
        AutoPushUtil.registerListener(this);
    }


    /**
     * The map object itself is stored, so the caller's later changes to it are seen here.
     */
    public void setChicangBsList(HashMap<String, HashSet<String>> list) {
        this.chiCangBsMap = list;
    }


    /**
     * Callbacks from the numeric keyboard. Showing it queries the open amounts, typing hides the
     * select icons, and touching it clears the side.
     */
    TradeKeyBoardListener keyBoardListener = new TradeKeyBoardListener() {
        @Override
        public void onCodeFocus(boolean isneedshow) {
            setisNeedShowNameAdapter(isneedshow);
        }

        @Override
        public void onKeyboardShow() {
            // Each time the keyboard opens, the maximum open amounts are queried again.
            FutureTradeMiddleView.this.requestEntrustPrice();
        }

        @Override
        public void onInputChanged() {
            FutureTradeMiddleView.this.hideSelectIcons();
        }

        @Override
        public void onKeyboardTouch() {
            // Touching the keyboard drops the side, so the close button no longer follows the
            // picked position.
            entrustDirection = "";
        }

        @Override
        public String getStockCode() {
            if (stockNameInput.getText() != null) {
                return stockNameInput.getText().toString();
            } else {
                return "";
            }
        }


        @Override
        public String[] getPriceOptions() {
            // No extra price options are offered to the keyboard.
            return new String[0];
        }

        @Override
        public EditText getPriceView() {
            return priceInput;
        }

        @Override
        public boolean isFastTrade() {
            return false;
        }

    };


    /**
     * Formats the price text and redraws the button prices with it as the price type.
     */
    TextViewWatcher priceWatcher = new TextViewWatcher(10, -1) {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // The watcher is removed while formatText edits the text, so the edit does not call it
            // again, and it is added back afterwards.
            priceInput.removeTextChangedListener(priceWatcher);
            formatText(s);
            priceInput.addTextChangedListener(priceWatcher);
            String text = s.toString();
            // Without a contract name, there is nothing to price.
            if (stockNameInput.length() > 0) {
                refreshPriceLabels(realtime, text, text, text);
            }
        }
    };
    /**
     * Reacts to contract-name edits. The same text again only resets the stop-loss view. New text
     * resets the selection, sets the box back to checked, tells the listener and resets the
     * stop-loss view. An empty name drops the stock, quote and push. Other text clears the prices
     * and starts a filtered search, answered as 3002.
     */
    TextViewWatcher stockNameWatcher = new TextViewWatcher(10, -1) {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s) {

            super.afterTextChanged(s);
            // Programmatic setText with unchanged text returns here before any search starts.
            if (lastStockText.equals(s.toString())) {
                stopLossView.resetOnStockChanged();
                return;
            }
            lastStockText = s.toString();
            selectedIndex = 0;
            selectedCodes.clear();

            stockNameInput.setSelection(stockNameInput.getText().toString().length());
            // A new contract starts as checked; only a later setHedgeType call or the user changes
            // it.
            hedgeCheckBox.setChecked(true);//默认投机

            if (listener.isNeedShowNameAdapter()) {
                stockNameInput.setThreshold(1);
            }
            stopLossView.resetOnStockChanged();
            listener.onStockChanged();
            // An empty name clears every quote-driven state. The tips get four empty strings and a
            // tick of 0.
            if (s.toString().trim().length() <= 0) {

                stock = null;
                clearPriceViews();
                stopAutoPush();
                if (realtime != null) {
                    realtime = null;
                }
                // Four entries, one fewer than the arrays built from a quote.
                quoteValues = new String[]{"", "", "", ""};
                softKeyBoard.setPriceLabels(quoteValues);
                stopLossView.setEntrustPriceTypes(quoteValues);
                softKeyBoard.updateOrderTips(null, quoteValues, 0, 0, 0, 0);
                return;
            }
            HsLog.error("====StockName===" + stockNameInput.getText().toString());
            clearPriceViews();
            checkStockChanged();
            if (!Tool.isTrimEmpty(s.toString())) {
                // Text set by setStockNameInput keeps the current quote until the search answers;
                // any other text clears it first.
                if (stockNameFromInput) {
                    H5DataCenter.getInstance().queryStockListFiltered(s.toString(), false, 0, dataCenterHandler, null);
                    stockNameFromInput = false;
                } else {
                    realtime = null;
                    H5DataCenter.getInstance().queryStockListFiltered(s.toString(), false, 0, dataCenterHandler, null);
                }
            }
        }
    };

    // Clears a leading single "0" from the amount input
    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            String input = s.toString();
            // Only a text that is exactly "0" is cleared; "10" and "05" stay.
            if (s.toString().length() == 1) {
                if ("0".equals(input)) {
                    s.clear();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };


    @SuppressLint("HandlerLeak")
    private final Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {


                // Sent when the search gave no list, so the adapter is rebuilt over an empty
                // candidate list.
                case 33:
                    ArrayList<String> filters = new ArrayList<>();
                    codeSearchAdapter = new MyCodeSearchAdapter(FutureTradeMiddleView.this.getContext(), stockCandidates, filters);
                    codeSearchAdapter.getFilter().filter(stockNameInput.getText());
                    stockNameInput.setAdapter(codeSearchAdapter);
                    stockLoadPending = false;
                    break;

                // Sent each time search results arrive, before the stock is resolved, so old
                // prices do not stay on the buttons.
                case 11:
                    stopLossView.setLeastPriceStep(leastPriceStep);
                    softKeyBoard.updateOrderTips(null, quoteValues, leastPriceStep, 0, 0, 0);
                    buyMoreNum.setText("");
                    sellShortNum.setText("");
                    closeNum.setText("");
                    break;
                // Options are never removed; other types are removed when the filter rejects them.
                case 22:
                    ArrayList<String> filters2 = new ArrayList<>();
                    for (int i = 0; i < stockCandidates.size(); i++) {
                        if (!Tool.isOption(stockCandidates.get(i).getStockTypeCode())) {
                            if (Tool.isFilteredOut(stockCandidates.get(i).getCodeInfo())) {
                                // The index steps back after a removal, so the next candidate,
                                // which moved into this slot, is still checked.
                                stockCandidates.remove(i);
                                i--;
                            }
                        }
                    }
                    for (int i = 0; i < stockCandidates.size(); i++) {
                        filters2.add(stockCandidates.get(i).getCode());
                    }
                    codeSearchAdapter = new MyCodeSearchAdapter(FutureTradeMiddleView.this.getContext(), stockCandidates, filters2);
                    codeSearchAdapter.getFilter().filter(stockNameInput.getText());
                    stockNameInput.setAdapter(codeSearchAdapter);
                    break;
                default:
                    break;
            }

        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler dataCenterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Quote reply. It is stored before the stock check, then ignored if it belongs to
                // another contract. For the current stock, the quote fields are copied, the views
                // and contract data are refreshed, the margin and open amounts are requested and
                // the push is registered again.
                case 3001: {
                    DataCenterMessage dataCenterMessage = (DataCenterMessage) msg.obj;
                    // getData receives the current realtime as its argument.
                    realtime = dataCenterMessage.getData(realtime);
                    if (stock == null) {
                        return;
                    }
                    softKeyBoard.setBailVisible(Tool.isOption(stock.getStockTypeCode()));
                    // A late quote for a previous contract is dropped here.
                    if (!(stock.getCode().toUpperCase()).equals(realtime.getStockInfo().getCode().toUpperCase())) {
                        return;
                    }

                    stock.setStockName(realtime.getStockInfo().getStockName());
                    stock.getmCodeInfoNew().setStockName(realtime.getStockInfo().getStockName());
                    stock.setNewPrice(realtime.getNewPrice());
                    stock.setPrevClosePrice(realtime.getPrevClosePrice());
                    stock.setPrevSettlementPrice(realtime.getPrevSettlementPrice());
                    stock.setChiCang(realtime.getChiCang());
                    stock.setRiZeng(realtime.getRiZeng() + "");
                    stock.setAmount(realtime.getTotalVolume() + "");
                    updateRealtime(realtime, false);
                    // The contract data is refreshed from the quote's code, not from the tag.
                    updateContractInfo(realtime.getCode().toUpperCase());
                    loadContractInfo();
                    // The push is registered again only while the page is live and trade_style is
                    // off.
                    if (requestEntrustPrice()) {
                        if (!pageDestroyed && !HsConfiguration.getInstance().getRuntimeConfig().getBoolean("trade_style")) {
                            AutoPushUtil.unregisterListener(FutureTradeMiddleView.this);
                            AutoPushUtil.registerListener(FutureTradeMiddleView.this);
                        }
                    }
                    break;

                }
                // Search reply. It clears the labels and the stock, then picks the match. A single
                // candidate is taken whatever its type. With several, only a futures candidate
                // whose code equals the tag is taken. The match is kept only if its name equals
                // the typed text, ignoring case, and then refreshStockInfo loads it.
                case 3002: {
                    HsLog.error("=========" + msg.obj);
                    if (msg.obj != null) {
                        DataCenterMessage dataCenterMessage = (DataCenterMessage) msg.obj;
                        stockCandidates = dataCenterMessage.getData(stockCandidates);
                        searchHandler.sendEmptyMessage(11);
                        // The stock is set to null first, so only a match from this reply
                        // survives.
                        stock = null;
                        // A null result leaves an empty candidate list and an empty dropdown.
                        if (stockCandidates == null) {
                            stockCandidates = new ArrayList<>();
                            searchHandler.sendEmptyMessage(33);
                            return;
                        }
                        int size = stockCandidates.size();
                        HsLog.error("=========" + size);

                        // With one candidate, it is taken even when its name differs from the
                        // text. The name check below then decides.
                        for (int i = 0; i < size; i++) {
                            if (size == 1) {

                                Stock candidate = stockCandidates.get(i);
                                if ((candidate.getStockName()).equalsIgnoreCase(stockNameInput.getText().toString())) {
                                    stockName = candidate.getStockName();
                                }
                                stock = candidate;
                                listener.setStock(stock);
                            } else {
                                // Several candidates: the tag set by setStockAndDirection chooses
                                // among the futures candidates.
                                Stock candidate = stockCandidates.get(i);
                                if (Tool.isFuturesType(candidate.getStockTypeCode())) {
                                    HsLog.error("=========" + candidate.getStockName());
                                    if (candidate.getCode().equalsIgnoreCase(stockNameInput.getTag().toString())) {
                                        stockName = candidate.getStockName();
                                        stock = candidate;
                                        listener.setStock(stock);
                                    }
                                }
                            }
                        }
                        if (listener.isNeedShowNameAdapter()) {
                            searchHandler.sendEmptyMessage(22);
                        }
                        // No match, or a name that differs, clears the stock and the pending flag.
                        // The user must pick from the dropdown.
                        if (stock == null || !(stock.getStockName()).equalsIgnoreCase(stockNameInput.getText().toString())) {
                            stock = null;
                            stockLoadPending = false;
                            return;
                        } else {
                            // The selection flags are cleared once the search has settled on the
                            // typed name.
                            if (codeSearchAdapter.getCount() == 0 || selectionChanged || codeChanged) {
                                selectionChanged = false;
                                codeChanged = false;
                            }
                            // The matched stock is checked and its quote requested.
                            refreshStockInfo();
                        }
                    }

                    break;

                }
                default:
                    break;
            }

        }
    };


    /**
     * "1" unchecks the box, which means hedge_type "1". Any other value, including null, checks
     * it.
     */
    public void setHedgeType(String type) {
        if ("1".equals(type)) {
            hedgeCheckBox.setChecked(false);
        } else {
            hedgeCheckBox.setChecked(true);
        }
    }


    public void setChiCangClickFlag(boolean b) {
        this.chiCangClickFlag = b;
    }

    /**
     * Reads the multiplier and requests the margin, only while the view is visible. The code-table
     * contract code is used when there is an entry, otherwise the stock code. With neither, a
     * toast reports the failure.
     */
    private void loadContractInfo() {
        if (getVisibility() == View.VISIBLE) {
            CodeMessage codeMessage = Tool.getCodeMessage(Tool.normalizeContractCode(stockNameInput.getTag().toString()));
            if (codeMessage != null) {
                // The multiplier is kept as text for the 1544 margin calculation.
                amountPerHand = codeMessage.getContractMultiplier() + "";
                requestBailRatio(codeMessage.getContractCode());
            } else {
                if (stock != null) {
                    requestBailRatio(stock.getCode());
                } else {
                    TradeTools.showToastText("合约查询失败");
                }
            }
        }
    }


    /**
     * Sets the side from positions when exactly one side is held, and redraws the labels for it.
     * Two sides or no entry leave it unchanged. Unlike onStockSelected, "TAS" is not stripped
     * from the code here.
     */
    public void syncDirection() {

        if (Tool.isTrimEmpty(stockNameInput.getText().toString())) {
            return;
        }
        String code = stockNameInput.getTag().toString().toUpperCase();
        HashSet<String> bslist = chiCangBsMap.get(code);
        if (bslist == null || bslist.size() == 0) {
            return;
        }
        if (bslist != null && bslist.size() > 0) {
            // With both sides held, the side is left as it is.
            if (bslist.size() == 2) {

            } else {
                String heldSide = null;
                for (String bs : bslist) {
                    heldSide = bs;
                    break;
                }
                String buyBs = getContext().getResources().getString(R.string.buy);
                String sellBs = getContext().getResources().getString(R.string.sell);

                if (heldSide.equals(buyBs)) {
                    entrustDirection = buyBs;
                    directionType = 1;
                } else if (heldSide.equals(sellBs)) {
                    entrustDirection = sellBs;
                    directionType = 2;
                }
                // the close button follows the held side and its lots at once
                if (realtime != null) {
                    String priceText = priceInput.getText().toString();
                    refreshPriceLabels(realtime, priceText, priceText, priceText);
                }
            }
        } else {
            entrustDirection = "";
            directionType = 0;
        }
    }

    public EditText getStockPriceInput() {
        return priceInput;
    }

    public String getStockName() {
        if (stockNameInput.getText() != null) {
            return stockNameInput.getText().toString();
        } else {
            return "";
        }
    }

    public String[] getSp() {
        return quoteValues;
    }

    public void setSp(String[] sp) {
        this.quoteValues = sp;
    }

    /**
     * Closes and resets every open keyboard. Unlike hideKeyboards, it also closes the numeric one.
     * The stop-loss view's keyboard must be set, which initView does.
     */
    public void hideSoftKeyboards() {

        if (softKeyBoard != null && softKeyBoard.isKeyboardShowing()) {
            softKeyBoard.closeAndReset();
        }
        if (stockKeyBoard != null && stockKeyBoard.isShowing()) {
            stockKeyBoard.dismiss();
        }
        // This keyboard is read without a null check.
        if (stopLossView.getMySoftKeyBoard().isKeyboardShowing()) {
            stopLossView.getMySoftKeyBoard().closeAndReset();
        }

    }


    /**
     * Threshold 10 keeps suggestions from showing for short text.
     */
    public void resetThreshold() {
        stockNameInput.setThreshold(10);
    }

    /**
     * Threshold 1 lets suggestions show after one character. The listener stores whether the
     * dropdown should show.
     */
    public void setisNeedShowNameAdapter(boolean isneedshow) {
        stockNameInput.setThreshold(1);
        listener.setNeedShowNameAdapter(isneedshow);
    }

    /**
     * Hides all three select icons; called while the user types on the numeric keyboard.
     */
    public void hideSelectIcons() {
        selectIcon1.setVisibility(GONE);
        selectIcon2.setVisibility(GONE);
        selectIcon3.setVisibility(GONE);
    }

    /**
     * Clears the tag and name, which fires the name watcher's empty-name reset, then sets the
     * price type back to the counter price.
     */
    public void clearStockInput() {
        stockNameInput.setTag("");
        stockNameInput.setText("");
        priceInput.setText("对手价");
    }


    /**
     * Keeps the side when the contract came from a position click and was filled by
     * setStockAndDirection. In every other case, the click flag and the side are cleared and the
     * listener is told.
     */
    public void checkStockChanged() {

        // All three flags must be set. A contract typed by hand leaves stockInputDone false and so
        // clears the side.
        if (chiCangClickFlag && stockLoadPending && stockInputDone) {
            return;
        }
        chiCangClickFlag = false;
        listener.onStockChanged();
        entrustDirection = "";

    }


    /**
     * Applies the current stock again when entrustDirection is the empty literal. The amounts are
     * loaded first, and suppressStockLoad stops setStockNameInput returning early for an unchanged
     * tag.
     */
    public void reloadStock() {

        if (entrustDirection == "") {
            if (stock != null) {
                suppressStockLoad = true;
                loadPositionAmounts(stock.getCode(), entrustDirection);
                setStockNameInput(stock);
                suppressStockLoad = false;
            }
        }

    }

    /**
     * Clears the side through checkStockChanged unless it came from a position click, then derives
     * it again from positions for the current stock.
     */
    public void refreshStockAndPrice() {
        checkStockChanged();
        onStockSelected(stock, 0);
    }

    public TextView getStockInputView() {
        return stockNameInput;
    }
}
