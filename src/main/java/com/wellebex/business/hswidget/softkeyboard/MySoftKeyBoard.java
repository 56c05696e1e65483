/*
 * Builds and runs a custom on-screen keyboard shown in a PopupWindow over an Activity.
 * keyboardType picks one of five kinds: a letter and number board, a full-screen stock search, a
 * full-screen futures search, a futures contract board, or a numeric order pad. A constructor or
 * setupLayout reads the configuration and the screen size. showKeyboardType then builds or reuses
 * the window through getOrCreateWindow, which inflates the layout, fills keyButtons in setupKeys
 * and wires listeners in bindKeyListeners. Key listeners write into the focused EditText,
 * priceEdit or searchEdit, mostly through inputText. Search text goes to
 * CloudQuoteModel.queryStock, and replies pass through the Handler fields into MySimpleAdapter
 * rows, with realtime quotes refreshing the names.
 */
package com.wellebex.business.hswidget.softkeyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.armo.quote.util.MarketTypeUtils;
import com.wellebex.business.R;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.model.CloudQuoteModel;
import com.wellebex.business.utils.BaseModuleTools;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.business.utils.SchemeUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.inter.HsCommonCallBack;
import com.wellebex.common.inter.HsMsgManager;
import com.wellebex.common.json.JSONArray;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.common.utils.NavgationbarUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.widget.toast.HsToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class MySoftKeyBoard {

    /**
     * The "what" value that messageHandler turns into the expired-contract dialog.
     * MySimpleAdapter's add button sends it when a futures row's name is "--" or empty, and the
     * row is then not passed to MyStockTool.
     */
    private volatile static int expiredCode = 10;

    /**
     * Tag set on homeButton in the search window. After its 200 ms delay, homeClickListener always
     * closes and resets for this tag. Other hide keys close the bottom keyboards but on search
     * windows only hide the key area.
     */
    private static final String TAG_BACK = "back";
    private static final String LOG_TAG = "MySoftKeyBoard=19051=";
    private static final int ANIM_INPUT_METHOD = android.R.style.Animation_InputMethod;
    /**
     * Commands typed into the search box with a leading dot. handleSpecialCode consumes these
     * three strings, so afterTextChanged empties the field instead of searching. Any other
     * dot-prefixed text stays in the box and is not searched.
     */
    private static final String HELP_SITE_TRADE = ".help.site.trade";
    private static final String HELP_SITE_QUOTE = ".help.site.quote";
    private static final String HELP_LOGIN_CODE = ".help.login.auth.code";
    /**
     * The "what" value for delayed search messages. scheduleSearch removes any pending message
     * with this value before posting a new one, so at most one keyword waits in delayHandler's
     * queue at a time.
     */
    private static final int SEARCH_MSG_WHAT = -2;
    public static final int ANIM_DIALOG = android.R.style.Animation_Dialog;
    /**
     * Values of keyboardType. They choose the inflated layout in getOrCreateWindow and the key
     * index layout in setupKeys. NORMAL, FUTURES and NUMBER are bottom keyboards 215dp or 265dp
     * high. SEARCH and FUTURES_SEARCH fill the screen below the status bar and carry the search
     * box and result list.
     */
    public static final int KEYBOARD_NORMAL = 0;
    public static final int KEYBOARD_SEARCH = 1;
    public static final int KEYBOARD_FUTURES_SEARCH = 2;
    public static final int KEYBOARD_FUTURES = 3;
    public static final int KEYBOARD_NUMBER = 4;
    /**
     * Values of inputMode, the kind of field being edited. bindPriceEdit also sets 3 for a field
     * tagged "stopLossPrice" and 4 for "stopLossTriggerPrice". getOrCreateWindow, updatePriceTips,
     * updateOrderTips and the step keys all branch on this number.
     */
    public static final int MODE_CODE = 0;
    public static final int MODE_NUMBER = 1;
    public static final int MODE_PRICE = 2;
    /**
     * Joins code, name and type into a row's codeAndName string. Readers split on "," and take
     * field 0 as the code, field 1 as the name and the last field as the type. A name that itself
     * contains a comma leaves only its first part in field 1.
     */
    public static final String SEPARATOR = ",";
    /**
     * 键盘背景皮肤
     */
    public static boolean isDarkTheme = false;
    /**
     * Shortcut entries in "number,label" form, matched by prefix in filterMenuItems. The array is
     * static, and filterMenuItems replaces it with a longer list for products other than "future",
     * so every instance sees the change from then on.
     */
    private static String[] HELP_MENU_ITEMS = {
            "0,首页",
            "00,使用帮助",
    };
    /**
     * Parent view for showing the search window. When it is null, showPopupAtSearch looks up
     * R.id.search_button in the activity instead.
     */
    private View anchorView;
    /**
     * Contract labels per market, keyed by the market index text from the "keyboard_futures"
     * config. setupKeys parses it once and keeps it across window rebuilds, so config changes
     * after the first parse are not picked up.
     */
    HashMap<String, List<String>> futuresContracts;
    ListView stockListView;
    private FastKeyBoardListener fastListener;
    private KeyBoardDissMissListener keyBoardDismissListener;
    /**
     * Number of comma-separated entries in the "keyboard_futures" config, including entries
     * without a ':'. The market loop in setupKeys runs over this many indexes, and the sixth
     * market tab shows only when the count is at least six.
     */
    private int futuresTypeCount;
    /**
     * Total contracts across all markets. In the futures layout, keyButtons has this many slots
     * after the ten digits, and every fixed key after them is addressed as an offset from this
     * count.
     */
    private int futuresButtonCount;
    /**
     * Every key of the current layout, addressed by index; what each index means depends on
     * keyboardType (see setupKeys). A null array tells setupKeys to rebuild. switchKeyboard and a
     * dismiss with destroyOnDismiss set rely on this.
     */
    Button[] keyButtons;
    Button futuresDeleteButton;
    Button futuresOkButton;
    Button futuresTransferButton;
    /**
     * Read only when getOrCreateWindow builds the window. A change reaches the next newly built
     * window, not the one already created.
     */
    public boolean outsideTouchable = false;
    Button clearButton;
    Button returnButton;
    ImageButton homeButton;
    private ImageView searchImage;
    LinearLayout noDataLayout;
    LinearLayout stockListLayout;
    /**
     * Rows of the current list, parallel to stockInfos by index. Shortcut rows, if any, come
     * first. Search results that are skipped leave null slots at the end of both arrays.
     */
    MyData[] dataItems;
    StockInfoNew[] stockInfos;
    /**
     * Told true when a keyboard is shown by a field touch or a mode switch, and false on close.
     * Its getStatusView is not called in this class.
     */
    public KeyBoardStatus keyBoardStatus;
    MySimpleAdapter futuresAdapter;

    /**
     * Current KEYBOARD_* value. It is read when the window is built, so assigning it directly
     * without clearing keyboardWindow keeps the old layout. switchKeyboard changes the value and
     * clears the window together.
     */
    public int keyboardType = 0;
    private MySimpleAdapter adapter;
    private List<StockInfoNew> stockInfoList;
    private List<Stock> dataStocks;
    private ArrayList<Stock> subscribeStocks;
    private TextView clearHistoryView;
    ViewGroup keyboardView;
    /**
     * A null keyboardWindow makes getOrCreateWindow inflate a fresh layout for the current
     * keyboardType on the next show; keyboardView then holds that layout.
     */
    PopupWindow keyboardWindow;
    /**
     * Small popup showing an enlarged picture of the pressed key. pressPreviewTitle is the view
     * inside it that receives the snapshot. Both are created on the first press.
     */
    private PopupWindow pressTitleView = null;
    private View pressPreviewTitle;
    /**
     * Height of the key area, measured on the first key press in showPressPreview and kept after
     * that, even if the layout changes.
     */
    private int previewHeight = 0;
    /**
     * Device id read when this object is built and appended as the openid parameter of web quote
     * URLs.
     */
    private String openId = HsConfiguration.getInstance().getRuntimeConfig().getDeviceId();
    /**
     * Search history from the runtime config. loadSavedStocks splits each entry on "_" into type,
     * code and name and skips entries with fewer than three parts.
     */
    private ArrayList<String> savedCodes;
    private List<Stock> searchResults;
    /**
     * Raw text last sent to searchStocks. A search response is applied only if the keyword read
     * back from its request equals this value, so replies to earlier keystrokes are dropped.
     */
    private String lastKeyword;
    private ImageButton hideButton;
    private ImageButton hideButton2;
    private TextView targetView;
    /**
     * When true, tapping a result writes it into targetView instead of opening a quote page. Rows
     * also hide the added label and the add icon unless isDarkTheme is set.
     */
    private boolean selectMode = false;
    /**
     * Selected price strategy, 0 to 4, matching keys 15 to 19 of the number layout.
     * displayKeyboardWindow highlights key priceStrategy + 15 when no other source gives a
     * selection. setMinTickTips and updateOrderTips reset it to 1.
     */
    public int priceStrategy = 1;
    /**
     * Stock code seen by the last updateOrderTips. The strategy highlight goes back to key 16 only
     * when the code differs from this, so repeated updates for one contract keep the user's
     * choice.
     */
    public String selectedKey = "";
    private PopupWindow.OnDismissListener dismissListener;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int statusBarHeight = 0;
    private int popupWidth = 0;
    /**
     * Height the scroll view is shrunk to while a keyboard shows; calcKeyboardHeight sets it to
     * the space above the popup less 70dp.
     */
    private int listHeight = 0;
    /**
     * Popup height in pixels from calcKeyboardHeight. displayKeyboardWindow also places the
     * popup's top at screenHeight minus this value.
     */
    public int keyboardHeightValue = 0;
    /**
     * Dialog animation when Build.VERSION.RELEASE starts with "1.", the input-method animation
     * otherwise. It is applied when the window is built.
     */
    private int animStyle = Build.VERSION.RELEASE.startsWith("1.") ? ANIM_DIALOG : ANIM_INPUT_METHOD;
    public Activity activity;
    /**
     * True when the last built search list had shortcut rows in front. selectStock treats codes of
     * three characters or fewer as shortcuts only while it is set.
     */
    private boolean hasShortcut = false;
    private StockInfoNew[] allStockInfos;
    /**
     * Set by loadSavedStocks to mark that the coming quotes belong to the history list. The search
     * box watcher clears it and realtimeHandler clears it after handling, hence volatile.
     * realtimeHandler takes its history branch while it is true; localStockHandler ignores data
     * messages while it is false.
     */
    private volatile boolean awaitingRealtime = false;
    /**
     * History rows in the same order as savedCodes: loadSavedStocks walks the list backwards and
     * inserts each row at index 0. realtimeHandler removes rows whose quote carries no usable
     * name.
     */
    private List<MyData> recentData = new ArrayList<>();
    /**
     * Sub-keyboard ids from the "softkeyboard_type" config, in config order; get(0) is the one
     * shown on refresh. setupLayout appends on every call, so after several calls the ids repeat,
     * but get(0) is still the first configured id.
     */
    private ArrayList<String> keyboardTypes = new ArrayList<>();
    /**
     * Maps each sub-keyboard id to its view (number, english or digital), in config order. The
     * switch keys walk this order, so the config decides which keyboard follows which.
     */
    private LinkedHashMap<String, View> keyboardViews = new LinkedHashMap<>();
    /**
     * Kind of field being edited; see MODE_CODE. It selects the tips, the visible keys and the
     * step rules. For KEYBOARD_NUMBER it also sets the popup height in calcKeyboardHeight.
     */
    private int inputMode = MODE_CODE;

    private DrawLineLinstener drawLineListener;

    /**
     * 键盘按钮文字的设置
     */
    private String queuePriceLabel = "排队价";
    private String opponentPriceLabel = "对手价";
    private String marketPriceLabel = "市价";
    private String latestPriceLabel = "最新价";
    private String limitUpLabel = "超价";
    /**
     * Labels that a step key writes when the field holds any strategy label: increment uses index
     * 1, decrement index 0 and negate index 3. updatePriceTips, setPriceLabels and updateOrderTips
     * can replace the array.
     */
    private String[] priceLabels = {queuePriceLabel, opponentPriceLabel, marketPriceLabel, latestPriceLabel,
            limitUpLabel};

    /**
     * Tip lines: index 0 shows in MODE_NUMBER, index 1 in MODE_PRICE, and index 2 in modes 3 and
     * 4.
     */
    private String[] tipTexts = {"最小变动价为--，涨停--，跌停--", "最大开仓手数--", "价格（最小变动价位：）"};

    /**
     * Strategy label reported by fastListener on the last field touch. When the number keyboard
     * shows, the strategy key whose text equals it is highlighted.
     */
    private String selectedPriceText = "";
    /**
     * Price step for the increment and decrement keys. The number of digits after the dot in its
     * formatted text sets the decimals written back. A zero step adds nothing.
     */
    private float tickSize = 0.0F;
    public EditText priceEdit;
    /**
     * When true, getInputTarget returns priceEdit instead of the focused view. switchKeyboard sets
     * it once a fast listener or a draw-line listener supplies the price field.
     */
    private Boolean usesFastListener = false;
    private RelativeLayout priceLayout;
    private RelativeLayout amountLayout;
    private TextView bailText;
    private TextView amountText;
    private LinearLayout numPriceLayout;
    private TextView numTipText;
    /**
     * Set when a step key finds a strategy label, or an empty field tagged "num". That key then
     * writes the chosen label through Tool.formatDecimal instead of stepping a number, and clears
     * the flag.
     */
    boolean isPriceSelected = false;
    /**
     * Field the keyboard works with. displayKeyboardWindow and the switch listener use its context
     * and window token, so it must be set, by setFocusEdit or by a touch on a bound field, before
     * they run.
     */
    EditText focusEdit;
    /**
     * Shared by every keyboard: false keeps input on these keyboards, so the futures keyboard's
     * transfer key no longer hands over to the system IME.
     */
    public static boolean allowSwitch = true;
    /**
     * The search window is rebuilt on the next show after it was dismissed.
     */
    public boolean destroyOnDismiss = false;
    /**
     * Set when cycling sub-keyboards wraps past the last one on a bottom keyboard. With the
     * "need_system_keyboard" config set to true, the switch listener then closes this keyboard and
     * shows the system IME.
     */
    boolean useSystemKeyboard = false;

    /**
     * Margin per lot shown in the number layout; "--" until setBailAmount is called. It is kept so
     * that a layout built later still shows the last value.
     */
    private String bailAmount = "--";
    private ScrollView scrollView = null;
    /**
     * Original layout params of scrollView. refreshWithTheme shrinks a copy to listHeight, and
     * closeAndReset restores a copy that carries the saved weight.
     */
    android.widget.LinearLayout.LayoutParams scrollLayoutParams;
    /**
     * Used only as the monitor in scheduleSearch.
     */
    private SparseArray<String> searchLock = new SparseArray<>();
    /**
     * Latest key snapshot from captureDrawable, used as the background of the press preview.
     */
    Bitmap snapshotBitmap;
    android.widget.FrameLayout.LayoutParams frameParams;

    /**
     * Stores the activity only. Screen size, popup height and keyboardTypes stay unset until
     * setupLayout runs through switchKeyboard, bindPriceEdit or the other constructor.
     */
    public MySoftKeyBoard(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets keyboardType and runs setupLayout at once, so sizes and sub-keyboard ids are ready
     * before the first show.
     */
    public MySoftKeyBoard(Activity activity, int keyboardType) {
        this(activity);
        this.keyboardType = keyboardType;
        this.usesFastListener = false;
        setupLayout();
    }

    /**
     * Called from the search window's dismiss handler after closeAndReset. Bottom keyboards do not
     * install that handler, so they never call it.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * 动态获取软键盘类型 号
     */
    private String keyboardIdAt(int index) {
        // Returns the key at this position in keyboardViews' insertion order. Out of range, or not
        // found, it falls back to keyboardTypes.get(0), which needs a non-empty config. Example:
        // with keys "1","0", index 1 gives "0" and index 5 gives keyboardTypes.get(0).
        if (index < 0 || index >= keyboardViews.size()) {
            return keyboardTypes.get(0);
        }
        int i = 0;
        for (Object key : keyboardViews.keySet()) {
            if (i == index) {
                return key.toString();
            }
            i++;
        }
        return keyboardTypes.get(0);
    }

    /**
     * 根据配置数据显示对应的键盘类型
     */
    private void updateKeyboardVisibility(int index) {
        // Makes visible only the view whose key equals the id from keyboardIdAt and hides the
        // rest, so an out-of-range index shows the first configured keyboard.
        String curKeyboardType = keyboardIdAt(index);
        for (Map.Entry<String, View> eachKeyboard : keyboardViews.entrySet()) {
            Object k = eachKeyboard.getKey();
            View v = eachKeyboard.getValue();
            if (String.valueOf(curKeyboardType).equals(k)) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 用来初始化键盘各个区域的显示
     */
    private void initKeyboardViews() {
        // Rebuilds the map from the config: all three areas are hidden first, then ids 0, 1 and 2
        // map to number, english and digital, and other ids are ignored. Example: "1|0" puts
        // english first and number second.
        keyboardViews.clear();
        View number = keyboardView.findViewById(R.id.number);
        View english = keyboardView.findViewById(R.id.english);
        View digital = keyboardView.findViewById(R.id.digital);
        number.setVisibility(View.GONE);
        english.setVisibility(View.GONE);
        digital.setVisibility(View.GONE);
        final String keyboardTypeConfig = HsConfiguration.getInstance().getParamConfig().getConfig("softkeyboard_type");
        if (!TextUtils.isEmpty(keyboardTypeConfig)) {
            String[] config = keyboardTypeConfig.split("\\|");
            for (int i = 0; i < config.length; i++) {
                // Integer.parseInt throws NumberFormatException for a non-numeric part, so the
                // config must hold only numbers split by '|'. A repeated id keeps its first place
                // in the LinkedHashMap.
                final int type = Integer.parseInt(config[i]);
                if (type == 0) {
                    keyboardViews.put(config[i], number);
                } else if (type == 1) {
                    keyboardViews.put(config[i], english);
                } else if (type == 2) {
                    keyboardViews.put(config[i], digital);
                }
            }
        }
    }

    private void setupLayout() {
        // Only the futures search list gets the clear-history footer; realtimeHandler adds it
        // under the history rows.
        if (keyboardType == KEYBOARD_FUTURES_SEARCH) {
            clearHistoryView = new TextView(activity);
            clearHistoryView.setText("清除搜索记录");
            ColorUtils.getSkinType();
            clearHistoryView.setTextColor(ColorUtils.getTextColor());
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            clearHistoryView.setMinHeight(
                    (int) activity.getResources().getDimension(R.dimen.fenshidata_numwidth));
            clearHistoryView.setGravity(Gravity.CENTER);
            clearHistoryView.setLayoutParams(lp);
            int dimensionPixelSize = activity.getResources().getDimensionPixelSize(R.dimen.t5);
            clearHistoryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensionPixelSize);
        }
        // Reads the same config as initKeyboardViews in the same order. The switch listener relies
        // on this when it takes keyboardTypes.get(index + 1) as the next keyboard.
        final String keyboardTypeConfig = HsConfiguration.getInstance().getParamConfig().getConfig("softkeyboard_type");
        if (!TextUtils.isEmpty(keyboardTypeConfig)) {
            String[] config = keyboardTypeConfig.split("\\|");
            for (int i = 0; i < config.length; i++) {
                keyboardTypes.add(config[i]);
            }
        }

        // The screen size must be read first, because calcKeyboardHeight uses screenHeight.
        readScreenSize();
        calcKeyboardHeight();
        HsConfiguration.getInstance().requestSiteInfo();
    }

    /**
     * 计算软键盘的高度
     */
    private void calcKeyboardHeight() {
        // 获取状态栏高度
        if (BaseModuleTools.isImmersiveEnabled()) {
            // With immersive mode on, the status offset is zero. Otherwise the top of the visible
            // display frame gives the status bar height.
            statusBarHeight = 0;
        } else {
            Rect frame = new Rect();
            this.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            statusBarHeight = frame.top;
        }

        // The search types (1 and 2) take the full screen height below the status bar. The bottom
        // types use 215dp, raised to 265dp for KEYBOARD_NUMBER in modes 1, 2 and 3; mode 4 keeps
        // 215dp. listHeight is the space above the keyboard less 70dp. For example, if Tool.dpToPx
        // gives 645 for 215 and 210 for 70 on a 2340 px screen, listHeight is 2340 - 645 - 210 =
        // 1485.
        popupWidth = screenWidth;
        if (keyboardType != KEYBOARD_NORMAL && keyboardType != KEYBOARD_FUTURES && keyboardType != KEYBOARD_NUMBER) {
            keyboardHeightValue = (screenHeight - statusBarHeight);
        } else {
            keyboardHeightValue = Tool.dpToPx(215.0F);
            if (keyboardType == KEYBOARD_NUMBER && (inputMode == MODE_NUMBER || inputMode == 3)) {
                keyboardHeightValue = Tool.dpToPx(265.0F);
            } else if (keyboardType == KEYBOARD_NUMBER && inputMode == MODE_PRICE) {
                keyboardHeightValue = Tool.dpToPx(265.0F);
            }
        }
        listHeight = screenHeight - keyboardHeightValue - Tool.dpToPx(70.0F);
    }

    /**
     * 读取屏幕的长宽
     */
    private void readScreenSize() {
        final Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // From API 17, getRealMetrics gives the full display size including system bars; older
        // versions fall back to getMetrics.
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(dm);
        } else {
            display.getMetrics(dm);
        }
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public void setDrawLineListener(DrawLineLinstener drawlineListener) {
        this.drawLineListener = drawlineListener;
    }

    /**
     * Changes the keyboard kind. It first wires priceEdit, either directly from fastListener or
     * through a listener handed to drawLineListener that sets it later. Unless it returns early,
     * it tears down the window and keys and reruns setupLayout, so the next refresh inflates the
     * new layout.
     */
    public void switchKeyboard(int newType) {
        if (this.fastListener != null) {
            this.priceEdit = this.fastListener.getPriceEdit();
            this.usesFastListener = true;
        } else if (this.drawLineListener != null) {
            drawLineListener.setFastKeyBoardListener(new FastKeyBoardListener() {
                @Override
                public void setPriceEdit(EditText edit) {
                    priceEdit = edit;
                    usesFastListener = true;
                }

                @Override
                public EditText getPriceEdit() {
                    return null;
                }

                @Override
                public String getPriceText() {
                    return null;
                }

            });
        }
        // Code mode with an unchanged type keeps the current window. Any other mode always
        // rebuilds, even for the same type, because the popup height depends on inputMode.
        if (inputMode == MODE_CODE && newType == keyboardType) {
            return;
        } else {
            keyboardType = newType;
        }
        // Clearing the keys and the window forces getOrCreateWindow and setupKeys to inflate the
        // new type's layout. Dismissing a search window also runs its dismiss listener, which
        // calls closeAndReset.
        keyButtons = null;
        HsLog.error(LOG_TAG, "dissmiss334");
        if (keyboardWindow != null) {
            keyboardWindow.dismiss();
            HsLog.error(LOG_TAG, "dissmiss381");
            keyboardWindow = null;
        }
        setupLayout();
    }

    public void setFocusEdit(EditText focusEdit) {
        this.focusEdit = focusEdit;

    }

    /**
     * Binds this keyboard to an order field. On touch-up the field's tag picks the mode: "code"
     * gives the futures board, "num" MODE_NUMBER, "pire" MODE_PRICE, "stopLossPrice" mode 3 and
     * "stopLossTriggerPrice" mode 4, each on the number pad. Listeners are then told, the keyboard
     * is refreshed and shown, and the cursor goes to the end.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void bindPriceEdit(EditText priceField) {
        this.priceEdit = priceField;
        priceEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText edit = (EditText) v;
                focusEdit = edit;
                // Down passes through so the field shows its pressed state; the work happens on
                // up.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    HsLog.error(LOG_TAG, "test===========MotionEvent.ACTION_UP=====");
                    // The touch is replayed with TYPE_NULL and no transformation, which moves the
                    // cursor without the system IME opening. The type and transformation are then
                    // restored.
                    int inType = edit.getInputType(); // 备份当前输入类型
                    TransformationMethod transformation = edit.getTransformationMethod();
                    // 设置当前输入类型为不显示
                    edit.setTransformationMethod(null);
                    edit.setInputType(InputType.TYPE_NULL);
                    edit.onTouchEvent(event);
                    // 重置回原有输入类型
                    edit.setInputType(inType);
                    edit.setTransformationMethod(transformation);
                    // 设置光标可显示
                    edit.setCursorVisible(true);
                    // Code mode is the default, so a field with no tag or an unknown tag keeps it.
                    inputMode = MODE_CODE;
                    // A "pire" field is emptied on every touch, so a new price is typed from
                    // scratch.
                    if ("pire".equals(edit.getTag())) {
                        edit.setText("");
                    }
                    HsLog.error(LOG_TAG, "test===========getTag=====" + edit.getTag());
                    if (edit.getTag() != null) {
                        HsLog.error(LOG_TAG, "test===========window=====" + keyboardWindow);
                        // With no window yet, only the type and height need setting. The "code"
                        // branch skips setupLayout; refreshKeyboard below recomputes the size
                        // anyway.
                        if (keyboardWindow == null) {
                            if ("code".equals(edit.getTag())) {
                                inputMode = MODE_CODE;
                                keyboardType = KEYBOARD_FUTURES;
                                if (tradeListener != null) {
                                    tradeListener.onCodeFocus(true);
                                }
                            } else if ("num".equals(edit.getTag())) {
                                inputMode = MODE_NUMBER;
                                keyboardType = KEYBOARD_NUMBER;
                                setupLayout();
                            } else if ("pire".equals(edit.getTag())) {
                                inputMode = MODE_PRICE;
                                keyboardType = KEYBOARD_NUMBER;
                                setupLayout();
                                Intent intent = new Intent("hide_Show_portext");
                                LocalBroadcastManager.getInstance(edit.getContext()).sendBroadcast(intent);
                            } else if ("stopLossPrice".equals(edit.getTag())) {
                                inputMode = 3;
                                keyboardType = KEYBOARD_NUMBER;
                                setupLayout();
                            } else if ("stopLossTriggerPrice".equals(edit.getTag())) {
                                inputMode = 4;
                                keyboardType = KEYBOARD_NUMBER;
                                setupLayout();
                            }
                        } else {
                            // With a window already built, switchKeyboard tears it down so the
                            // layout for the new type and mode is inflated.
                            if ("code".equals(edit.getTag())) {
                                inputMode = MODE_CODE;
                                switchKeyboard(KEYBOARD_FUTURES);
                                if (tradeListener != null) {
                                    tradeListener.onCodeFocus(true);
                                }
                            } else if ("num".equals(edit.getTag())) {
                                inputMode = MODE_NUMBER;
                                switchKeyboard(KEYBOARD_NUMBER);
                            } else if ("pire".equals(edit.getTag())) {
                                inputMode = MODE_PRICE;
                                switchKeyboard(KEYBOARD_NUMBER);
                                Intent intent = new Intent("hide_Show_portext");
                                LocalBroadcastManager.getInstance(edit.getContext()).sendBroadcast(intent);
                            } else if ("stopLossPrice".equals(edit.getTag())) {
                                inputMode = 3;
                                switchKeyboard(KEYBOARD_NUMBER);
                            } else if ("stopLossTriggerPrice".equals(edit.getTag())) {
                                inputMode = 4;
                                switchKeyboard(KEYBOARD_NUMBER);
                            }
                        }
                    }
                    // Listeners are told before the keyboard appears, and the SchemeUtils scheme
                    // state is cleared on each touch.
                    if (tradeListener != null) {
                        tradeListener.onKeyboardTouch();
                        SchemeUtils.getInstance().setFromScheme(false);
                        SchemeUtils.getInstance().setSchemeUrl("");
                        tradeListener.onKeyboardShow();
                    }
                    if (keyBoardDismissListener != null) {
                        keyBoardDismissListener.dissmiss();
                    }
                    if (fastListener != null) {
                        selectedPriceText = fastListener.getPriceText();
                    }

                    v.requestFocus();
                    HsLog.error(LOG_TAG, "===========displayMySofKeyBoard==========" + v);
                    // Builds or reuses the window and shows it with the first configured
                    // sub-keyboard.
                    refreshKeyboard();
                    if (keyBoardStatus != null) {
                        keyBoardStatus.onKeyboardVisibilityChanged(true);
                        if (amountLayout != null) {
                            amountLayout.setVisibility(View.GONE);
                            priceLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Places the cursor after the last character so typing appends.
                    String doneString = edit.getText().toString();
                    if (doneString != null && doneString.length() > 0) {
                        edit.setSelection(doneString.length());
                    }
                    // Consuming up stops the field from handling the same event again, since it
                    // already received it above.
                    return true;
                }
                return false;
            }
        });
        // From now on input goes to the focused field or to priceEdit, not to the search box.
        useSearchField = false;
    }

    /**
     * The view's params must be LinearLayout.LayoutParams because of the cast. They are kept so
     * closeAndReset can restore the size.
     */
    public void setScrollView(ScrollView sv) {
        scrollView = sv;
        scrollLayoutParams = (LinearLayout.LayoutParams) sv.getLayoutParams();
    }

    /**
     * In immersive mode the top bar is padded by the status-bar height and made that much taller.
     * If Tool.dpToPx(44) gives 132 and the bar is 72 px, the top bar is 204 px high.
     */
    private void applyTopPadding() {
        if (BaseModuleTools.isImmersiveEnabled()) {
            LinearLayout topLayoutId = (LinearLayout) keyboardWindow.getContentView().findViewById(R.id.top);
            int statusHeight = Tool.getStatusBarHeight();
            topLayoutId.setPadding(0, statusHeight, 0, 0);

            LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Tool.dpToPx(44.0F) + statusHeight);
            topLayoutId.setLayoutParams(linear);
        }
    }

    /**
     * Gets or builds the window, then shows it in one of two ways. Search types are shown at the
     * top and get their box, list, buttons and colours wired. Bottom types go through
     * displayKeyboardWindow, and the sub-keyboard whose id equals the argument is made visible.
     */
    public void showKeyboardType(int type) {
        HsLog.error(LOG_TAG, "test curkeyboardtype" + type);
        keyboardWindow = getOrCreateWindow(type);
        if (keyboardWindow == null) {
            HsLog.error(LOG_TAG, "test  获取Window为null：");
            return;
        }
        // Search types: the window is placed under the status bar, padded for immersive mode, and
        // the box and list are wired.
        if (keyboardType != KEYBOARD_NORMAL && keyboardType != KEYBOARD_FUTURES && keyboardType != KEYBOARD_NUMBER) {
            showPopupAtSearch();
            applyTopPadding();
            handleSearchField();
            // 结果列表
            stockListView = (ListView) keyboardWindow.getContentView().findViewById(R.id.stock_list);
            stockListView.setSelector(R.drawable.trade_list_button_background);
            clearButton = (Button) keyboardWindow.getContentView().findViewById(R.id.clear_button);
            returnButton = (Button) keyboardWindow.getContentView().findViewById(R.id.return_button);
            // The return button's colour depends on whether the "app_theme_style" config equals
            // "1".
            if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))) {
                returnButton.setTextColor(activity.getResources().getColor(R.color._3491f6));
            } else {
                returnButton.setTextColor(activity.getResources().getColor(R.color.bottom_press));
            }
            returnButton.setOnClickListener(returnClickListener);
            stockListLayout = (LinearLayout) keyboardWindow.getContentView().findViewById(R.id.stock_list_layout);
            noDataLayout = (LinearLayout) keyboardWindow.getContentView().findViewById(R.id.no_data_layout);
            homeButton = (ImageButton) keyboardWindow.getContentView().findViewById(R.id.home_button);
            homeButton.setOnClickListener(homeClickListener);
            homeButton.setTag(TAG_BACK);
            clearButton.setOnClickListener(clearClickListener);
            // Result taps are handled only while input goes to the search box.
            if (useSearchField) {
                stockListView.setOnItemClickListener(itemClickListener);
            }
            // In dark theme outside select mode, backgrounds are -1 (opaque white) with dark grey
            // text; every other case takes ColorUtils colours.
            if (isDarkTheme && !selectMode) {
                keyboardWindow.getContentView().findViewById(R.id.top).setBackgroundColor(-1);
                keyboardWindow.getContentView().findViewById(R.id.stock_list_layout).setBackgroundColor(-1);
                keyboardWindow.getContentView().findViewById(R.id.search_layout).setBackgroundColor(-1);
                searchEdit.setTextColor(0xff333333);
                searchEdit.setHintTextColor(0xff333333);
                keyboardWindow.getContentView().findViewById(R.id.top_edit)
                        .setBackgroundResource(R.drawable.edittext_background);
            } else {
                keyboardWindow.getContentView().findViewById(R.id.top).setBackgroundColor(
                        ColorUtils.getBackgroundColor());
                keyboardWindow.getContentView().findViewById(R.id.stock_list_layout).setBackgroundColor(
                        ColorUtils.getBackgroundColor());
                keyboardWindow.getContentView().findViewById(R.id.search_layout).setBackgroundColor(
                        ColorUtils.getBackgroundColor());
                searchEdit.setTextColor(ColorUtils.getSearchTextColor());
                searchEdit.setHintTextColor(ColorUtils.getSearchTextColor());
                keyboardWindow.getContentView().findViewById(R.id.top_edit).setBackgroundResource(
                        ColorUtils.getSearchEditBackground());
            }
        } else {
            // Bottom types: the argument is a sub-keyboard id from refreshWithTheme, not a
            // keyboardType. Only the normal layout fills keyboardViews, so for the other layouts
            // the map can be empty and the method returns after showing.
            displayKeyboardWindow();
            if (keyboardViews == null || keyboardViews.size() == 0) {
                return;
            }
            keyboardViews.get(String.valueOf(type)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 处理查询框
     */
    private void handleSearchField() {
        // Wires the search box: a click hides the system IME, text changes drive the search, and
        // touches bring back the key area on search types.
        searchResults = new ArrayList<>();
        searchEdit = (EditText) keyboardWindow.getContentView().findViewById(R.id.code_edit);
        searchEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Taps on the box hide the system IME, leaving only this keyboard.
                inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

            }
        });
        searchImage = (ImageView) keyboardWindow.getContentView().findViewById(R.id.keyboard_ssimg);
        if (HsConfiguration.getInstance().getRequirementConfig().getProductType().equals("future")) {

        }
        searchEdit.setHint("输入合约代码/简拼");
        searchEdit.setGravity(Gravity.CENTER_VERTICAL);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the trimmed text, so leading and trailing spaces are never searched.
                String keyword = searchEdit.getText().toString().trim();
                if (keyword.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
                // 特殊码触发
                if (keyword.startsWith(".")) {
                    // Text starting with "." never triggers a search. A recognised command empties
                    // the field, which runs this watcher again with empty text.
                    if (handleSpecialCode(keyword)) {
                        searchEdit.setText("");
                    }
                    return;
                }
                // 查询
                if (!"".equals(keyword) && useSearchField && !keyword.equals(lastKeyword)) {
                    // A new non-empty keyword clears awaitingRealtime, so the coming quote reply
                    // updates search rows rather than history, and the history footer is removed
                    // before searching.
                    searchImage.setVisibility(View.GONE);
                    awaitingRealtime = false;
                    stockListView.removeFooterView(clearHistoryView);
                    lastKeyword = searchEdit.getText().toString();
                    searchStocks(lastKeyword);
                } else if ("".equals(keyword) && null != stockListView) {
                    // Empty text empties the list. lastKeyword becomes empty too, so the next
                    // keyword counts as new.
                    lastKeyword = searchEdit.getText().toString();
                    stockListView.setAdapter(null);
                } else {
                    // Repeating the same keyword, or typing while input is not aimed at the box,
                    // drops the adapter, empties the list and shows the search icon.
                    lastKeyword = searchEdit.getText().toString();
                    searchImage.setVisibility(View.VISIBLE);
                    adapter = null;
                    stockListView.removeFooterView(clearHistoryView);
                    stockListView.setAdapter(null);
                }
            }
        });
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (keyboardType == KEYBOARD_SEARCH || keyboardType == KEYBOARD_FUTURES_SEARCH) {
                    showKeys();
                }
                // Returning false lets the box handle the touch normally after the keys are shown.
                return false;
            }
        });
    }

    /**
     * Returns true when the keyword was a command, so the caller empties the field. The login code
     * is consumed without changing any setting.
     */
    private boolean handleSpecialCode(String keyword) {
        boolean consumed = false;
        if (keyword.equals(HELP_SITE_TRADE) || keyword.equals(HELP_SITE_QUOTE)) {
            consumed = true;
        } else if (HELP_LOGIN_CODE.equals(keyword)) {
            consumed = true;
        }
        return consumed;
    }

    /**
     * Shows a titled dialog with the message and one OK button that only closes it.
     */
    private void showSiteAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("站点信息");
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.dialog_ok_btn_text, null);
        builder.show();
    }

    public boolean isKeyboardShowing() {
        if (null == keyboardWindow) {
            return false;
        } else {
            return keyboardWindow.isShowing();
        }
    }

    /**
     * 显示键盘
     */
    private void displayKeyboardWindow() {
        // Hides the system IME for focusEdit, then shows the bottom popup once. It picks which
        // strategy key to highlight, computes the top edge from the screen size, popup height and
        // navigation bar, and shows the window against a parent view found at that moment.
        InputMethodManager imm = (InputMethodManager) focusEdit.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focusEdit.getWindowToken(), 0);
        // A window that is already showing is left alone, so the highlight and position below are
        // set only when it is first shown.
        if (null != keyboardWindow && keyboardWindow.isShowing()) {
            return;
        }
        if (null != keyboardWindow && keyboardWindow.isShowing()) {

            return;
        }
        // 初始化选中
        if (keyboardWindow != null) {
            HsLog.error(LOG_TAG, "=======curKeyboardType===" + keyboardType);
            // In the number layout, keys 15 to 19 are the strategy row. Every layout except the
            // futures one has those indexes reset to the unselected background here.
            if (keyboardType != KEYBOARD_FUTURES) {
                for (int i = 15; i < 20; i++) {
                    if (null != keyButtons[i]) {
                        keyButtons[i].setBackgroundResource(R.drawable.keyboard_but_b);
                    }
                }
            }
            // One key gets highlighted: the one whose text equals the trade listener's price view,
            // else the fast listener's label, else key priceStrategy + 15. With the default
            // strategy 1, that is key 16.
            if (tradeListener != null && tradeListener.getPriceView() != null) {
                String title = tradeListener.getPriceView().getText().toString();
                if (!Tool.isEmpty(title)) {
                    if (title.equals(keyButtons[15].getText().toString())) {
                        keyButtons[15].setBackgroundResource(R.drawable.keyboard_but_a);
                    } else if (title.equals(keyButtons[16].getText().toString())) {
                        keyButtons[16].setBackgroundResource(R.drawable.keyboard_but_a);
                    } else if (title.equals(keyButtons[17].getText().toString())) {
                        keyButtons[17].setBackgroundResource(R.drawable.keyboard_but_a);
                    } else if (title.equals(keyButtons[18].getText().toString())) {
                        keyButtons[18].setBackgroundResource(R.drawable.keyboard_but_a);
                    } else if (title.equals(keyButtons[19].getText().toString())) {
                        keyButtons[19].setBackgroundResource(R.drawable.keyboard_but_a);
                    }
                }
                // 如果是快速键盘
            } else if (fastListener != null) {
                String title = selectedPriceText;
                if (!Tool.isEmpty(title)) {
                    if (title.equals(keyButtons[15].getText().toString())) {
                        keyButtons[15].setBackgroundResource(R.drawable.keyboard_but_a);
                    } else if (title.equals(keyButtons[16].getText().toString())) {
                        keyButtons[16].setBackgroundResource(R.drawable.keyboard_but_a);
                    } else if (title.equals(keyButtons[17].getText().toString())) {
                        keyButtons[17].setBackgroundResource(R.drawable.keyboard_but_a);
                    } else if (title.equals(keyButtons[18].getText().toString())) {
                        keyButtons[18].setBackgroundResource(R.drawable.keyboard_but_a);
                    } else if (title.equals(keyButtons[19].getText().toString())) {
                        keyButtons[19].setBackgroundResource(R.drawable.keyboard_but_a);
                    }
                }
            } else {
                keyButtons[priceStrategy + 15].setBackgroundResource(R.drawable.keyboard_but_a);
            }

            // Top of the popup: screen height minus popup height, minus the navigation bar unless
            // API 21 or later reports none. With screenHeight 2340, a popup of 645 and a bar of
            // 126, the top sits at 1569.
            int parenty = screenHeight - keyboardHeightValue;

            if (Build.VERSION.SDK_INT >= 21 && !NavgationbarUtils.hasNavigationBar(activity)) {
                parenty -= 0;
            } else {
                parenty -= NavgationbarUtils.getNavigationBarHeight(activity);
            }
            // A finishing activity cannot show a window, so nothing is shown.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            focusEdit.requestFocus();
            // With nothing focused, the parent for showAtLocation comes from the activity checked
            // by name in toString, or else from UiManager's current view. With a focused view, the
            // decor view is the parent. Exceptions from showing are swallowed, so a failed show
            // leaves the keyboard hidden.
            if (null == activity.getCurrentFocus()) {
                if (activity.toString().contains("MyStockDetail53Activity")) {
                    keyboardWindow.showAtLocation(keyboardView, Gravity.TOP, 0, 0);
                    // showAtLocation places the window at the top; update then moves it to parenty
                    // and sizes it to the full width and popup height.
                    keyboardWindow.update(0, parenty, popupWidth, keyboardHeightValue);
                    return;
                }
                try {
                    if (keyboardWindow == null) {
                        return;
                    }
                    if (UiManager.getInstance().getCurrentView() != null) {
                        keyboardWindow.showAtLocation(UiManager.getInstance().getCurrentView().getRootView(),
                                Gravity.TOP, 0, 0);
                        keyboardWindow.update(0, parenty, popupWidth, keyboardHeightValue);
                        keyboardWindow.setBackgroundDrawable(
                                HsConfiguration.getInstance().getContext().getResources().getDrawable(
                                        R.color._101410));
                    }
                } catch (Exception e) {
                }
            } else {
                try {
                    if (keyboardWindow == null) {
                        return;
                    }
                    keyboardWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP,
                            0, 0);
                    keyboardWindow.update(0, parenty, popupWidth, keyboardHeightValue);
                    keyboardWindow.setBackgroundDrawable(
                            HsConfiguration.getInstance().getContext().getResources().getDrawable(
                                    R.color._101410));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 显示查询视图
     */
    private void showPopupAtSearch() {
        // Keys are made visible first, even when the window is already up, so a tap on the search
        // box brings back a hidden key area.
        showKeys();
        if (null != keyboardWindow && keyboardWindow.isShowing()) {
            return;
        }
        View anchor;

        // anchorView wins when set; otherwise the activity's search button is used.
        if (null != anchorView) {
            anchor = anchorView;
        } else {
            anchor = activity.findViewById(R.id.search_button);
        }

        if (keyboardWindow != null) {
            if (anchor != null) {
                keyboardWindow.showAtLocation(anchor, Gravity.TOP, 0, 0);
            }
            // update runs even when no anchor was found. The window sits just below the status bar
            // and takes the full search height.
            keyboardWindow.update(0, statusBarHeight, popupWidth, keyboardHeightValue);
        }

    }

    /**
     * -1121 means the skin type is read from ColorUtils instead of being forced to a value.
     */
    public void refreshKeyboard() {
        refreshWithTheme(-1121);
    }

    /**
     * Recomputes screen and popup sizes, applies the theme, shrinks the scroll view and shows the
     * first configured sub-keyboard. It then drops the cached adapter, reloads history for futures
     * search and recolours the list.
     */
    @SuppressLint("NewApi")
    public void refreshWithTheme(int theme) {
        readScreenSize();
        calcKeyboardHeight();
        if (theme == -1121) {
            ColorUtils.getSkinType();
        } else {
            ColorUtils.skinType = theme;
        }
        // The activity started with id "1-6" gets a transparent status bar.
        if ("1-6".equals(activity.getIntent().getStringExtra("activity_id"))) {
            BaseModuleTools.setStatusBarColor(R.color.transparent, activity);
        }
        LinearLayout.LayoutParams params = null;
        // The scroll view is resized to listHeight, the space above the popup less 70dp.
        if (scrollView != null) {
            params = new LinearLayout.LayoutParams(scrollLayoutParams);
            params.height = listHeight;
        }

        // Shows the first configured sub-keyboard id. Integer.parseInt means the ids must be
        // numeric.
        String curKeyboardType = keyboardIdAt(0);
        showKeyboardType(Integer.parseInt(curKeyboardType));
        applyScrollParams(params);
        // Clearing the adapter makes loadSavedStocks load history afresh instead of re-posting the
        // cached list.
        adapter = null;

        if (keyboardType == KEYBOARD_FUTURES_SEARCH) {
            loadSavedStocks();
        }

        if (clearHistoryView != null) {
            clearHistoryView.setTextColor(ColorUtils.getTextColor());
        }
        applyListColors();
    }

    /**
     * Recolours the divider and each visible row's name and code from ColorUtils. Rows get a white
     * background in dark theme and the skin background otherwise.
     */
    public void applyListColors() {
        if (null != stockListView) {
            stockListView.setDivider(new ColorDrawable(ColorUtils.getDividerColor()));
            stockListView.setDividerHeight(1);
            int childCount = this.stockListView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = this.stockListView.getChildAt(i);
                // Stops at the first child that lacks either text view, such as the history
                // footer; rows after it keep their colours.
                if (null == view || null == view.findViewById(R.id.stock_name)
                        || null == view.findViewById(R.id.stock_code)) {
                    return;
                } else {

                    ((TextView) view.findViewById(R.id.stock_name)).setTextColor(
                            ColorUtils.getListTextColor());
                    ((TextView) view.findViewById(R.id.stock_code)).setTextColor(
                            ColorUtils.getListTextColor());
                    if (isDarkTheme)
                        view.setBackgroundColor(Color.WHITE);
                    else
                        view.setBackgroundColor(ColorUtils.getBackgroundColor());
                }
            }
        }
    }

    private void applyScrollParams(LinearLayout.LayoutParams params) {
        if (null != scrollView) {
            if (null != params) {
                scrollView.setLayoutParams(params);
            }
        }
    }

    /**
     * Closes the preview and the keyboard, printing rather than throwing any exception. Dismissing
     * a search window runs its listener, which calls closeAndReset and so this method again; the
     * second pass finds nothing showing.
     */
    public void dismissPopups() {
        try {
            if (null != pressPreviewTitle && pressTitleView.isShowing()) {
                pressTitleView.dismiss();
            }
            if (null != keyboardWindow && keyboardWindow.isShowing()) {
                keyboardWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the popups, reports hidden, restores the scroll view's size and empties the search
     * box and list.
     */
    public void closeAndReset() {
        dismissPopups();
        if (keyBoardStatus != null) {
            keyBoardStatus.onKeyboardVisibilityChanged(false);
        }
        LinearLayout.LayoutParams params = null;
        if (scrollView != null) {
            // Restores a copy of the original params with the saved weight, undoing the shrink
            // from refreshWithTheme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                params = new LinearLayout.LayoutParams(scrollLayoutParams);
            }
            params.weight = scrollLayoutParams.weight;
        }

        applyScrollParams(params);
        // 把查询框内容清空
        if (null != searchEdit) {
            // Emptying the box fires its watcher, which also empties lastKeyword and the list.
            searchEdit.setText("");
        }
        // 清空listview内容
        if (null != stockListView) {
            stockListView.setAdapter(null);
        }

    }

    /**
     * Builds the window only when keyboardWindow is null. It picks the layout by keyboardType,
     * sets the background, focus, dismiss handling and animation, then creates keys and listeners.
     * On every call, built or reused, it then sets the number layout's tips and visible keys for
     * inputMode.
     */
    private PopupWindow getOrCreateWindow(int type) {
        HsLog.error(LOG_TAG, "test  window：" + keyboardWindow);
        HsLog.error(LOG_TAG, "test  type：==" + type + "====curKeyboardType=" + keyboardType);
        if (null == keyboardWindow) {
            int layoutId = R.layout.keyboard_normal_layout;
            if (keyboardType == KEYBOARD_SEARCH) {
                layoutId = R.layout.keyboard_search_layout;
            } else if (keyboardType == KEYBOARD_FUTURES_SEARCH) {
                layoutId = R.layout.keyboard_futures_search;
            } else if (keyboardType == KEYBOARD_FUTURES) {
                layoutId = R.layout.keyboard_futures_normal;
            } else if (keyboardType == KEYBOARD_NUMBER) {
                layoutId = R.layout.keyboard_new_number;
            }

            keyboardView = (ViewGroup) activity.getLayoutInflater().inflate(layoutId, null);
            // Grey background for every type except futures, which uses the skin colour unless
            // isDarkTheme is set.
            if (isDarkTheme || keyboardType != KEYBOARD_FUTURES) {
                keyboardView.setBackgroundColor(0xffd3d3d3);
            } else {
                keyboardView.setBackgroundColor(ColorUtils.getBackgroundColor());
            }
            HsLog.error(LOG_TAG, "test  创建Window");
            // -1 is MATCH_PARENT for both sides; the real size comes from update when the window
            // is shown. The focus flag passed here is replaced by setFocusable below.
            keyboardWindow = new PopupWindow(keyboardView, -1, -1, true);
            if (BaseModuleTools.isImmersiveEnabled()) {
                keyboardWindow.setClippingEnabled(false);
            }
            keyboardWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.color.popup_bg_color));
            keyboardWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Asks for the navigation bar to be hidden, with sticky immersive mode, while the
            // keyboard content is on screen.
            keyboardWindow.getContentView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            boolean focusable = false;
            // Only search windows take focus, so the search box can hold the cursor. Only they
            // reset themselves on dismiss.
            if (keyboardType == KEYBOARD_SEARCH || keyboardType == KEYBOARD_FUTURES_SEARCH) {
                keyboardWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onDismiss() {
                        closeAndReset();
                        // With destroyOnDismiss set, the next show inflates a fresh window and
                        // fresh keys.
                        if (destroyOnDismiss) {
                            keyboardWindow = null;
                            keyButtons = null;
                        }
                        if (dismissListener != null) {
                            dismissListener.onDismiss();
                        }
                    }
                });
                focusable = true;
            }
            keyboardWindow.setFocusable(focusable);
            keyboardWindow.setTouchable(true);
            keyboardWindow.setOutsideTouchable(this.outsideTouchable);
            keyboardWindow.setAnimationStyle(animStyle);

            // Keys must exist before listeners are bound, because bindKeyListeners reads them by
            // index.
            setupKeys(type);
            bindKeyListeners();
        }
        // Runs on every call, not just on build: by default the price tips show and the amount
        // tips are hidden.
        if (null != this.amountLayout) {
            this.amountLayout.setVisibility(View.GONE);
        }
        if (null != priceLayout) {
            priceLayout.setVisibility(View.VISIBLE);
        }
        // 根据不同的键盘类型更新提示文字
        if (inputMode == MODE_NUMBER) {
            // This block uses the number layout's views (numTipText, numPriceLayout and key 20),
            // which setupKeys finds only for KEYBOARD_NUMBER.
            numTipText.setText(tipTexts[0]);
            numPriceLayout.setVisibility(View.VISIBLE);
            // In fast trade, with the "trade_style" runtime flag on, the strategy row is hidden.
            if (tradeListener != null && tradeListener.isFastTrade() &&
                    HsConfiguration.getInstance().getRuntimeConfig().getBoolean("trade_style")) {
                numPriceLayout.setVisibility(View.GONE);
            }
            keyButtons[20].setVisibility(View.VISIBLE);
            // Clears the row, then highlights the key whose text equals selectedPriceText, if any.
            if (null != selectedPriceText) {
                for (int i = 15; i < 20; i++) {
                    if (null != keyButtons[i]) {
                        keyButtons[i].setBackgroundResource(R.drawable.keyboard_but_b);
                    }
                }
                if (selectedPriceText.equals(keyButtons[15].getText().toString())) {
                    keyButtons[15].setBackgroundResource(R.drawable.keyboard_but_a);
                } else if (selectedPriceText.equals(keyButtons[16].getText().toString())) {
                    keyButtons[16].setBackgroundResource(R.drawable.keyboard_but_a);
                } else if (selectedPriceText.equals(keyButtons[17].getText().toString())) {
                    keyButtons[17].setBackgroundResource(R.drawable.keyboard_but_a);
                } else if (selectedPriceText.equals(keyButtons[18].getText().toString())) {
                    keyButtons[18].setBackgroundResource(R.drawable.keyboard_but_a);
                } else if (selectedPriceText.equals(keyButtons[19].getText().toString())) {
                    keyButtons[19].setBackgroundResource(R.drawable.keyboard_but_a);
                }
            }
        } else if (inputMode == MODE_PRICE) {
            // MODE_PRICE shows the amount tips and hides the strategy row and the reverse key.
            amountLayout.setVisibility(View.VISIBLE);
            priceLayout.setVisibility(View.GONE);
            numTipText.setText(tipTexts[1]);
            numPriceLayout.setVisibility(View.GONE);
            keyButtons[20].setVisibility(View.GONE);
        } else if (inputMode == 3) {
            // Mode 3 shows the strategy row with only keys 16 and 17; keys 15, 18 and 19 are
            // hidden.
            numTipText.setText(tipTexts[2]);
            numPriceLayout.setVisibility(View.VISIBLE);
            keyButtons[20].setVisibility(View.GONE);
            if (null != selectedPriceText) {
                for (int i = 15; i < 20; i++) {
                    if (null != keyButtons[i]) {
                        keyButtons[i].setBackgroundResource(R.drawable.keyboard_but_b);
                    }
                }
                if (selectedPriceText.equals(keyButtons[15].getText().toString())) {
                    keyButtons[15].setBackgroundResource(R.drawable.keyboard_but_a);
                } else if (selectedPriceText.equals(keyButtons[16].getText().toString())) {
                    keyButtons[16].setBackgroundResource(R.drawable.keyboard_but_a);
                } else if (selectedPriceText.equals(keyButtons[17].getText().toString())) {
                    keyButtons[17].setBackgroundResource(R.drawable.keyboard_but_a);
                } else if (selectedPriceText.equals(keyButtons[18].getText().toString())) {
                    keyButtons[18].setBackgroundResource(R.drawable.keyboard_but_a);
                } else if (selectedPriceText.equals(keyButtons[19].getText().toString())) {
                    keyButtons[19].setBackgroundResource(R.drawable.keyboard_but_a);
                }
                keyButtons[15].setVisibility(View.GONE);
                keyButtons[18].setVisibility(View.GONE);
                keyButtons[19].setVisibility(View.GONE);
            }
        } else if (inputMode == 4) {
            // Mode 4 shows tip 2 and hides both the strategy row and the reverse key.
            numTipText.setText(tipTexts[2]);
            numPriceLayout.setVisibility(View.GONE);
            keyButtons[20].setVisibility(View.GONE);
        }
        return keyboardWindow;
    }

    public boolean hasWindowShowing() {

        if (null == keyboardWindow) {
            return false;
        } else
            return keyboardWindow.isShowing();

    }

    /**
     * Stores the amount so a number layout built later shows it, and updates the text now if
     * bailText exists.
     */
    public void setBailAmount(String amount) {
        bailAmount = amount;
        if (null != bailText)
            bailText.setText("每手保证金：" + amount + "元");
    }

    /**
     * Sets bailText to GONE when the argument is true and to VISIBLE when it is false.
     */
    public void setBailVisible(boolean visible) {
        if (null != bailText) {
            if (visible) {
                bailText.setVisibility(View.GONE);
            } else {
                bailText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Writes the buy and sell maximum lots into the amount line of the number layout, if that
     * layout was built.
     */
    public void setMaxPositionTips(String buyAmount, String sellAmount) {
        if (null != amountText) {
            amountText.setText("最大可开仓手数(买多" + buyAmount + "手，卖空" + sellAmount + "手)");
        }
    }

    /**
     * Fills keyButtons for the current layout. The futures layout gets its contract buttons from
     * config, the number pad a fixed 21 slots, and the normal layout 79 slots plus its
     * sub-keyboard map.
     */
    private void setupKeys(int type) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int keyboardWidth = dm.widthPixels;

        // Runs only when keyButtons is null; an existing array is reused together with its
        // listeners.
        if (keyButtons == null) {
            // 期货键盘
            if (keyboardType == KEYBOARD_FUTURES_SEARCH || keyboardType == KEYBOARD_FUTURES) {
                // Parses "keyboard_futures" once. Example: "0:a-m-y,1:SR-CF" gives {"0":[a,m,y],
                // "1":[SR,CF]}, futuresTypeCount 2 and futuresButtonCount 5, so the array below
                // has 5 + 19 = 24 slots.
                if (futuresContracts == null) {
                    String futuresInfo = HsConfiguration.getInstance().getParamConfig().getConfig("keyboard_futures").trim();
                    futuresContracts = new HashMap<>(30);
                    String[] futuresType = futuresInfo.split(",");
                    futuresTypeCount = futuresType.length;
                    int totalSize = 0;
                    for (int i = 0; i < futuresType.length; i++) {
                        // An entry without ':' adds no contracts but still counts in
                        // futuresTypeCount.
                        int pos = futuresType[i].indexOf(":");
                        if (pos != -1) {
                            String key = futuresType[i].substring(0, pos);
                            String[] contractArray = futuresType[i].substring(pos + 1).split("-");
                            List<String> contractList = new ArrayList<String>();
                            for (String s : contractArray) {
                                contractList.add(s);
                            }
                            futuresContracts.put(key, contractList);
                            totalSize += contractList.size();
                        }
                    }
                    futuresButtonCount = totalSize;
                }
                // Slots: 0 to 9 are digits, then one slot per contract, then the fixed keys at
                // offsets 10 to 18 past the contract count.
                keyButtons = new Button[futuresButtonCount + 10 + 9];
                keyButtons[0] = (Button) keyboardView.findViewById(R.id.futures_num_0);
                keyButtons[1] = (Button) keyboardView.findViewById(R.id.futures_num_1);
                keyButtons[2] = (Button) keyboardView.findViewById(R.id.futures_num_2);
                keyButtons[3] = (Button) keyboardView.findViewById(R.id.futures_num_3);
                keyButtons[4] = (Button) keyboardView.findViewById(R.id.futures_num_4);
                keyButtons[5] = (Button) keyboardView.findViewById(R.id.futures_num_5);
                keyButtons[6] = (Button) keyboardView.findViewById(R.id.futures_num_6);
                keyButtons[7] = (Button) keyboardView.findViewById(R.id.futures_num_7);
                keyButtons[8] = (Button) keyboardView.findViewById(R.id.futures_num_8);
                keyButtons[9] = (Button) keyboardView.findViewById(R.id.futures_num_9);

                // Every contract button shares these params: equal weight in its row and 5 px
                // margins.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.weight = 1.0F;
                lp.setMargins(5, 5, 5, 5);
                // 按配置生成各市场的合约按钮
                int pos = 10;
                // Markets are laid out in index order from 0 to futuresTypeCount - 1. An index
                // missing from the config is skipped, and buttons are packed into the next free
                // slot.
                for (int k = 0; k < futuresTypeCount; k++) {
                    List<String> contractList = futuresContracts.get(String.valueOf(k));
                    if (contractList != null) {
                        int normalBtnCount = contractList.size();
                        int firstLineRowCount = contractList.size();
                        // More than five contracts split over two rows, the first taking the
                        // larger half: 7 gives 4 and 3, 6 gives 3 and 3. Five or fewer all go on
                        // the first row.
                        if (contractList.size() > 5) {
                            firstLineRowCount = (contractList.size() + 1) / 2;
                        }
                        LinearLayout firstLine = null;
                        LinearLayout SecondLine = null;
                        // Indexes 1 to 5 pick their own pair of rows; 0 and any other index use
                        // the default pair.
                        switch (k) {
                            case 1:// 郑州
                                firstLine = (LinearLayout) keyboardView.findViewById(R.id.linearLayout_futures_zz_first);
                                SecondLine = (LinearLayout) keyboardView
                                        .findViewById(R.id.linearLayout_futures_zz_second);
                                break;
                            case 2:// 上海
                                firstLine = (LinearLayout) keyboardView.findViewById(R.id.linearLayout_futures_sh_first);
                                SecondLine = (LinearLayout) keyboardView
                                        .findViewById(R.id.linearLayout_futures_sh_second);
                                break;
                            case 3:// 中金
                                firstLine = (LinearLayout) keyboardView.findViewById(R.id.linearLayout_futures_zj_first);
                                SecondLine = (LinearLayout) keyboardView
                                        .findViewById(R.id.linearLayout_futures_zj_second);
                                break;
                            case 4:// 能源
                                firstLine = (LinearLayout) keyboardView
                                        .findViewById(R.id.linearLayout_futures_oil_first);
                                SecondLine = (LinearLayout) keyboardView
                                        .findViewById(R.id.linearLayout_futures_oil_second);
                                break;
                            case 5:// 广州
                                firstLine = (LinearLayout) keyboardView.findViewById(R.id.linearLayout_futures_gz_first);
                                SecondLine = (LinearLayout) keyboardView
                                        .findViewById(R.id.linearLayout_futures_gz_second);
                                break;
                            default:// 大连
                                firstLine = (LinearLayout) keyboardView.findViewById(R.id.linearLayout_futures_dl_first);
                                SecondLine = (LinearLayout) keyboardView
                                        .findViewById(R.id.linearLayout_futures_dl_second);
                                break;
                        }
                        // 第一行
                        for (int i = 0; i < firstLineRowCount; i++) {
                            keyButtons[pos] = new Button(activity);
                            // Screens 720 px wide or more get 12sp on the first row and 14sp on
                            // the second; narrower screens get 10sp on both.
                            if (keyboardWidth >= 720) {
                                keyButtons[pos].setTextSize(12.0F);
                            } else {
                                keyButtons[pos].setTextSize(10.0F);
                            }
                            keyButtons[pos].setPadding(0, 0, 0, 0);
                            keyButtons[pos].setText(contractList.get(i));

                            Drawable dr = HsConfiguration.getInstance().getContext().getResources()
                                    .getDrawable(R.drawable.keyboard_but_a);
                            keyButtons[pos].setBackgroundDrawable(dr);
                            firstLine.addView(keyButtons[pos], lp);
                            pos++;
                        }

                        // 第二行
                        for (int i = firstLineRowCount; i < normalBtnCount; i++) {
                            keyButtons[pos] = new Button(activity);
                            keyButtons[pos].setText(contractList.get(i));

                            if (keyboardWidth >= 720) {
                                keyButtons[pos].setTextSize(14.0F);
                            } else {
                                keyButtons[pos].setTextSize(10.0F);
                            }
                            keyButtons[pos].setPadding(0, 0, 0, 0);

                            Drawable dr = HsConfiguration.getInstance().getContext().getResources()
                                    .getDrawable(R.drawable.keyboard_but_a);
                            keyButtons[pos].setBackgroundDrawable(dr);
                            SecondLine.addView(keyButtons[pos], lp);
                            pos++;
                        }
                    }
                }

                // 市场切换按钮
                keyButtons[10 + futuresButtonCount] = (Button) keyboardView.findViewById(R.id.futures_name_dl);
                // Market tabs sit at 10 to 14 plus the contract count for indexes 0 to 4, and at
                // 16 plus the count for index 5. The slot at 15 plus the count is the exit key,
                // and 17 plus the count is not assigned.
                keyButtons[11 + futuresButtonCount] = (Button) keyboardView.findViewById(R.id.futures_name_zz);
                keyButtons[12 + futuresButtonCount] = (Button) keyboardView.findViewById(R.id.futures_name_sh);
                keyButtons[13 + futuresButtonCount] = (Button) keyboardView.findViewById(R.id.futures_name_zj);
                keyButtons[14 + futuresButtonCount] = (Button) keyboardView.findViewById(R.id.futures_name_oil);
                keyButtons[16 + futuresButtonCount] = (Button) keyboardView.findViewById(R.id.futures_name_gz);
                // The sixth market tab shows only when the config lists at least six entries.
                if (futuresTypeCount >= 6) {
                    keyButtons[16 + futuresButtonCount].setVisibility(View.VISIBLE);
                } else {
                    keyButtons[16 + futuresButtonCount].setVisibility(View.GONE);
                }
                keyButtons[15 + futuresButtonCount] = (Button) keyboardView.findViewById(R.id.futures_exit);
                futuresDeleteButton = (Button) keyboardView.findViewById(R.id.futures_delete);
                futuresOkButton = (Button) keyboardView.findViewById(R.id.futures_ok);
                futuresTransferButton = (Button) keyboardView.findViewById(R.id.futures_tranfer);
                keyButtons[18 + futuresButtonCount] = (Button) keyboardView.findViewById(R.id.futures_point);
                // The point key is hidden for futures search here; bindKeyListeners hides it for
                // the futures keyboard as well.
                if (keyboardType == KEYBOARD_FUTURES_SEARCH) {
                    keyButtons[18 + futuresButtonCount].setVisibility(View.GONE);
                } else {
                    keyButtons[18 + futuresButtonCount].setVisibility(View.VISIBLE);
                }
            } else if (keyboardType == KEYBOARD_NUMBER) {
                // The number pad also carries the price and amount tip areas found here.
                priceLayout = (RelativeLayout) keyboardView.findViewById(R.id.price_layout);
                this.amountLayout = (RelativeLayout) keyboardView.findViewById(R.id.amount_relayout);
                this.amountText = (TextView) keyboardView.findViewById(R.id.amount_text);
                this.bailText = (TextView) keyboardView.findViewById(R.id.bail_text);
                bailText.setText("每手保证金：" + bailAmount + "元");
                // 21 slots: 0 to 9 digits, 10 dot, 11 dismiss, 12 and 13 step keys, 14 a key bound
                // to delete, 15 to 19 the strategy row, 20 reverse. Listeners are bound by index,
                // so num_if at 12 gets decrement, num_del at 13 increment, and num_point at 14
                // delete.
                keyButtons = new Button[21];
                keyButtons[0] = (Button) keyboardView.findViewById(R.id.num_0);
                keyButtons[1] = (Button) keyboardView.findViewById(R.id.num_1);
                keyButtons[2] = (Button) keyboardView.findViewById(R.id.num_2);
                keyButtons[3] = (Button) keyboardView.findViewById(R.id.num_3);
                keyButtons[4] = (Button) keyboardView.findViewById(R.id.num_4);
                keyButtons[5] = (Button) keyboardView.findViewById(R.id.num_5);
                keyButtons[6] = (Button) keyboardView.findViewById(R.id.num_6);
                keyButtons[7] = (Button) keyboardView.findViewById(R.id.num_7);
                keyButtons[8] = (Button) keyboardView.findViewById(R.id.num_8);
                keyButtons[9] = (Button) keyboardView.findViewById(R.id.num_9);
                keyButtons[10] = (Button) keyboardView.findViewById(R.id.num_dian);
                keyButtons[11] = (Button) keyboardView.findViewById(R.id.num_dismiss);
                keyButtons[12] = (Button) keyboardView.findViewById(R.id.num_if);
                // Keys 12, 13 and 20 get their top padding fixed after layout; see
                // adjustKeyPadding.
                adjustKeyPadding(12);
                keyButtons[13] = (Button) keyboardView.findViewById(R.id.num_del);
                adjustKeyPadding(13);

                keyButtons[14] = (Button) keyboardView.findViewById(R.id.num_point);

                keyButtons[15] = (Button) keyboardView.findViewById(R.id.paidui_price);
                keyButtons[16] = (Button) keyboardView.findViewById(R.id.duishou_price);
                keyButtons[17] = (Button) keyboardView.findViewById(R.id.shi_price);
                keyButtons[18] = (Button) keyboardView.findViewById(R.id.zuixin_price);
                keyButtons[19] = (Button) keyboardView.findViewById(R.id.chao_price);

                keyButtons[20] = (Button) keyboardView.findViewById(R.id.num_reverse);
                adjustKeyPadding(20);
                numPriceLayout = (LinearLayout) keyboardView.findViewById(R.id.num_prilayout);
                numTipText = (TextView) keyboardView.findViewById(R.id.num_tvtext);

                hideButton = (ImageButton) keyboardView.findViewById(R.id.image_dismiss);
                hideButton2 = (ImageButton) keyboardView.findViewById(R.id.image_dismiss2);
            }
            // 正常键盘
            else {
                // 键盘
                keyButtons = new Button[79];

                // 79 slots: 0 to 14 number pad and prefix keys, 15 to 24 the letter board's
                // digits, 25 to 50 letters a to z, 51 to 56 its function keys, 57 to 62 number pad
                // functions, 63 to 78 the digital pad.
                keyButtons[0] = (Button) keyboardView.findViewById(R.id.num_0);
                keyButtons[1] = (Button) keyboardView.findViewById(R.id.num_1);
                keyButtons[2] = (Button) keyboardView.findViewById(R.id.num_2);
                keyButtons[3] = (Button) keyboardView.findViewById(R.id.num_3);
                keyButtons[4] = (Button) keyboardView.findViewById(R.id.num_4);
                keyButtons[5] = (Button) keyboardView.findViewById(R.id.num_5);
                keyButtons[6] = (Button) keyboardView.findViewById(R.id.num_6);
                keyButtons[7] = (Button) keyboardView.findViewById(R.id.num_7);
                keyButtons[8] = (Button) keyboardView.findViewById(R.id.num_8);
                keyButtons[9] = (Button) keyboardView.findViewById(R.id.num_9);
                keyButtons[10] = (Button) keyboardView.findViewById(R.id.num_point);

                keyButtons[11] = (Button) keyboardView.findViewById(R.id.num_600);
                keyButtons[12] = (Button) keyboardView.findViewById(R.id.num_601);
                keyButtons[13] = (Button) keyboardView.findViewById(R.id.num_002);
                keyButtons[14] = (Button) keyboardView.findViewById(R.id.num_300);

                keyButtons[15] = (Button) keyboardView.findViewById(R.id.eng_0);
                keyButtons[16] = (Button) keyboardView.findViewById(R.id.eng_1);
                keyButtons[17] = (Button) keyboardView.findViewById(R.id.eng_2);
                keyButtons[18] = (Button) keyboardView.findViewById(R.id.eng_3);
                keyButtons[19] = (Button) keyboardView.findViewById(R.id.eng_4);
                keyButtons[20] = (Button) keyboardView.findViewById(R.id.eng_5);
                keyButtons[21] = (Button) keyboardView.findViewById(R.id.eng_6);
                keyButtons[22] = (Button) keyboardView.findViewById(R.id.eng_7);
                keyButtons[23] = (Button) keyboardView.findViewById(R.id.eng_8);
                keyButtons[24] = (Button) keyboardView.findViewById(R.id.eng_9);

                keyButtons[25] = (Button) keyboardView.findViewById(R.id.eng_a);
                keyButtons[26] = (Button) keyboardView.findViewById(R.id.eng_b);
                keyButtons[27] = (Button) keyboardView.findViewById(R.id.eng_c);
                keyButtons[28] = (Button) keyboardView.findViewById(R.id.eng_d);
                keyButtons[29] = (Button) keyboardView.findViewById(R.id.eng_e);
                keyButtons[30] = (Button) keyboardView.findViewById(R.id.eng_f);
                keyButtons[31] = (Button) keyboardView.findViewById(R.id.eng_g);
                keyButtons[32] = (Button) keyboardView.findViewById(R.id.eng_h);
                keyButtons[33] = (Button) keyboardView.findViewById(R.id.eng_i);
                keyButtons[34] = (Button) keyboardView.findViewById(R.id.eng_j);
                keyButtons[35] = (Button) keyboardView.findViewById(R.id.eng_k);
                keyButtons[36] = (Button) keyboardView.findViewById(R.id.eng_l);
                keyButtons[37] = (Button) keyboardView.findViewById(R.id.eng_m);
                keyButtons[38] = (Button) keyboardView.findViewById(R.id.eng_n);
                keyButtons[39] = (Button) keyboardView.findViewById(R.id.eng_o);
                keyButtons[40] = (Button) keyboardView.findViewById(R.id.eng_p);
                keyButtons[41] = (Button) keyboardView.findViewById(R.id.eng_q);
                keyButtons[42] = (Button) keyboardView.findViewById(R.id.eng_r);
                keyButtons[43] = (Button) keyboardView.findViewById(R.id.eng_s);
                keyButtons[44] = (Button) keyboardView.findViewById(R.id.eng_t);
                keyButtons[45] = (Button) keyboardView.findViewById(R.id.eng_u);
                keyButtons[46] = (Button) keyboardView.findViewById(R.id.eng_v);
                keyButtons[47] = (Button) keyboardView.findViewById(R.id.eng_w);
                keyButtons[48] = (Button) keyboardView.findViewById(R.id.eng_x);
                keyButtons[49] = (Button) keyboardView.findViewById(R.id.eng_y);
                keyButtons[50] = (Button) keyboardView.findViewById(R.id.eng_z);
                keyButtons[51] = (Button) keyboardView.findViewById(R.id.eng_blank_space);
                keyButtons[52] = (Button) keyboardView.findViewById(R.id.eng_changecase);
                keyButtons[53] = (Button) keyboardView.findViewById(R.id.eng_123);
                keyButtons[54] = (Button) keyboardView.findViewById(R.id.eng_exit);
                keyButtons[55] = (Button) keyboardView.findViewById(R.id.eng_enter);
                keyButtons[56] = (Button) keyboardView.findViewById(R.id.eng_del);

                keyButtons[57] = (Button) keyboardView.findViewById(R.id.num_abc);
                keyButtons[58] = (Button) keyboardView.findViewById(R.id.num_hide);
                keyButtons[59] = (Button) keyboardView.findViewById(R.id.num_enter);
                keyButtons[60] = (Button) keyboardView.findViewById(R.id.num_del);
                keyButtons[61] = (Button) keyboardView.findViewById(R.id.num_if);
                keyButtons[62] = (Button) keyboardView.findViewById(R.id.num_00);

                keyButtons[63] = (Button) keyboardView.findViewById(R.id.digital_num_0);
                keyButtons[64] = (Button) keyboardView.findViewById(R.id.digital_num_1);
                keyButtons[65] = (Button) keyboardView.findViewById(R.id.digital_num_2);
                keyButtons[66] = (Button) keyboardView.findViewById(R.id.digital_num_3);
                keyButtons[67] = (Button) keyboardView.findViewById(R.id.digital_num_4);
                keyButtons[68] = (Button) keyboardView.findViewById(R.id.digital_num_5);
                keyButtons[69] = (Button) keyboardView.findViewById(R.id.digital_num_6);
                keyButtons[70] = (Button) keyboardView.findViewById(R.id.digital_num_7);
                keyButtons[71] = (Button) keyboardView.findViewById(R.id.digital_num_8);
                keyButtons[72] = (Button) keyboardView.findViewById(R.id.digital_num_9);
                keyButtons[73] = (Button) keyboardView.findViewById(R.id.digital_num_00);
                keyButtons[74] = (Button) keyboardView.findViewById(R.id.digital_num_abc);
                keyButtons[75] = (Button) keyboardView.findViewById(R.id.digital_num_hide);
                keyButtons[76] = (Button) keyboardView.findViewById(R.id.digital_num_enter);
                keyButtons[77] = (Button) keyboardView.findViewById(R.id.digital_num_del);
                keyButtons[78] = (Button) keyboardView.findViewById(R.id.digital_num_point);
                // Maps the configured ids to their sub-keyboards and shows the first one.
                initKeyboardViews();
                updateKeyboardVisibility(0);
                // Each sub-keyboard consumes the touches that reach it, so taps in gaps between
                // keys stop there instead of passing to its parents.
                for (Map.Entry<String, View> entry : keyboardViews.entrySet()) {
                    View keyboard = entry.getValue();
                    keyboard.setOnTouchListener(consumeTouchListener);
                }
            }
        }
    }

    // 布局完成后根据按键高度调整上边距
    private void adjustKeyPadding(final int position) {
        // The try blocks cover a keyButtons array that is null or too short, for example after the
        // keys were dropped before layout finished.
        View v = null;
        try {
            v = keyButtons[position];
        } catch (Exception e) {
        }
        if (v == null) {
            return;
        }
        ViewTreeObserver vto = v.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View v = null;
                try {
                    v = keyButtons[position];
                } catch (Exception e) {
                }
                if (v == null) {
                    return;
                }
                ViewTreeObserver obs = v.getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);
                // Top padding is half the key height less 22 px, so a 120 px key gets 38 px. The
                // listener removes itself first, so this runs once per call.
                v.setPadding(v.getPaddingLeft(), v.getHeight() / 2 - 22, v.getPaddingRight(),
                        v.getPaddingBottom());
            }
        });
    }

    private Drawable captureDrawable(View view) {
        try {
            // Turning the cache off and on again drops any old cached image, so the snapshot shows
            // the key's current look.
            view.setDrawingCacheEnabled(false);
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            // Any failure returns null, and the caller keeps the previous preview background.
            snapshotBitmap = Bitmap.createBitmap(view.getDrawingCache());
            if (snapshotBitmap.isRecycled()) {
                return null;
            }
            return new BitmapDrawable(activity.getResources(), snapshotBitmap);
        } catch (Exception e) {
            return null;
        }
    }

    private void bindKeyListeners() {
        // Futures layouts: digits append, contracts replace, tabs switch market, and the fixed
        // keys close, delete, confirm or hand over to the system IME.
        if (keyboardType == KEYBOARD_FUTURES_SEARCH || keyboardType == KEYBOARD_FUTURES) {
            // 期货键盘
            for (int i = 0; i < 10 + futuresButtonCount; i++) {
                // Digits append; contract buttons (index 10 and up) replace the field's text
                // through searchKeyClickListener.
                if (null == keyButtons[i]) {
                    continue;
                }
                // 单独处理点击事件
                if (i >= 10) {
                    keyButtons[i].setOnClickListener(searchKeyClickListener);
                } else {
                    keyButtons[i].setOnClickListener(keyClickListener);
                }
            }
            // 添加市场点击事件
            keyButtons[10 + futuresButtonCount].setOnClickListener(futuresCategoryClickListener);
            // The six market tabs share one listener, which tells them apart by view id.
            keyButtons[11 + futuresButtonCount].setOnClickListener(futuresCategoryClickListener);
            keyButtons[12 + futuresButtonCount].setOnClickListener(futuresCategoryClickListener);
            keyButtons[13 + futuresButtonCount].setOnClickListener(futuresCategoryClickListener);
            keyButtons[14 + futuresButtonCount].setOnClickListener(futuresCategoryClickListener);
            keyButtons[16 + futuresButtonCount].setOnClickListener(futuresCategoryClickListener);

            // 退出键
            keyButtons[15 + futuresButtonCount].setOnClickListener(homeClickListener);

            // Delete removes one character; a long press clears the field.
            futuresDeleteButton.setOnClickListener(deleteClickListener);
            futuresDeleteButton.setOnLongClickListener(deleteLongClickListener);
            futuresOkButton.setOnClickListener(confirmClickListener);
            futuresTransferButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // delayHandler waits 200 ms and shows the system IME on focusEdit, or on the
                    // search field when focusEdit is null. Another 200 ms later delayHandler hides
                    // or closes this keyboard on the thread it belongs to.
                    if (!allowSwitch) {
                        return;
                    }
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EditText edit = null;
                            if (null != searchEdit) {
                                edit = searchEdit;
                            }

                            if (null != focusEdit) {
                                edit = focusEdit;
                            }
                            if (edit != null) {
                                InputMethodManager imm = (InputMethodManager) edit.getContext()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(edit, 0);
                                delayHandler.postDelayed(new Runnable() {

                                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                                    @Override
                                    public void run() {
                                        if (keyboardType == KEYBOARD_SEARCH
                                                || keyboardType == KEYBOARD_FUTURES_SEARCH) {
                                            hideKeys();
                                        } else {
                                            closeAndReset();
                                        }
                                    }
                                }, 200L);
                            }
                        }
                    }, 200L);

                }
            });
            // 期货转换按钮
            if (keyboardType == KEYBOARD_FUTURES) {
                // On the futures keyboard the point key is hidden, but it is still given the
                // switch to the normal board.
                keyButtons[18 + futuresButtonCount].setVisibility(View.GONE);
                keyButtons[18 + futuresButtonCount].setOnClickListener(toggleModeClickListener);
            }
            // Delete and OK are not in keyButtons, so they get the press preview here; the other
            // keys get it in the final loop.
            futuresDeleteButton.setOnTouchListener(pressTouchListener);
            futuresOkButton.setOnTouchListener(pressTouchListener);
        } else if (keyboardType == KEYBOARD_NUMBER) {
            // Number pad, bound by index as described in setupKeys.
            for (int i = 0; i <= 20; i++) {
                if (null != keyButtons[i]) {
                    if (i <= 10) {
                        keyButtons[i].setOnClickListener(keyClickListener);
                    } else if (i == 11) {
                        keyButtons[11].setOnClickListener(homeClickListener);
                    } else if (i == 12) {
                        keyButtons[12].setOnClickListener(decrementClickListener);
                    } else if (i == 13) {
                        keyButtons[13].setOnClickListener(incrementClickListener);
                    } else if (i == 14) {
                        keyButtons[14].setOnClickListener(deleteClickListener);
                    } else if (i == 20) {
                        keyButtons[20].setOnClickListener(negateClickListener);
                    } else { // 15->19键
                        // Keys 15 to 19 choose a price strategy.
                        keyButtons[i].setOnClickListener(strategyClickListener);
                    }
                }
            }
            // Both image hide buttons close the keyboard like key 11.
            hideButton.setOnClickListener(homeClickListener);
            hideButton2.setOnClickListener(homeClickListener);
        } else {
            // Indexes 0 to 50 cover the number pad, the prefix keys, the letter board's digits and
            // the letters, all typing their label.
            for (int i = 0; i <= 50; i++) {
                keyButtons[i].setOnClickListener(keyClickListener);
            }
            for (int i = 63; i <= 72; i++) {
                keyButtons[i].setOnClickListener(keyClickListener);
            }
            // 空格键
            keyButtons[51].setOnClickListener(spaceClickListener);

            keyButtons[52].setOnClickListener(caseClickListener);
            // Key 61 (num_if) and the two 00 keys type their label on this layout.
            keyButtons[61].setOnClickListener(keyClickListener);
            keyButtons[62].setOnClickListener(keyClickListener);
            keyButtons[73].setOnClickListener(keyClickListener);

            keyButtons[54].setOnClickListener(homeClickListener);
            keyButtons[58].setOnClickListener(homeClickListener);
            keyButtons[75].setOnClickListener(homeClickListener);
            // 点
            keyButtons[78].setOnClickListener(keyClickListener);
            // 确认键
            keyButtons[55].setOnClickListener(confirmClickListener);
            keyButtons[59].setOnClickListener(confirmClickListener);
            keyButtons[76].setOnClickListener(confirmClickListener);

            // 删除键
            keyButtons[56].setOnLongClickListener(deleteLongClickListener);
            // A long press on any of the three delete keys clears the whole field.
            keyButtons[60].setOnLongClickListener(deleteLongClickListener);

            keyButtons[56].setOnClickListener(deleteClickListener);
            keyButtons[60].setOnClickListener(deleteClickListener);
            keyButtons[77].setOnClickListener(deleteClickListener);
            keyButtons[77].setOnLongClickListener(deleteLongClickListener);

            // 切换键盘键
            keyButtons[53].setOnClickListener(switchKeyboardClickListener);
            // All three switch keys share one listener, which tells them apart by view id.
            keyButtons[57].setOnClickListener(switchKeyboardClickListener);
            keyButtons[74].setOnClickListener(switchKeyboardClickListener);
        }
        // Every key gets the press preview. The listener returns false, so clicks and long clicks
        // still fire.
        for (Button keyB : keyButtons) {
            if (null != keyB) {
                keyB.setOnTouchListener(pressTouchListener);
            }
        }

    }

    public void setKeyBoardStatus(KeyBoardStatus status) {
        keyBoardStatus = status;
    }

    /**
     * Turns select mode on or off and sets the view that a tapped result is written into.
     */
    public void setTargetView(boolean selectMode, TextView codeHintText) {
        this.selectMode = selectMode;
        this.targetView = codeHintText;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    private TradeKeyBoardListener tradeListener;

    /**
     * Consumes every touch; setupKeys puts it on the normal layout's sub-keyboards.
     */
    View.OnTouchListener consumeTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * 按下时显示按键预览，抬起时隐藏
     */
    private View.OnTouchListener pressTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // A press shows the enlarged preview above the key; a release hides it. A cancelled
            // touch leaves it up until the next press, which hides it first.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showPressPreview(view);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                hidePressPreview();
            }
            return false;
        }
    };

    /**
     * Inserts text at the selection of the current target. That target is the focused EditText,
     * the search box when useSearchField is set, or, with no EditText focused, priceEdit when
     * tagged "num" or "pire". The cursor always ends at the end of the text.
     */
    private void inputText(String text) {
        View curView = activity.getCurrentFocus();
        // The search box takes input whenever useSearchField is set, whatever has focus.
        if (useSearchField) {
            curView = searchEdit;
        }
        // With no focused EditText, text goes to priceEdit only if its tag is "num" or "pire";
        // otherwise the key does nothing.
        if (curView == null || !(curView instanceof EditText)) {
            if (priceEdit != null && "num".equals(priceEdit.getTag())) {
                try {
                    EditText editText = priceEdit;
                    int start = editText.getSelectionStart();
                    int end = editText.getSelectionEnd();
                    String currentStr = editText.getText().toString();

                    // A "num" field showing a label that contains 价 is replaced by the typed text
                    // instead of being edited.
                    if (currentStr.contains("价")) {
                        editText.setText(text);
                        editText.setSelection(editText.getText().toString().length());
                        return;
                    }
                    // Selection ends can arrive reversed; they are put in order so substring
                    // works.
                    if (start > end) {
                        int tmp = start;
                        start = end;
                        end = tmp;
                    }
                    // Input type 2 is TYPE_CLASS_NUMBER. Such a field accepts only text starting
                    // with '0' to '9' (codes 48 to 57), so a dot key is dropped there.
                    if (editText.getInputType() == 2) {
                        char a = text.charAt(0);
                        if (a < 48 || a > 57) {
                            return;
                        }
                    }
                    // The selection is replaced and the cursor moves to the end. With "12", the
                    // cursor at 1 and key "5", the field becomes "152" with the cursor at 3.
                    String newStr = editText.getText().toString().substring(0, start) + text +
                            editText.getText().toString().substring(end);
                    editText.setText(newStr);
                    editText.setSelection(editText.getText().toString().length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (priceEdit != null && "pire".equals(priceEdit.getTag())) {
                try {
                    EditText editText = priceEdit;
                    int start = editText.getSelectionStart();
                    int end = editText.getSelectionEnd();
                    if (start > end) {
                        int tmp = start;
                        start = end;
                        end = tmp;
                    }
                    if (editText.getInputType() == 2) {
                        char a = text.charAt(0);
                        if (a < 48 || a > 57) {
                            return;
                        }
                    }
                    String newStr = editText.getText().toString().substring(0, start) + text +
                            editText.getText().toString().substring(end);
                    editText.setText(newStr);
                    editText.setSelection(editText.getText().toString().length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return;
        }
        try {
            EditText editText = (EditText) curView;
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            if (start > end) {
                int tmp = start;
                start = end;
                end = tmp;
            }
            if (editText.getInputType() == 2) {
                char a = text.charAt(0);
                if (a < 48 || a > 57) {
                    return;
                }
            }
            String newStr = editText.getText().toString().substring(0, start) + text +
                    editText.getText().toString().substring(end);
            String oldStr = editText.getText().toString();
            // On the futures keyboard the trade listener is told before the text changes.
            if (tradeListener != null && tradeListener.getPriceView() != null &&
                    keyboardType == KEYBOARD_FUTURES) {
                tradeListener.onInputChanged();
            }
            editText.setText(newStr);
            editText.setSelection(editText.getText().toString().length());
            if (useSearchField && oldStr.length() != 0 && stockListView.getAdapter() == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 键盘事件
     * <p>
     * keyClickListner
     */
    private View.OnClickListener keyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Outside code mode the strategy highlight is cleared, and label text is removed first
            // so the key starts a fresh number.
            if (inputMode != MODE_CODE) {
                View curView = activity.getCurrentFocus();
                if (curView == null || !(curView instanceof EditText)) {
                    if (priceEdit != null && "pire".equals(priceEdit.getTag())) {
                        EditText editText = priceEdit;
                        String newStr = editText.getText().toString();

                        // The pattern needs an optional '-' and then a digit at the start, so
                        // "12.5" or "-3" pass. A field that fails it, such as one showing a
                        // strategy label, is emptied.
                        boolean isNum = newStr.matches("-?[0-9]+.*[0-9]*");

                        for (int i = 15; i < 20; i++) {
                            if (null != keyButtons[i]) {
                                keyButtons[i].setBackgroundResource(R.drawable.keyboard_but_b);
                            }
                        }
                        if (!isNum) {// 价格
                            editText.setText("");
                        }
                    }

                } else {
                    EditText editText = (EditText) curView;
                    String newStr = editText.getText().toString();
                    // A focused field holding a label with 价 is emptied, so the digit starts a
                    // fresh number.
                    boolean isPrice = newStr.contains("价");
                    for (int i = 15; i < 20; i++) {
                        if (null != keyButtons[i]) {
                            keyButtons[i].setBackgroundResource(R.drawable.keyboard_but_b);
                        }
                    }
                    if (isPrice) {
                        editText.setText("");
                    }
                }
            }

            // Then the button's own label is typed. The case key rewrites the letter labels, so
            // letters follow the case shown on the keys.
            Button btn = (Button) v;
            String text = btn.getText().toString();
            if (text != null) {
                inputText(text);
            }
        }
    };

    /**
     * space_click_listner
     * =============================================================
     */
    private View.OnClickListener spaceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            inputText(" ");
        }
    };

    /**
     * search_keyClick_listener
     * ============================================================
     */
    private View.OnClickListener searchKeyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Contract buttons replace rather than append: the target and the list are cleared,
            // then the contract label is typed.
            View curView = activity.getCurrentFocus();
            if (useSearchField) {
                curView = searchEdit;
            }
            if (curView instanceof EditText) {
                ((EditText) curView).setText("");
            }
            if (useSearchField) {
                stockListView.setAdapter(null);
            }

            Button btn = (Button) v;
            String text = btn.getText().toString();
            if (text != null) {
                inputText(text);
            }
        }
    };

    /**
     * return_click_listener
     * ==================================================================
     */
    private View.OnClickListener returnClickListener = new View.OnClickListener() {

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void onClick(View v) {
            // Brings back the list area, drops the results and closes the search window.
            if (null != noDataLayout) {
                noDataLayout.setVisibility(View.GONE);
            }
            stockListLayout.setVisibility(View.VISIBLE);

            searchResults = new ArrayList<>();
            closeAndReset();
        }
    };

    /**
     * home_click_listener
     * ==========================================================================
     */
    private View.OnClickListener homeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // Runs 200 ms after the tap.
            delayHandler.postDelayed(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void run() {
                    String tag = "";
                    if (null != v.getTag() && v.getTag() instanceof String) {
                        tag = (String) v.getTag();
                    }
                    // The search window's home button carries TAG_BACK and always closes.
                    if (tag.equals(TAG_BACK)) {
                        closeAndReset();
                        return;
                    }
                    // Other hide keys close bottom keyboards; on search windows they only hide the
                    // key area, leaving the results in view.
                    if (keyboardType != KEYBOARD_SEARCH && keyboardType != KEYBOARD_FUTURES_SEARCH) {

                        closeAndReset();
                    } else {
                        hideKeys();
                    }
                }
            }, 200L);
        }
    };

    /**
     * confirm_click_listner
     * ===========================================================================
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Outside the search box, focus moves down to the next enabled view, skipping disabled
            // ones, and the keyboard closes. activity.getCurrentFocus must not be null here.
            if (!useSearchField) {
                View currentFocus = activity.getCurrentFocus();
                View nextFocus = currentFocus.focusSearch(View.FOCUS_DOWN);
                while (nextFocus != null) {
                    if (nextFocus.isEnabled()) {
                        nextFocus.requestFocus();
                        break;
                    }
                    nextFocus = nextFocus.focusSearch(View.FOCUS_DOWN);
                }
                dismissPopups();
                return;
            }
            if (searchEdit == null) {
                handleSearchField();
            }
            if (searchEdit != null) {

                // No rows: close and report hidden.
                if (1 > stockListView.getCount() || stockListView.getAdapter() == null) {
                    dismissPopups();
                    if (null != keyBoardStatus) {
                        keyBoardStatus.onKeyboardVisibilityChanged(false);
                    }
                } else {
                    // Otherwise the first row is taken as the answer. The search builders take
                    // shortCuts from filterMenuItems("1"), which matches no entry of either menu
                    // array, so row 0 there lines up with stockInfos[0].
                    @SuppressWarnings("unchecked") Map<String, Object> firstRow = (Map<String, Object>) stockListView.getAdapter().getItem(0);
                    if (null == firstRow || ((String) firstRow.get("codeAndName")).split(",") == null) {
                        return;
                    }
                    String codeNames = (String) firstRow.get("codeAndName");
                    String[] codeAndName = codeNames.split(",");
                    Stock stock = new Stock();
                    CodeInfo codeInfo = new CodeInfo(codeAndName[0], 0);
                    stock.setmCodeInfoNew(stockInfos[0]);
                    stock.setStockName(codeAndName[1]);
                    stock.setCodeInfo(codeInfo);

                    HsConfiguration.getInstance().getRuntimeConfig().setCurrentStock(stock);
                    // The last field of codeAndName is the type. Types passing
                    // Tool.isShanghaiShenzhen and failing Tool.isOtherForeignMarket open the web
                    // quote page.
                    if (Tool.isShanghaiShenzhen(codeAndName[codeAndName.length - 1])) {
                        if (!Tool.isOtherForeignMarket(codeAndName[codeAndName.length - 1])) {
                            Intent intent = new Intent();
                            String url = null;
                            // The suffix comes from the type code: "XSHG" gives ".SS", "XSHE"
                            // gives ".SZ", and anything else gives none.
                            String sm = "";
                            if (stockInfos[0].getStockTypeCode().contains("XSHG")) {
                                sm = ".SS";
                            } else if (stockInfos[0].getStockTypeCode().contains("XSHE")) {
                                sm = ".SZ";
                            }

                            // The URL is the configured page plus product, channel, code with its
                            // suffix and openid, followed by skinColor white for skin type 1 and
                            // black otherwise.
                            url = HsConfiguration.getInstance().getParamConfig().getConfig(
                                    "web_stock_market_url") + "?prod=tzyjhtml5&chnl=" +
                                    Tool.getChannelId() +
                                    "&stock_code=" + codeAndName[0] + sm + "&user_impType=android&openid=" +
                                    openId;
                            // 根据皮肤颜色值加相应的参数
                            url = ColorUtils.skinType == 1 ? url + "&skinColor=white"
                                    : url + "&skinColor=black";
                            intent.putExtra("URL", url);
                            intent.putExtra("title", codeAndName[1]);
                            intent.putExtra("stock_code", codeAndName[0]);
                            intent.putExtra("stock_key", stock);
                            ForwardUtils.forward(activity, "1-21-31-10", intent);
                            return;
                        }
                    } else {
                        // Other types go through selectStock with a Stock built from
                        // stockInfos[0]; the second setCodeInfo call replaces the first.
                        Stock selectedStock = new Stock();
                        StockInfoNew info = stockInfos[0];
                        CodeInfo selectedCodeInfo = new CodeInfo(info.getCode(),
                                info.getCodeType());
                        selectedStock.setCodeInfo(stockInfos[0]);
                        selectedStock.setmCodeInfoNew(info);
                        selectedStock.setCodeInfo(selectedCodeInfo);
                        selectStock(codeAndName[0], selectedStock);
                    }
                }
            }
        }
    };

    /**
     * delete_longClick_listner
     * ================================================================================
     */
    View.OnLongClickListener deleteLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            // Clears the whole target field and, for the search box, the list.
            View curView = activity.getCurrentFocus();
            if (useSearchField) {
                curView = searchEdit;
            }
            if (curView instanceof EditText) {
                ((EditText) curView).setText("");
            }
            if (useSearchField) {
                stockListView.setAdapter(null);
            }

            // Returning true consumes the press, so no click follows.
            return true;
        }
    };

    /**
     * togglemode_click_listner
     * ============================================================================
     */
    View.OnClickListener toggleModeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The futures board switches to the normal board and the normal board to futures; any
            // other type goes to normal. The keyboard is then rebuilt, shown and reported visible.
            int type = KEYBOARD_NORMAL;
            if (keyboardType == KEYBOARD_FUTURES) {
                type = KEYBOARD_NORMAL;
            } else if (keyboardType == KEYBOARD_NORMAL) {
                type = KEYBOARD_FUTURES;
            }
            switchKeyboard(type);
            refreshKeyboard();
            if (keyBoardStatus != null) {
                keyBoardStatus.onKeyboardVisibilityChanged(true);
            }
        }
    };

    /**
     * change_case_listner
     * ==============================================================================
     */
    View.OnClickListener caseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag stores the case as "小" or "大", with no tag counting as "小". Each press flips
            // it, swaps the key background and rewrites the letter labels at 25 to 50 in upper or
            // lower case.
            boolean isSmall = true;
            Object btnTag = keyButtons[52].getTag();
            if (null != btnTag) {
                isSmall = "小".equals(btnTag);
            }
            if (isSmall) {
                keyButtons[52].setTag("大");
                keyButtons[52].setBackgroundDrawable(
                        activity.getResources().getDrawable(R.drawable.keyboard_chese_tabab));
                keyButtons[52].setSelected(true);
                for (int i = 25; i < 51; i++) {

                    String s = keyButtons[i].getText().toString();
                    keyButtons[i].setText(s.toUpperCase());
                }
            } else {
                keyButtons[52].setTag("小");
                keyButtons[52].setBackgroundDrawable(
                        activity.getResources().getDrawable(R.drawable.keyboard_chese_ab));
                keyButtons[52].setSelected(false);
                for (int i = 25; i < 51; i++) {

                    String s = keyButtons[i].getText().toString();
                    keyButtons[i].setText(s.toLowerCase());
                }
            }
        }
    };

    /**
     * Cycles to the next sub-keyboard in config order and, where configured, hands over to the
     * system IME after the last one.
     */
    View.OnClickListener switchKeyboardClickListener = new View.OnClickListener() {
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void onClick(View view) {
            int num; // 当前显示的键盘类型
            // Each switch key stands for the sub-keyboard it sits on: eng_123 for 1, num_abc for 1
            // (or 0 for a "future" product), digital_num_abc for 2.
            if (view.getId() == R.id.eng_123) { // 字母到数字
                if (HsConfiguration.getInstance().getRequirementConfig().getProductType().equals(
                        "future")) {
                    refreshKeyboard();
                    if (keyBoardStatus != null) {
                        keyBoardStatus.onKeyboardVisibilityChanged(true);
                    }
                    return;
                }
                num = 1;
            } else if (view.getId() == R.id.num_abc) { // 数字到字母
                if (!HsConfiguration.getInstance().getRequirementConfig().getProductType().equals("future")) {
                    num = 1;
                } else {
                    num = 0;
                }
            } else if (view.getId() == R.id.digital_num_abc) { // 数字键盘到字母键盘
                num = 2;
            } else {
                num = 0;
            }
            View curKeyboard = null;
            int index = 0;
            // Hides every sub-keyboard and picks the one after the entry matching num. With config
            // "0|1|2", pressing on english (num 1) shows "2". Pressing on digital (num 2) wraps to
            // keyboardTypes.get(0), which is "0", and marks useSystemKeyboard on bottom keyboards.
            Iterator<Map.Entry<String, View>> iterator = keyboardViews.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, View> eachKeyboard = iterator.next();
                Object k = eachKeyboard.getKey();
                View v = eachKeyboard.getValue();
                if (String.valueOf(num).equals(k)) {
                    if (!iterator.hasNext()) {
                        if (keyboardType != KEYBOARD_SEARCH) {
                            if (keyboardType != KEYBOARD_FUTURES_SEARCH) {
                                useSystemKeyboard = true;
                            }
                        }

                        curKeyboard = keyboardViews.get(keyboardTypes.get(0));
                    } else {
                        useSystemKeyboard = false;
                        // keyboardTypes and keyboardViews come from the same config, so index + 1
                        // in one is the next entry in the other whenever every id is 0, 1 or 2.
                        curKeyboard = keyboardViews.get(keyboardTypes.get(index + 1));
                    }
                }
                v.setVisibility(View.GONE);
                index++;
            }

            if (curKeyboard != null) {
                curKeyboard.setVisibility(View.VISIBLE);
                String needSystem = HsConfiguration.getInstance().getParamConfig().getConfig("need_system_keyboard");
                // Boolean.valueOf gives false for a missing config value, so the system IME is
                // used only when the config asks for it.
                if (useSystemKeyboard && Boolean.valueOf(needSystem)) {
                    closeAndReset();
                    InputMethodManager imm = (InputMethodManager) focusEdit.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        // Toggles with flag 1 (SHOW_IMPLICIT) and HIDE_NOT_ALWAYS, then shows the
                        // IME on focusEdit again after 300 ms from a Timer thread.
                        imm.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);
                        Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) focusEdit.getContext()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                // 显示输入法
                                imm.showSoftInput(focusEdit, 0);
                            }
                        };
                        timer.schedule(task, 300L);
                    }
                    imm.showSoftInputFromInputMethod(view.getWindowToken(), 0);
                    focusEdit.requestFocus();
                }

            }
        }
    };

    /**
     * fucturesCategory_click_listner
     * ====================================================================
     */
    View.OnClickListener futuresCategoryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Shows only the row pair of the tapped market tab, highlights that tab, and types the
            // contract directly when the market has exactly one.
            List<String> contractList = null;
            View futures_dlfirst = keyboardView.findViewById(
                    R.id.linearLayout_futures_dl_first);
            View futures_dlsecond = keyboardView.findViewById(
                    R.id.linearLayout_futures_dl_second);
            View futures_zzfirst = keyboardView.findViewById(
                    R.id.linearLayout_futures_zz_first);
            View futures_zzsecond = keyboardView.findViewById(
                    R.id.linearLayout_futures_zz_second);
            View futures_shfirst = keyboardView.findViewById(
                    R.id.linearLayout_futures_sh_first);
            View futures_shsecond = keyboardView.findViewById(
                    R.id.linearLayout_futures_sh_second);
            View futures_zjfirst = keyboardView.findViewById(
                    R.id.linearLayout_futures_zj_first);
            View futures_zjsecond = keyboardView.findViewById(
                    R.id.linearLayout_futures_zj_second);
            View futures_oilfirst = keyboardView.findViewById(
                    R.id.linearLayout_futures_oil_first);
            View futures_oilsecond = keyboardView.findViewById(
                    R.id.linearLayout_futures_oil_second);
            View futures_gzfirst = keyboardView.findViewById(
                    R.id.linearLayout_futures_gz_first);
            View futures_gzsecond = keyboardView.findViewById(
                    R.id.linearLayout_futures_gz_second);
            if (view.getId() == R.id.futures_name_dl) {
                futures_dlfirst.setVisibility(View.VISIBLE);
                futures_dlsecond.setVisibility(View.VISIBLE);
                futures_zzfirst.setVisibility(View.GONE);
                futures_zzsecond.setVisibility(View.GONE);
                futures_shfirst.setVisibility(View.GONE);
                futures_shsecond.setVisibility(View.GONE);
                futures_zjfirst.setVisibility(View.GONE);
                futures_zjsecond.setVisibility(View.GONE);
                futures_oilfirst.setVisibility(View.GONE);
                futures_oilsecond.setVisibility(View.GONE);
                futures_gzfirst.setVisibility(View.GONE);
                futures_gzsecond.setVisibility(View.GONE);

                // Tabs map to config keys: dl 0, zz 1, sh 2, zj 3, oil 4; the gz tab highlights
                // index 5.
                contractList = futuresContracts.get("0");
                highlightFuturesCategory(0);
            } else if (view.getId() == R.id.futures_name_zz) {
                futures_dlfirst.setVisibility(View.GONE);
                futures_dlsecond.setVisibility(View.GONE);
                futures_zzfirst.setVisibility(View.VISIBLE);
                futures_zzsecond.setVisibility(View.VISIBLE);
                futures_shfirst.setVisibility(View.GONE);
                futures_shsecond.setVisibility(View.GONE);
                futures_zjfirst.setVisibility(View.GONE);
                futures_zjsecond.setVisibility(View.GONE);
                futures_oilfirst.setVisibility(View.GONE);
                futures_oilsecond.setVisibility(View.GONE);
                futures_gzfirst.setVisibility(View.GONE);
                futures_gzsecond.setVisibility(View.GONE);

                contractList = futuresContracts.get("1");
                highlightFuturesCategory(1);
            } else if (view.getId() == R.id.futures_name_sh) {
                futures_dlfirst.setVisibility(View.GONE);
                futures_dlsecond.setVisibility(View.GONE);
                futures_zzfirst.setVisibility(View.GONE);
                futures_zzsecond.setVisibility(View.GONE);
                futures_shfirst.setVisibility(View.VISIBLE);
                futures_shsecond.setVisibility(View.VISIBLE);
                futures_zjfirst.setVisibility(View.GONE);
                futures_zjsecond.setVisibility(View.GONE);
                futures_oilfirst.setVisibility(View.GONE);
                futures_oilsecond.setVisibility(View.GONE);
                futures_gzfirst.setVisibility(View.GONE);
                futures_gzsecond.setVisibility(View.GONE);

                contractList = futuresContracts.get("2");
                highlightFuturesCategory(2);
            } else if (view.getId() == R.id.futures_name_zj) {
                futures_dlfirst.setVisibility(View.GONE);
                futures_dlsecond.setVisibility(View.GONE);
                futures_zzfirst.setVisibility(View.GONE);
                futures_zzsecond.setVisibility(View.GONE);
                futures_shfirst.setVisibility(View.GONE);
                futures_shsecond.setVisibility(View.GONE);
                futures_zjfirst.setVisibility(View.VISIBLE);
                futures_zjsecond.setVisibility(View.VISIBLE);
                futures_oilfirst.setVisibility(View.GONE);
                futures_oilsecond.setVisibility(View.GONE);
                futures_gzfirst.setVisibility(View.GONE);
                futures_gzsecond.setVisibility(View.GONE);

                contractList = futuresContracts.get("3");
                highlightFuturesCategory(3);
            } else if (view.getId() == R.id.futures_name_oil) {
                futures_dlfirst.setVisibility(View.GONE);
                futures_dlsecond.setVisibility(View.GONE);
                futures_zzfirst.setVisibility(View.GONE);
                futures_zzsecond.setVisibility(View.GONE);
                futures_shfirst.setVisibility(View.GONE);
                futures_shsecond.setVisibility(View.GONE);
                futures_zjfirst.setVisibility(View.GONE);
                futures_zjsecond.setVisibility(View.GONE);
                futures_gzfirst.setVisibility(View.GONE);
                futures_gzsecond.setVisibility(View.GONE);
                futures_oilfirst.setVisibility(View.VISIBLE);
                futures_oilsecond.setVisibility(View.VISIBLE);

                contractList = futuresContracts.get("4");
                highlightFuturesCategory(4);
            } else if (view.getId() == R.id.futures_name_gz) {
                futures_dlfirst.setVisibility(View.GONE);
                futures_dlsecond.setVisibility(View.GONE);
                futures_zzfirst.setVisibility(View.GONE);
                futures_zzsecond.setVisibility(View.GONE);
                futures_shfirst.setVisibility(View.GONE);
                futures_shsecond.setVisibility(View.GONE);
                futures_zjfirst.setVisibility(View.GONE);
                futures_zjsecond.setVisibility(View.GONE);
                futures_oilfirst.setVisibility(View.GONE);
                futures_oilsecond.setVisibility(View.GONE);
                futures_gzfirst.setVisibility(View.VISIBLE);
                futures_gzsecond.setVisibility(View.VISIBLE);
                highlightFuturesCategory(5);
            }
            // 如果只有一个期货（直接补上）
            if (contractList != null && contractList.size() == 1) {
                // A market with a single contract types it at once, replacing the field's text and
                // clearing the list.
                View curView = activity.getCurrentFocus();
                if (useSearchField) {
                    curView = searchEdit;
                }
                if (curView instanceof EditText) {
                    ((EditText) curView).setText("");
                }
                if (useSearchField) {
                    stockListView.setAdapter(null);
                }
                inputText(contractList.get(0));
            }

        }
    };

    /**
     * clear_click_listener
     * ===============================================================================
     */
    View.OnClickListener clearClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Empties the box and list, hides the no-data view and reloads search history.
            if (v.getId() == R.id.clear_button) {
                stockListLayout.setVisibility(View.VISIBLE);
                if (searchEdit != null) {
                    searchEdit.setText("");
                    stockListView.setAdapter(null);
                }
                stockListLayout.setVisibility(View.VISIBLE);
                stockListView.setAdapter(null);
                // Dropping the adapter makes loadSavedStocks rebuild the history instead of
                // re-showing the cached list.
                adapter = null;

                if (null != noDataLayout) {
                    noDataLayout.setVisibility(View.GONE);
                }
                loadSavedStocks();
            }
        }
    };

    /**
     * priceStrategyClickListner
     * ================================================================================
     */
    View.OnClickListener strategyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Works only when getInputTarget gives an EditText. The matching key sets
            // priceStrategy to 0 to 4, logs an analytics event and takes the highlight.
            View view = getInputTarget();
            if (view != null && view instanceof EditText) {
                EditText edit = (EditText) view;
                Button btn = (Button) v;
                if (tradeListener != null) {
                    tradeListener.getPriceView();
                }
                for (int i = 15; i < 20; i++) {
                    if (null != keyButtons[i]) {
                        keyButtons[i].setBackgroundResource(R.drawable.keyboard_but_b);
                    }
                }

                if (btn.getText().toString().equals(keyButtons[15].getText().toString())) {
                    priceStrategy = 0;
                    MobclickAgentUtils.onEvent(activity, "trade_price_strategy_changing");
                    keyButtons[15].setBackgroundResource(R.drawable.keyboard_but_a);
                } else if (btn.getText().toString().equals(keyButtons[16].getText().toString())) {
                    priceStrategy = 1;
                    MobclickAgentUtils.onEvent(activity, "trade_price_strategy_changing");
                    keyButtons[16].setBackgroundResource(R.drawable.keyboard_but_a);
                } else if (btn.getText().toString().equals(keyButtons[17].getText().toString())) {
                    priceStrategy = 2;
                    MobclickAgentUtils.onEvent(activity, "trade_price_strategy_changing");
                    keyButtons[17].setBackgroundResource(R.drawable.keyboard_but_a);
                } else if (btn.getText().toString().equals(keyButtons[18].getText().toString())) {
                    priceStrategy = 3;
                    MobclickAgentUtils.onEvent(activity, "trade_price_strategy_changing");
                    keyButtons[18].setBackgroundResource(R.drawable.keyboard_but_a);
                } else if (btn.getText().toString().equals(keyButtons[19].getText().toString())) {
                    priceStrategy = 4;
                    MobclickAgentUtils.onEvent(activity, "trade_price_strategy_changing");
                    keyButtons[19].setBackgroundResource(R.drawable.keyboard_but_a);
                }

                // The label itself is written into the field, with the cursor after it.
                edit.setText(btn.getText().toString());
                edit.setSelection(btn.getText().length());
            }
        }
    };

    /**
     * increment_clickListner
     * ===========================================================================
     */
    View.OnClickListener incrementClickListener = new View.OnClickListener() {

        @Override
        @SuppressLint("NewApi")
        public void onClick(View view) {
            // Steps the field up. Prices in modes 1, 3 and 4 go up by tickSize, other fields by 1,
            // and a field showing a label is replaced by priceLabels[1]. A non-EditText target
            // falls back to priceEdit.
            View currentFocusView = getInputTarget();
            if (!(currentFocusView instanceof EditText)) {
                currentFocusView = priceEdit;
            }

            if (currentFocusView != null && currentFocusView instanceof EditText) {
                EditText editText = (EditText) currentFocusView;
                String newStr = editText.getText().toString();
                for (int i = 15; i < 20; i++) {
                    if (null != keyButtons[i]) {
                        keyButtons[i].setBackgroundResource(R.drawable.keyboard_but_b);
                    }
                }

                // A field showing any strategy label steps from priceLabels[1]; an empty "num"
                // field does the same. The field's tag must be set, since toString is called on
                // it.
                if (newStr.equals(keyButtons[15].getText().toString()) ||
                        newStr.equals(keyButtons[16].getText().toString()) ||
                        newStr.equals(keyButtons[17].getText().toString()) ||
                        newStr.equals(keyButtons[18].getText().toString()) ||
                        newStr.equals(keyButtons[19].getText().toString())) {
                    isPriceSelected = true;
                    newStr = priceLabels[1];

                }
                if (Tool.isEmpty(newStr)) {

                    if ("num".equals(currentFocusView.getTag().toString())) {
                        isPriceSelected = true;
                        newStr = priceLabels[1];
                    }
                }
                // Modes 1, 3 and 4 step prices by tickSize; the other modes step whole numbers.
                if (inputMode == MODE_NUMBER || inputMode == 3 || inputMode == 4) {
                    if (isPriceSelected) {
                        // digit is the number of characters after the dot in Tool.formatNumber of
                        // tickSize. If that gives "0.2", digit is 1; with no dot it is 0.
                        String tickSizeStr = Tool.formatNumber("" + tickSize);
                        int dotIndex = tickSizeStr.indexOf(".");
                        int digit = dotIndex == -1 ? 0 : tickSizeStr.length() - dotIndex - 1;
                        editText.setText(Tool.formatDecimal(digit, newStr));
                        Editable ea = editText.getText();
                        Selection.setSelection(ea, ea.length());
                        isPriceSelected = false;
                        return;
                    }
                    try {

                        String tickSizeStr = Tool.formatNumber("" + tickSize);
                        int dotIndex = tickSizeStr.indexOf(".");
                        int digit = dotIndex == -1 ? 0 : tickSizeStr.length() - dotIndex - 1;

                        // Numeric text gets tickSize added and is formatted to digit decimals with
                        // commas removed; non-numeric text is left as it is.
                        if (Tool.isNumber(newStr)) {
                            double price = Double.parseDouble(newStr);
                            price = price + tickSize;
                            newStr = Tool.formatDecimal(digit, "" + price).replace(",", "");
                            editText.setText(newStr);
                            Editable ea = editText.getText();
                            Selection.setSelection(ea, ea.length());
                        }

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {

                    // Whole-number step: the fraction is dropped, so "12.7" becomes 13, and an
                    // empty field becomes "1". Text that is not an integer stays unchanged.
                    if (newStr.indexOf(".") > 0) {
                        newStr = newStr.substring(0, newStr.indexOf("."));
                    }
                    if (newStr.trim().length() <= 0) {
                        editText.setText("1");
                        Editable ea = editText.getText();
                        Selection.setSelection(ea, ea.length());
                    } else {
                        try {
                            Integer num = Integer.valueOf(newStr);
                            num = num + 1;
                            editText.setText("" + num);
                            Editable ea = editText.getText();
                            Selection.setSelection(ea, ea.length());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    };

    /**
     * decrement_clickListner
     * ==========================================================================
     */
    View.OnClickListener decrementClickListener = new View.OnClickListener() {

        @Override
        @SuppressLint("NewApi")
        public void onClick(View view) {
            // Steps the field down, mirroring the increment key: tickSize for prices in modes 1, 3
            // and 4, 1 otherwise, and priceLabels[0] when the field shows a label.
            View currentFocusView = getInputTarget();
            if (!(currentFocusView instanceof EditText)) {
                currentFocusView = priceEdit;
            }

            if (currentFocusView != null && currentFocusView instanceof EditText) {
                EditText editText = (EditText) currentFocusView;
                String newStr = editText.getText().toString();
                for (int i = 15; i < 20; i++) {
                    if (null != keyButtons[i]) {
                        keyButtons[i].setBackgroundResource(R.drawable.keyboard_but_b);
                    }
                }
                if (newStr.equals(keyButtons[15].getText().toString()) ||
                        newStr.equals(keyButtons[16].getText().toString()) ||
                        newStr.equals(keyButtons[17].getText().toString()) ||
                        newStr.equals(keyButtons[18].getText().toString()) ||
                        newStr.equals(keyButtons[19].getText().toString())) {
                    isPriceSelected = true;
                    newStr = priceLabels[0];
                }
                if (Tool.isEmpty(newStr)) {

                    if ("num".equals(currentFocusView.getTag().toString())) {
                        isPriceSelected = true;
                        newStr = priceLabels[0];
                    }
                }

                // 适配修改止损价module
                if ("stopLossPrice".equals(currentFocusView.getTag())) {
                    // A "stopLossPrice" field holding that label becomes "0".
                    if ("排队价".equals(newStr)) {
                        isPriceSelected = true;
                        newStr = "0";
                    }
                }
                if (inputMode == MODE_NUMBER || inputMode == 3 || inputMode == 4) {
                    if (isPriceSelected) {
                        String tickSizeStr = Tool.formatNumber("" + tickSize);
                        int dotIndex = tickSizeStr.indexOf(".");
                        int digit = dotIndex == -1 ? 0 : tickSizeStr.length() - dotIndex - 1;
                        editText.setText(Tool.formatDecimal(digit, newStr));
                        Editable ea = editText.getText();
                        Selection.setSelection(ea, ea.length());
                        isPriceSelected = false;
                        return;
                    }
                    try {
                        String tickSizeStr = Tool.formatNumber("" + tickSize);
                        int dotIndex = tickSizeStr.indexOf(".");
                        int digit = dotIndex == -1 ? 0 : tickSizeStr.length() - dotIndex - 1;

                        if (Tool.isNumber(newStr)) {
                            double price = Double.parseDouble(newStr);
                            price = price - tickSize;
                            newStr = Tool.formatDecimal(digit, "" + price).replace(",", "");
                            editText.setText(newStr);
                            Editable ea = editText.getText();
                            Selection.setSelection(ea, ea.length());
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if (newStr.indexOf(".") > 0) {
                            newStr = newStr.substring(0, newStr.indexOf("."));
                        }
                        Integer num = Integer.valueOf(newStr);
                        num = num - 1;
                        // Only positive results are written, so "1" stays 1 and the count never
                        // reaches 0. Empty text fails parsing and is left.
                        if (num > 0) {
                            editText.setText("" + num);
                            Editable ea = editText.getText();
                            Selection.setSelection(ea, ea.length());
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    };

    /**
     * negate_click_listener
     * ===============================================================================
     */
    View.OnClickListener negateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Flips the sign of a price in modes 1, 3 and 4. A field showing a strategy label is
            // replaced by priceLabels[3]. In other modes it does nothing.
            View currentFocusView = getInputTarget();
            if (!(currentFocusView instanceof EditText)) {
                currentFocusView = priceEdit;
            }

            EditText editText = (EditText) currentFocusView;
            String newStr = editText.getText().toString();

            for (int i = 15; i < 20; i++) {
                if (null != keyButtons[i]) {
                    keyButtons[i].setBackgroundResource(R.drawable.keyboard_but_b);
                }
            }
            if (newStr.equals(keyButtons[15].getText().toString()) ||
                    newStr.equals(keyButtons[16].getText().toString()) ||
                    newStr.equals(keyButtons[17].getText().toString()) ||
                    newStr.equals(keyButtons[18].getText().toString()) ||
                    newStr.equals(keyButtons[19].getText().toString())) {
                isPriceSelected = true;
                newStr = priceLabels[3];
            }
            // An empty "num" field takes priceLabels[3] without setting isPriceSelected, so it
            // changes only if that label is numeric.
            if (Tool.isEmpty(newStr)) {

                if ("num".equals(currentFocusView.getTag().toString())) {
                    newStr = priceLabels[3];
                }
            }
            if (inputMode != MODE_NUMBER && inputMode != 4 && inputMode != 3) {
            } else {
                if (isPriceSelected) {
                    String tickSizeStr = Tool.formatNumber("" + tickSize);
                    int dotIndex = tickSizeStr.indexOf(".");
                    int digit = dotIndex == -1 ? 0 : tickSizeStr.length() - dotIndex - 1;
                    editText.setText(Tool.formatDecimal(digit, newStr));
                    Editable ea = editText.getText();
                    Selection.setSelection(ea, ea.length());
                    isPriceSelected = false;
                    return;
                }
                try {
                    if (Tool.isNumber(newStr)) {

                        double num = Double.parseDouble(newStr);
                        num = 0.0 - num;
                        // Text without a dot is written through formatDecimal with 0 decimals, so
                        // "5" becomes the formatted -5.0. Text with a dot uses Double's own form,
                        // so "2.50" becomes "-2.5".
                        if (-1 == newStr.indexOf(".")) {
                            editText.setText(Tool.formatDecimal(0, "" + num));
                        } else {
                            editText.setText(String.valueOf(num));
                        }
                        Editable ea = editText.getText();
                        Selection.setSelection(ea, ea.length());
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * delete_clickListner
     * =============================================================================
     */
    View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Deletes at the cursor of the current target; the search box wins while
            // useSearchField is set.
            if (inputMode != MODE_CODE) {
                View curView = getInputTarget();
                if (!(curView instanceof EditText)) {
                    curView = priceEdit;
                }
                if (curView != null && curView instanceof EditText) {
                    EditText editText = (EditText) curView;
                    String newStr = editText.getText().toString();

                    // Outside code mode, text that does not start with an optional '-' and a
                    // digit, such as a strategy label, is cleared first.
                    boolean isNum = newStr.matches("-?[0-9]+.*[0-9]*");

                    for (int i = 15; i < 20; i++) {
                        if (null != keyButtons[i]) {
                            keyButtons[i].setBackgroundResource(R.drawable.keyboard_but_b);
                        }
                    }
                    if (!isNum) {// 价格
                        editText.setText("");
                    }
                }
            }

            View targetView = getInputTarget();
            if (!(targetView instanceof EditText)) {
                targetView = priceEdit;
            }

            // The search box wins whenever useSearchField is set.
            if (useSearchField) {
                targetView = searchEdit;
            }

            if (tradeListener != null && tradeListener.getPriceView() != null && keyboardType == KEYBOARD_FUTURES) {
                tradeListener.onInputChanged();
            }
            if (targetView != null && targetView instanceof EditText) {
                EditText editText = (EditText) targetView;
                String newStr = editText.getText().toString();
                int start = editText.getSelectionStart();
                int end = editText.getSelectionEnd();
                // A cursor at 0 deletes nothing.
                if (start == 0) {
                    return;
                }
                // With a collapsed cursor, the character before it goes: "105" with the cursor at
                // 3 becomes "10" with the cursor at 2. A result of exactly "0" empties the field,
                // so "07" with the cursor at 2 ends empty.
                if (start == end && start != 0) {
                    String result = newStr.substring(0, start - 1) + newStr.substring(end);
                    if ("0".equals(result))
                        editText.setText("");
                    else {
                        editText.setText(result);
                        editText.setSelection(start - 1);
                    }
                    if ("".equals(result)) {
                        if (keyboardType == KEYBOARD_FUTURES_SEARCH || keyboardType == KEYBOARD_SEARCH)
                            stockListView.setAdapter(null);
                    }
                    return;
                } else {
                    // A range selection is removed and the cursor put at its start. An empty
                    // result also clears the list on search types.
                    if (start > end) {
                        int tmp = start;
                        start = end;
                        end = tmp;
                    }
                    String result = newStr.substring(0, start) + newStr.substring(end);
                    editText.setText(result);
                    editText.setSelection(start);
                    if ("".equals(result)) {
                        if (keyboardType == KEYBOARD_FUTURES_SEARCH || keyboardType == KEYBOARD_SEARCH)
                            stockListView.setAdapter(null);
                    }
                    return;
                }
            }
        }
    };

    /**
     * Replaces the tips, the labels (a null array keeps the old one) and tickSize, shows the tip
     * for the current mode, and returns the tip view, which is null before a number layout exists.
     */
    public TextView updatePriceTips(String[] tips, String[] priceLabels, float tickSize) {
        this.tipTexts = tips;
        if (priceLabels != null) {
            this.priceLabels = priceLabels;
        }
        this.tickSize = tickSize;
        if (inputMode == MODE_NUMBER) {
            if (numTipText != null) {
                numTipText.setText(tips[0]);
            }
        } else if (inputMode == MODE_PRICE) {
            if (numTipText != null) {
                numTipText.setText(tips[1]);
            }
        } else if (inputMode == 3) {
            if (numTipText != null) {
                numTipText.setText(tips[2]);
            }
        } else if (inputMode == 4) {
            if (numTipText != null) {
                numTipText.setText(tips[2]);
            }
        }
        return numTipText;
    }

    private boolean isFutureMarket(long market) {
        // True when MarketTypeUtils gives 0x2000 for the market narrowed to int; bits above 32 are
        // lost in the cast.
        return MarketTypeUtils.getMarketType((int) market) == 0x2000;
    }

    public void setKeyBoardDismissListener(KeyBoardDissMissListener keyBoardDismissListener) {
        this.keyBoardDismissListener = keyBoardDismissListener;
    }

    public void setFastListener(FastKeyBoardListener fastListener) {
        this.fastListener = fastListener;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setTradeListener(TradeKeyBoardListener tradeListener) {
        this.tradeListener = tradeListener;
    }

    public void setPriceLabels(String[] priceLabels) {
        this.priceLabels = priceLabels;
    }

    public static int getNavigationBarHeight(Context context) {
        // Returns the platform's navigation_bar_height whenever a config_showNavigationBar
        // resource exists; the resource's value is not read. Otherwise it returns 0.
        if (context.getResources().getIdentifier("config_showNavigationBar", "bool", "android") != 0) {
            int identifier = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            return context.getResources().getDimensionPixelSize(identifier);
        }
        return 0;
    }

    /**
     * 过滤字符床中某匹配某字符串的内容，以,作为间隔
     */
    public static List<String> filterMenuItems(String test) {
        // Returns the menu entries whose trimmed text starts with the prefix. For products other
        // than "future" it first installs the longer static array.
        if (!HsConfiguration.getInstance().getRequirementConfig().getProductType().equals("future")) {
            HELP_MENU_ITEMS = new String[]{
                    "0,首页",
                    "00,使用帮助",

                    "03,上证指数",
                    "04,深证成指",
                    "31,创业板涨跌幅",
                    "60,沪深A股",
                    "61,上A涨幅",
                    "62,上B涨幅",
                    "63,深A涨幅",
                    "64,深B涨幅",
                    "65,上债涨幅",
                    "66,深债涨幅",

                    "666,上证指数",
                    "999,中证指数",
            };
        }
        List<String> newList = new ArrayList<>();
        for (int i = 0; i < HELP_MENU_ITEMS.length; i++) {
            // Example: prefix "6" matches 60 to 66 and 666, eight entries. Prefix "1" matches no
            // entry in either array.
            if (HELP_MENU_ITEMS[i].trim().startsWith(test)) {
                newList.add(HELP_MENU_ITEMS[i]);
            }
        }

        return newList;
    }

    public void dismissWindows() {
        // Both windows must exist. Clearing them makes the next show rebuild the keyboard and the
        // preview.
        keyboardWindow.dismiss();
        pressTitleView.dismiss();
        HsLog.error(LOG_TAG, "dissmiss2753");
        keyboardWindow = null;
        pressTitleView = null;
        pressPreviewTitle = null;
    }

    public Handler logHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.what != 6002 && msg.what != 1215) {
                int what = msg.what;
            }
            super.handleMessage(msg);
        }

    };

    public void setMinTickTips(String change, float tickSize) {
        // Resets the strategy and tickSize and rebuilds the tips: placeholders when change is null
        // or tickSize is 0, tick-based text for "stopLoss", and unchanged for any other change.
        this.priceStrategy = 1;
        this.tickSize = tickSize;
        if (null == change || tickSize == 0.0F) {
            tipTexts = new String[]{"最小变动价为--，涨停--，跌停--", "最大开仓手数--",
                    "价格（最小变动价位：" + "--）"};
        } else if ("stopLoss".equals(change)) {
            tipTexts = new String[]{"最小变动价为" + Tool.formatNumber("" + tickSize) + ",涨停--,跌停--", "最大平仓手数0",
                    "价格（最小变动价位：" + Tool.formatNumber("" + tickSize) + "）"};
        }
        // The labels array is replaced by a copy of itself, so an array handed in earlier is no
        // longer shared.
        if (priceLabels != null) {
            priceLabels = priceLabels.clone();
        }
        // Writes tip 2 through runOnUiThread, whatever the mode.
        if (numTipText != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    numTipText.setText(tipTexts[2]);
                }
            });
        }
    }

    public TextView updateOrderTips(String change, String[] priceLabels, float tickSize,
                                    double raisePrice,
                                    double fallPrice, int unit) {
        // Rebuilds the three tips from the tick, the limit prices and the lot count, resets the
        // strategy highlight when the stock changes, and shows the tip for the current mode.
        this.priceStrategy = 1;
        this.tickSize = tickSize;
        int digit = -1;
        // digit is the number of decimals in the formatted tick, or -1 when the tick is 0 or
        // formats without a dot. If the tick formats to "0.05", digit is 2.
        if (null == change) {
            if (tickSize != 0.0F && !("" + tickSize).isEmpty() &&
                    Tool.formatNumber("" + tickSize).contains(".")) {
                digit = ("" + Tool.formatNumber("" + tickSize)).length() -
                        ("" + Tool.formatNumber("" + tickSize)).indexOf(".") - 1;
            }
            // With decimals known, the limit prices are formatted to that many. A unit of 0 shows
            // "--" in the open-amount tip.
            if (-1 != digit) {
                tipTexts = new String[]{
                        "最小变动价为" + Tool.formatNumber("" + tickSize) + ",涨停" +
                                Tool.formatDecimal(digit,
                                        Tool.formatNumber("" + raisePrice)) + ",跌停" +
                                Tool.formatDecimal(digit, Tool.formatNumber("" + fallPrice)),
                        "最大开仓手数" + (unit == 0 ? "--" : unit),
                        "价格（最小变动价位：" + Tool.formatNumber("" + tickSize) + "）"};
            } else {
                tipTexts = new String[]{
                        "最小变动价为" + Tool.formatNumber("" + tickSize) + ",涨停" +
                                Tool.formatNumber("" + raisePrice) + ",跌停" +
                                Tool.formatNumber("" + fallPrice),
                        "最大开仓手数" + (unit == 0 ? "--" : unit),
                        "价格（最小变动价位：" + Tool.formatNumber("" + tickSize) + "）"};
            }
        } else {
            // With change set, "open" builds opening tips, while "ping" and "stopLoss" build
            // closing tips with the unit as given. Any other value keeps the previous tips.
            if (tickSize != 0.0F && !("" + tickSize).isEmpty() &&
                    Tool.formatNumber("" + tickSize).contains(".")) {
                digit = ("" + Tool.formatNumber("" + tickSize)).length() -
                        ("" + Tool.formatNumber("" + tickSize)).indexOf(".") - 1;
            }
            if (-1 != digit) {
                if ("open".equals(change)) {
                    tipTexts = new String[]{
                            "最小变动价为" + Tool.formatNumber("" + tickSize) + ",涨停" +
                                    Tool.formatDecimal(digit,
                                            Tool.formatNumber("" + raisePrice)) + ",跌停" +
                                    Tool.formatDecimal(digit, Tool.formatNumber("" + fallPrice)),
                            "最大开仓手数" + (unit == 0 ? "--" : unit),
                            "价格（最小变动价位：" + Tool.formatNumber("" + tickSize) + "）"};
                } else if ("ping".equals(change)) {
                    tipTexts = new String[]{
                            "最小变动价为" + Tool.formatNumber("" + tickSize) + ",涨停" +
                                    Tool.formatDecimal(digit,
                                            Tool.formatNumber("" + raisePrice)) + ",跌停" +
                                    Tool.formatDecimal(digit,
                                            Tool.formatNumber("" + fallPrice)),
                            "最大平仓手数" + unit,
                            "价格（最小变动价位：" + Tool.formatNumber("" + tickSize) + "）"};
                } else if ("stopLoss".equals(change)) {
                    // "stopLoss" shows the limit prices unformatted, even when digit is known.
                    tipTexts = new String[]{
                            "最小变动价为" + Tool.formatNumber("" + tickSize) + ",涨停" +
                                    Tool.formatNumber("" + raisePrice) + ",跌停" +
                                    Tool.formatNumber("" + fallPrice),
                            "最大平仓手数" + unit,
                            "价格（最小变动价位：" + Tool.formatNumber("" + tickSize) + "）"};
                }
            } else {
                if ("open".equals(change)) {
                    tipTexts = new String[]{
                            "最小变动价为" + Tool.formatNumber("" + tickSize) + ",涨停" +
                                    Tool.formatNumber("" + raisePrice) + ",跌停" +
                                    Tool.formatNumber("" + fallPrice),
                            "最大开仓手数" + (unit == 0 ? "--" : unit),
                            "价格（最小变动价位：" + Tool.formatNumber("" + tickSize) + "）"};
                } else if ("ping".equals(change)) {
                    tipTexts = new String[]{
                            "最小变动价为" + Tool.formatNumber("" + tickSize) + ",涨停" +
                                    Tool.formatNumber("" + raisePrice) + ",跌停" +
                                    Tool.formatNumber("" + fallPrice),
                            "最大平仓手数" + unit,
                            "价格（最小变动价位：" + Tool.formatNumber("" + tickSize) + "）"};
                } else if ("stopLoss".equals(change)) {
                    tipTexts = new String[]{
                            "最小变动价为" + Tool.formatNumber("" + tickSize) + ",涨停" +
                                    Tool.formatNumber("" + raisePrice) + ",跌停" +
                                    Tool.formatNumber("" + fallPrice),
                            "最大平仓手数" + unit,
                            "价格（最小变动价位：" + Tool.formatNumber("" + tickSize) + "）"};
                }
            }
        }
        if (priceLabels != null) {
            this.priceLabels = priceLabels.clone();
        }
        this.priceStrategy = 1;
        if (tradeListener != null && tradeListener.getPriceView() != null) {
            String title = tradeListener.getStockCode();
            // Only a new stock code resets the highlight to key 16; a null selectedKey counts as
            // new.
            if (selectedKey == null || !selectedKey.equals(title)) {
                if (keyboardType != KEYBOARD_FUTURES && null != keyButtons) {
                    for (int i = 15; i < 20; i++) {
                        if (null != keyButtons[i]) {
                            keyButtons[i].setBackgroundResource(R.drawable.keyboard_but_b);
                        }
                    }
                    // 默认对手价
                    keyButtons[16].setBackgroundResource(R.drawable.keyboard_but_a);
                }
            }
            selectedKey = title;
        }
        this.tickSize = tickSize;
        // The tip for the current mode is posted through runOnUiThread.
        if (inputMode == MODE_NUMBER) {
            if (numTipText != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        numTipText.setText(tipTexts[0]);
                    }
                });
            }
        } else if (inputMode == MODE_PRICE) {
            if (numTipText != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        numTipText.setText(tipTexts[1]);
                    }
                });
            }
        } else if (inputMode == 3) {
            if (numTipText != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        numTipText.setText(tipTexts[2]);
                    }
                });
            }
        } else if (inputMode == 4) {
            if (numTipText != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        numTipText.setText(tipTexts[2]);
                    }
                });
            }
        }
        return numTipText;
    }

    public void enableOutsideTouch() {
        this.outsideTouchable = true;
    }

    public void disableOutsideTouch() {
        this.outsideTouchable = false;
    }

    public View getInputTarget() {
        // Gives priceEdit once a fast listener supplied it; otherwise the focused view, which may
        // be null or not an EditText.
        View curView = activity.getCurrentFocus();
        return usesFastListener.booleanValue() ? priceEdit : curView;
    }

    /**
     * True by default and set false by bindPriceEdit. It decides whether keys write into
     * searchEdit and whether list taps are handled.
     */
    public boolean useSearchField = true;

    public synchronized void searchStocks(final String keyword) {
        // Runs a remote search for the keyword, limited to the market whose row pair is visible on
        // the futures board. Replies are handled on the main thread, where stale replies are
        // dropped, rows are built, and realtime quotes are requested so realtimeHandler can show
        // them.
        CloudQuoteModel model = new CloudQuoteModel();
        if (searchResults == null) {
            searchResults = new ArrayList<>();
        } else {
            searchResults.clear();
        }
        String exchanges = "";
        // When the futures key area is visible, the first visible second row picks the exchange
        // filter; otherwise the filter stays empty.
        if (keyboardView != null && keyboardView.findViewById(R.id.keyboard_futures).getVisibility() != View.GONE) {
            View dlRow = keyboardView.findViewById(R.id.linearLayout_futures_dl_second);
            if (dlRow != null && dlRow.getVisibility() == View.VISIBLE) {
                exchanges = "XDCE," + "XDCE-O";
            } else {
                View zzRow = keyboardView.findViewById(R.id.linearLayout_futures_zz_second);
                if (zzRow != null && zzRow.getVisibility() == View.VISIBLE) {
                    exchanges = "XZCE," + "XZCE-O";
                } else {
                    View shRow = keyboardView.findViewById(R.id.linearLayout_futures_sh_second);
                    if (shRow != null && shRow.getVisibility() == View.VISIBLE) {
                        exchanges = "XSGE," + "XSGE-O";
                    } else {
                        View zjRow = keyboardView.findViewById(R.id.linearLayout_futures_zj_second);
                        if (zjRow != null && zjRow.getVisibility() == View.VISIBLE) {
                            exchanges = "CCFX";
                        } else {
                            View oilRow = keyboardView.findViewById(R.id.linearLayout_futures_oil_second);
                            if (oilRow != null && oilRow.getVisibility() == View.VISIBLE) {
                                exchanges = "XINE," + "XINE-O";
                            } else {
                                View gzRow = keyboardView.findViewById(R.id.linearLayout_futures_gz_second);
                                if (gzRow != null && gzRow.getVisibility() == View.VISIBLE) {
                                    exchanges = "XGFE," + "XGFE-O";
                                } else {
                                    exchanges = "";
                                }
                            }
                        }
                    }
                }
            }
        }
        // The callback runs on an OkHttp thread, so every view change is posted to
        // listUpdateHandler.
        model.queryStock(keyword, exchanges, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request only clears searchResults; the list keeps what it shows.
                listUpdateHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchResults.clear();
                    }
                });
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        // The body is read on the callback thread; parsing and list changes happen
                        // in the posted runnable.
                        final String result = response.body().string();
                        final String kw = response.request().url().queryParameter("prod_code");
                        listUpdateHandler.post(new Runnable() {
                            @Override
                            public void run() {
                    try {
                        // The keyword is read back from the request URL's prod_code parameter. A
                        // reply whose keyword differs from lastKeyword, or that arrives when
                        // lastKeyword is empty, is dropped.
                        if (kw == null || !kw.equals(lastKeyword) || TextUtils.isEmpty(lastKeyword)) {
                            return;
                        }
                        JSONObject obj = new JSONObject(result);
                        String dataText = obj.optString("data");
                        JSONArray arr = new JSONArray(dataText);
                        searchResults.clear();
                        // The "data" field holds a JSON array text; each element becomes a Stock
                        // through Tool.parseStock.
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject temp = (JSONObject) arr.get(i);
                            Stock stock = Tool.parseStock(temp);
                            searchResults.add(stock);
                        }
                        List<String> shortCuts = new ArrayList<>();
                        if (!Tool.isEmpty("1") && "1".length() < 4) {
                            shortCuts = filterMenuItems("1");
                        }
                        // Rows are rebuilt from scratch. Empty results show the no-data view
                        // through message 11.
                        stockInfos = null;
                        if (null == searchResults || searchResults.size() == 0) {
                            listUpdateHandler.sendEmptyMessage(11);
                            return;
                        }
                        listUpdateHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != noDataLayout) {
                                    noDataLayout.setVisibility(View.GONE);
                                }
                            }
                        });
                        listUpdateHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                stockListLayout.setVisibility(View.VISIBLE);
                            }
                        });

                        // 加入快捷查询
                        String[] data = new String[searchResults.size()
                                + shortCuts.size()];
                        // The arrays are sized for every result, but skipped results leave null
                        // slots at the end, which buildAdapterData passes over.
                        stockInfos = new StockInfoNew[searchResults.size()
                                + shortCuts.size()];
                        hasShortcut = false;
                        int j = 0;
                        int i1 = 0;
                        for (String code : shortCuts) {

                            data[j] = code;
                            StockInfoNew info = new StockInfoNew();
                            info.setStockName("kuaijie");

                            stockInfos[i1] = info;

                            hasShortcut = true;
                            j++;
                            i1++;
                        }

                        for (int i = 0; i < searchResults.size(); i++) {
                            Stock stock = searchResults.get(i);
                            if (stock != null) {
                                String stockKey = stock.getStockTypeCode();
                                // A result is kept if its type is empty, is not a futures type, is
                                // not a futures code, or is an option.
                                if (stockKey.length() <= 0 || !Tool.isFuturesType(stockKey)
                                        || !Tool.isFuturesCode(stock.getCodeInfo())
                                        || Tool.isOption(stock.getStockTypeCode())) {
                                    StockInfoNew stockInfoNew = new StockInfoNew(stock.getCode(), (short) 0);
                                    stockInfoNew.setStockName(searchResults.get(i).getStockName());
                                    stockInfoNew.setStockTypeCode(stockKey);
                                    data[j] = stockInfoNew.getCode() + SEPARATOR +
                                            stockInfoNew.getStockName() + SEPARATOR + stockKey;
                                    stockInfos[i1] = stockInfoNew;

                                    j++;
                                    i1++;
                                }
                            }
                        }
                        if (data.length > 0) {
                            // 加入data
                            dataItems = new MyData[data.length];
                            for (int i = 0; i < data.length; i++) {
                                MyData myData = new MyData();
                                myData.codeAndName = data[i];
                                myData.codeInfo = stockInfos[i];
                                myData.stockInfo = stockInfos[i];
                                dataItems[i] = myData;
                            }
                        }
                        // Quotes for all results go to realtimeHandler, which refreshes names and
                        // shows the rows through message 22.
                        H5DataCenter.getInstance().queryStockQuotes((ArrayList<Stock>) searchResults,
                                realtimeHandler, "");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The response is closed whether or not it succeeded.
                response.close();
            }
        });
    }

    private Object resultLock = new byte[0];

    /**
     * Main-thread handler: -1 shows a session toast, expiredCode shows the expired-contract
     * dialog, and 3002 builds the search list from a DataCenterMessage.
     */
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (-1 == msg.what) {
                HsToast.makeText(activity, "Session未连接", HsToast.LENGTH_LONG).show();
            } else if (msg.what == expiredCode) {
                FutureTradeDialog.getInstance().createDialog(activity, 0, "合约已经过期!自选添加失败！");

                FutureTradeDialog.getInstance().show();
            } else if (msg.what == 3002) {
                // A null payload only clears the list.
                if (msg.obj == null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            stockListView.setAdapter(null);
                        }
                    });
                    return;
                }

                DataCenterMessage dataCenterMessage = (DataCenterMessage) msg.obj;
                searchResults = dataCenterMessage.getData(searchResults);
                List<String> shortCuts = new ArrayList<String>();
                if (!Tool.isEmpty("1") && "1".length() < 4) {
                    shortCuts = filterMenuItems("1");
                }
                stockInfos = null;
                if (null == searchResults || searchResults.size() == 0) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            stockListView.setAdapter(null);
                            stockListLayout.setVisibility(View.GONE);
                            if (null != noDataLayout) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }

                            if (ColorUtils.getSkinType() == 2) {
                                noDataLayout.setBackgroundColor(Color.BLACK);
                            } else {
                                noDataLayout.setBackgroundColor(Color.WHITE);
                            }

                        }
                    });
                    return;
                }
                if (null != noDataLayout) {
                    noDataLayout.setVisibility(View.GONE);
                }
                stockListLayout.setVisibility(View.VISIBLE);

                // 加入快捷查询
                String[] data = new String[searchResults.size() + shortCuts.size()];
                stockInfos = new StockInfoNew[searchResults.size() + shortCuts.size()];
                hasShortcut = false;
                int j = 0;
                int i1 = 0;
                for (String code : shortCuts) {

                    data[j] = code;
                    StockInfoNew info = new StockInfoNew();
                    info.setStockName("kuaijie");

                    stockInfos[i1] = info;

                    hasShortcut = true;
                    j++;
                    i1++;
                }

                for (int i = 0; i < searchResults.size(); i++) {
                    String stockKey = searchResults.get(i).getStockTypeCode();
                    short codeType;
                    // Futures codes are dropped. Other types get codeType from
                    // Tool.getMarketTypeText, parsed as a long and narrowed to short; an empty
                    // type gives 0.
                    if (stockKey.length() > 0) {
                        if (Tool.isFuturesType(stockKey)) {
                            codeType = (short) Long.parseLong(Tool.getMarketTypeText(stockKey));
                            if (Tool.isFuturesCode(new CodeInfo(searchResults.get(i).getCode(), codeType))) {
                                continue;
                            }
                        } else {
                            codeType = (short) Long.parseLong(Tool.getMarketTypeText(stockKey));
                            new CodeInfo(searchResults.get(i).getCode(), codeType);
                        }
                    } else {
                        codeType = 0;
                    }

                    StockInfoNew stockInfoNew = new StockInfoNew(searchResults.get(i).getCode(), codeType);
                    stockInfoNew.setStockName(searchResults.get(i).getStockName());
                    // Futures rows store the numeric codeType as the last field; other rows store
                    // the type text.
                    if (Tool.isFuturesType(stockKey)) {
                        stockInfoNew.setStockTypeCode(stockKey);
                        data[j] = stockInfoNew.getCode() + SEPARATOR + stockInfoNew.getStockName() +
                                SEPARATOR + codeType;
                    } else {
                        stockInfoNew.setStockTypeCode(stockKey);
                        data[j] = stockInfoNew.getCode() + SEPARATOR + stockInfoNew.getStockName() +
                                SEPARATOR + stockKey;
                    }
                    stockInfos[i1] = stockInfoNew;

                    j++;
                    i1++;
                }

                synchronized (resultLock) {
                    if (data.length <= 0) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                stockListView.setAdapter(null);
                                stockListLayout.setVisibility(View.GONE);
                                if (null != noDataLayout) {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        return;
                    }
                    // 加入data
                    dataItems = new MyData[data.length];
                    for (int i = 0; i < data.length; i++) {
                        MyData myData = new MyData();
                        myData.codeAndName = data[i];
                        myData.codeInfo = stockInfos[i];
                        myData.stockInfo = stockInfos[i];
                        dataItems[i] = myData;
                    }

                    if (dataItems != null && dataItems.length != 0) {
                        final MySimpleAdapter adapter = new MySimpleAdapter(activity,
                                buildAdapterData(dataItems, stockInfos));
                        if (null != stockListView) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // The adapter is set only if the box still has text when the
                                    // runnable runs, so a box cleared in the meantime keeps an
                                    // empty list.
                                    if (!"".equals(searchEdit.getText().toString())) {
                                        stockListView.setAdapter(adapter);
                                    } else {
                                        stockListView.setAdapter(null);
                                    }
                                    if (ColorUtils.getSkinType() == 2) {
                                        noDataLayout.setBackgroundColor(Color.BLACK);
                                    } else {
                                        noDataLayout.setBackgroundColor(Color.WHITE);
                                    }
                                }
                            });
                        }
                    } else {
                        stockListLayout.setVisibility(View.GONE);
                        if (null != noDataLayout) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                        if (ColorUtils.getSkinType() == 2) {
                            noDataLayout.setBackgroundColor(Color.BLACK);
                        } else {
                            noDataLayout.setBackgroundColor(Color.WHITE);
                        }
                    }
                }

            }
        }
    };

    /**
     * Holds a row's views; it is stored in the row's tag so recycled rows skip the lookups.
     */
    static class ViewHolder {
        TextView nameText;
        TextView existText;
        TextView codeText;
        ImageView addImage;
        LinearLayout itemLayout;
    }

    /**
     * Adapter for result and history rows. Each row is a map with "exist" ("true" or "false") and
     * "codeAndName" ("code,name,type"). getView draws the row, and its add button adds the stock
     * through MyStockTool.
     */
    class MySimpleAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public String addedText = "已添加";

        ArrayList<Map<String, String>> data;

        public MySimpleAdapter(Context context, ArrayList<Map<String, String>> data) {
            this.data = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        public void setData(ArrayList<Map<String, String>> dataList) {
            data = dataList;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Map<String, String> map = data.get(position);
            final String exist = map.get("exist");
            final String codeAndName = map.get("codeAndName");

            // A row without "exist" gets no view.
            if (null == exist) {
                return null;
            }

            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.keyboard_list_item, null);
                holder = new ViewHolder();
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.keyboard_list_item_layout);
                holder.nameText = (TextView) convertView.findViewById(R.id.stock_name);
                holder.existText = (TextView) convertView.findViewById(R.id.exist_mystock);
                holder.codeText = (TextView) convertView.findViewById(R.id.stock_code);
                holder.addImage = (ImageView) convertView.findViewById(R.id.add_mystock);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows already held by MyStockTool show the added label; the others show the add icon.
            if (exist.startsWith("true")) {
                holder.existText.setVisibility(View.VISIBLE);
                holder.existText.setText(addedText);
                holder.addImage.setVisibility(View.GONE);
            } else if (exist.startsWith("kuaijie")) {
                holder.existText.setVisibility(View.GONE);
                holder.existText.setText("");
                holder.addImage.setVisibility(View.VISIBLE);
            } else {
                holder.existText.setVisibility(View.GONE);
                holder.existText.setText("");
                holder.addImage.setVisibility(View.VISIBLE);
            }
            String[] codeInfo = codeAndName.split(",");

            // In select mode outside dark theme, both are hidden.
            if (selectMode && !isDarkTheme) {
                holder.existText.setVisibility(View.GONE);
                holder.addImage.setVisibility(View.GONE);
            }
            holder.nameText.setText(codeInfo[1]);
            // 代码过长时缩小字号
            holder.codeText.setText(codeInfo[0]);
            if (codeInfo[0].length() > 10) {
                holder.codeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
            }
            holder.nameText.setTextColor(ColorUtils.getListTextColor());
            holder.existText.setTextColor(ColorUtils.getAddedTextColor());
            holder.codeText.setTextColor(ColorUtils.getListTextColor());

            if (isDarkTheme && !selectMode)
                convertView.setBackgroundColor(Color.WHITE);
            else
                convertView.setBackgroundColor(ColorUtils.getBackgroundColor());
            // Guarded lookup: stockInfo is null when the position falls outside stockInfos.
            final StockInfoNew stockInfo = null == stockInfos || position < 0 || position >= stockInfos.length
                    ? null
                    : stockInfos[position];
            holder.addImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only rows marked "false" add; taps on rows already added do nothing.
                    boolean notAdded = exist.endsWith("false");
                    if (!notAdded) {

                    } else {

                        String[] codeInfo = codeAndName.split(",");

                        // A futures row named "--" or with an empty name triggers the expired
                        // dialog, and nothing is added.
                        if (Tool.isFuturesType(dataItems[position].stockInfo.getStockTypeCode())) {
                            if ("--".equals(
                                    dataItems[position].stockInfo.getStockName())
                                    || Tool.isEmpty(dataItems[position].stockInfo.getStockName())) {
                                messageHandler.sendEmptyMessage(expiredCode);
                                return;
                            }
                        }

                        if (null != codeInfo && codeInfo.length >= 2) {
                            // With HsMsgManager enabled, stocks that are neither other foreign
                            // markets nor foreign futures are also synced through its handler; the
                            // result callbacks do nothing.
                            if (HsMsgManager.getInstance().isEnabled()) {
                                if (!Tool.isOtherForeignMarket(stockInfo.stockTypeCode) &&
                                        !Tool.isForeignFuture(stockInfo.stockTypeCode)) {
                                    HsMsgManager.getInstance().getMsgHandler().syncMyStock(activity, stockInfo.getCode(),
                                            false, new HsCommonCallBack<String>() {
                                                @Override
                                                public void onSuccess(String result) {

                                                }

                                                @Override
                                                public void onFailure(String errorCode, String errorMessage) {

                                                }
                                            });
                                }
                            }

                            MyStockTool.addMyStock(stockInfo);
                            String myStockKey = MyStockTool.getMyStockKey(stockInfo);

                            // 通知自选更新
                            EventAction event = new EventAction();
                            // Other screens learn of the change through an EventBus event carrying
                            // the stock's key.
                            event.setAction("update_my_stock_date_now");
                            event.setData(myStockKey);
                            EventBus.getDefault().post(event);

                            holder.addImage.setVisibility(View.GONE);
                            // The row map is updated, so later redraws show the row as added.
                            data.get(position).put("exist", "true");
                            holder.existText.setText(addedText);
                            holder.existText.setVisibility(View.VISIBLE);
                        }
                        UiManager.getInstance().getCurrentView();
                    }

                }
            });
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Opens or picks the tapped row. In select mode the contract goes into targetView; otherwise
     * it becomes the current stock and a quote page opens.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // Positions past dataItems, and rows without text, are ignored.
            if (null == dataItems || null != dataItems &&
                    dataItems.length < position + 1) {
                return;
            }
            if (null == dataItems[position].codeAndName) {
                return;
            }

            if (dataItems[position].codeAndName.split(",").length < 1) {
                return;
            }
            // codeAndName gives the code (field 0), the title (field 1) and the type (last field).
            String code = dataItems[position].codeAndName.split(",")[0];
            String type = dataItems[position].codeAndName.split(",")[
                    dataItems[position].codeAndName.split(",").length - 1];
            String title = dataItems[position].codeAndName.split(",")[1];
            String typeName = dataItems[position].stockInfo.getStockTypeCode();
            Stock stock = new Stock();
            stock.setmCodeInfoNew(dataItems[position].stockInfo);
            // Futures and foreign types get their codeType from the type text; all others use 0.
            if (Tool.isFuturesType(typeName) || Tool.isOtherForeignMarket(typeName) ||
                    Tool.isForeignFuture(typeName)) {
                stock.setCodeInfo(
                        new CodeInfo(code, Integer.parseInt(Tool.getMarketTypeText(typeName))));
            } else {
                stock.setCodeInfo(new CodeInfo(code, 0));
            }
            stock.setStockName(title);
            if (selectMode && targetView != null) {
                // Select mode in dark theme accepts only futures types, writing the upper-case
                // code as the tag and the upper-case name as the text.
                if (isDarkTheme) {
                    HsConfiguration.getInstance().getRuntimeConfig().setCurrentStock(stock);
                    if (!Tool.isFuturesType(typeName)) {
                        Tool.showToast("暂不支持该合约的交易！");
                    } else {
                        targetView.setTag(stock.getCode().toUpperCase());
                        targetView.setText(stock.getStockName().toUpperCase());

                        dismissPopups();
                    }
                    return;
                }

                // Otherwise futures go into targetView with the Stock as its tag; options show the
                // upper-case code, the rest the title.
                if (!Tool.isFuturesType(typeName)) {
                    Tool.showToast("暂不支持该合约的预警！");
                } else {
                    targetView.setTag(stock);
                    // 是否期权类型
                    String optionType = typeName;
                    if (Tool.isOption(optionType)) {
                        targetView.setText(stock.getCode().toUpperCase());
                    } else {
                        targetView.setText(title);
                    }

                    dismissPopups();
                }
            } else {
                if (code != null) {
                    HsConfiguration.getInstance().getRuntimeConfig().setCurrentStock(stock);
                } else {

                    return;
                }

                // 跳转行情页面
                if (Tool.isOtherForeignMarket(typeName) || Tool.isForeignFuture(typeName) ||
                        Tool.isFuturesType(typeName)) {
                    // Futures and foreign types open route "1-6". Others open the web quote page
                    // on route "1-21-31-10", with a URL built as in confirmClickListener.
                    Intent intent = new Intent();
                    intent.putExtra("isSearch", true);
                    intent.putExtra("title", dataItems[position].codeAndName.split(",")[1]);
                    intent.putExtra("stock_code", code);
                    intent.putExtra("stock_key", stock);
                    ForwardUtils.forward(activity, "1-6", intent);
                } else {
                    String url = null;
                    String sm = "";
                    if (typeName.contains("XSHG")) {
                        sm = ".SS";
                    } else if (typeName.contains("XSHE")) {
                        sm = ".SZ";
                    }

                    url = HsConfiguration.getInstance().getParamConfig().getConfig(
                            "web_stock_market_url") + "?prod=tzyjhtml5&chnl=" +
                            Tool.getChannelId() +
                            "&stock_code=" + code + sm + "&user_impType=android&openid=" + openId;
                    // 根据皮肤颜色值加相应的参数
                    url = ColorUtils.skinType == 1 ? url + "&skinColor=white"
                            : url + "&skinColor=black";
                    Intent intent = new Intent();
                    intent.putExtra("isSearch", true);
                    intent.putExtra("URL", url);
                    intent.putExtra("title", dataItems[position].codeAndName.split(",")[1]);
                    intent.putExtra("stock_code", code);
                    intent.putExtra("stock_key", stock);
                    ForwardUtils.forward(activity, "1-21-31-10", intent);
                }
            }
        }
    };

    private void selectStock(String code, Stock stock) {
        // Codes of up to three characters are treated as shortcuts while shortcut rows exist, and
        // a two- or three-character code starting with '0' gets "10" in front, so "05" becomes
        // "1005". Longer codes, or any code when there are no shortcut rows, go to confirmStock.
        if (code == null) {
            return;
        }

        if (code.length() <= 3 && hasShortcut) {
            if (code.length() > 1 && code.startsWith("0")) {
                code = "10" + code;
            }

            try {
                int position = Integer.parseInt(code);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            confirmStock(code, stock);
        }
    }

    private void confirmStock(String code, Stock stockKey) {
        // An empty code does nothing; a null stock shows a "does not exist" toast.
        if (code == null || code.length() == 0) {
            return;
        }

        if (null == stockKey) {
            String msg = "代码" + code + "不存在!";
            HsToast.makeText(activity, msg, HsToast.LENGTH_LONG).show();
        } else {
            // Keeps the chosen stock, requests its quote with delayHandler as the target, then
            // closes and reports hidden.
            this.stockInfo = stockKey;
            requestStockQuote(stockInfo);
            dismissPopups();
            if (null != keyBoardStatus) {
                keyBoardStatus.onKeyboardVisibilityChanged(false);
            }
        }
    }

    private Stock stockInfo;

    private void requestStockQuote(Stock stock) {
        H5DataCenter.getInstance().queryStockQuote(stock, delayHandler, null);
    }

    /**
     * 按下按键时在按键上方显示放大预览
     */
    private void showPressPreview(View view) {
        // Shows an enlarged snapshot of the pressed key just above it, after closing any earlier
        // preview.
        hidePressPreview();
        view.getLeft();
        // The key area's height is measured on the first press only.
        if (previewHeight == 0) {
            if (keyboardType == KEYBOARD_FUTURES_SEARCH) {
                previewHeight = keyboardWindow.getContentView().findViewById(R.id.keyboard_futures).getHeight();
            } else if (keyboardType == KEYBOARD_FUTURES) {
                previewHeight = keyboardWindow.getContentView().findViewById(R.id.keyborad_futures_id).getHeight();
            } else if (keyboardType == KEYBOARD_NUMBER) {
                previewHeight = keyboardWindow.getContentView().findViewById(R.id.number_layout).getHeight();
            } else {
                previewHeight = keyboardWindow.getContentView().findViewById(R.id.keyborad_id).getHeight();
            }
        }
        View parent = (View) view.getParent();
        if (parent.getId() == R.id.a_line_layout) {
            View grandParent = (View) parent.getParent();
        } else if (parent.getId() == R.id.z_line_layout) {
            View grandParent = (View) parent.getParent();
        } else if (parent.getId() == R.id.linearLayout_futures_dl_first
                || parent.getId() == R.id.linearLayout_futures_dl_second
                || parent.getId() == R.id.linearLayout_futures_zz_first
                || parent.getId() == R.id.linearLayout_futures_zz_second
                || parent.getId() == R.id.linearLayout_futures_sh_first
                || parent.getId() == R.id.linearLayout_futures_sh_second) {
            if (parent.getId() == R.id.linearLayout_futures_zz_first
                    || parent.getId() == R.id.linearLayout_futures_dl_second
                    || parent.getId() == R.id.linearLayout_futures_zz_second
                    || parent.getId() == R.id.linearLayout_futures_sh_second) {
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                float density = metrics.density;
            }
            View grandParent = (View) parent.getParent();
        }
        // The preview is 6/5 of the key's width and 4/3 of its height, so a 100 by 90 px key gives
        // 120 by 120.
        int previewWidth = view.getWidth() * 6 / 5;
        int previewHeightPx = view.getHeight() * 4 / 3;
        if (pressPreviewTitle == null) {
            View previewView = activity.getLayoutInflater().inflate(R.layout.keyboard_presspriview_item, null);
            pressPreviewTitle = previewView.findViewById(R.id.title_text);
            pressTitleView = new PopupWindow(previewView);
        }
        int[] location = new int[2];
        // The preview is first shown at the key's screen position and then moved left by half the
        // extra width and up by its own height. For the key above at x 300, y 1800, it ends at x
        // 290, y 1680.
        view.getLocationOnScreen(location);
        int keyWidth = view.getWidth();
        Drawable snapshot = captureDrawable(view);
        if (snapshot != null) {
            pressPreviewTitle.setBackgroundDrawable(snapshot);
        }
        try {
            pressTitleView.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT,
                    location[0], location[1]);
            // The width is capped at the screen width.
            if (previewWidth > screenWidth) {
                previewWidth = screenWidth;
            }
            location[0] -= (previewWidth - keyWidth) / 2;
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            pressTitleView.update(location[0], location[1] - previewHeightPx, previewWidth, previewHeightPx);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void hidePressPreview() {
        if (pressTitleView != null && pressTitleView.isShowing()) {
            pressTitleView.dismiss();
        }
    }

    private void hideKeys() {
        // Hides only the key area for the current type; the window, search box and list stay.
        if (keyboardType == KEYBOARD_FUTURES_SEARCH) {
            keyboardView.findViewById(R.id.keyboard_futures).setVisibility(View.GONE);
        } else if (keyboardType == KEYBOARD_FUTURES) {
            keyboardView.findViewById(R.id.keyborad_futures_id).setVisibility(View.GONE);
        } else if (keyboardType == KEYBOARD_NUMBER) {
            keyboardView.findViewById(R.id.number_layout).setVisibility(View.GONE);
        } else {
            keyboardView.findViewById(R.id.keyborad_id).setVisibility(View.GONE);
        }
    }

    private void showKeys() {
        // Shows the key area for the current type again.
        if (keyboardType == KEYBOARD_FUTURES_SEARCH) {
            keyboardView.findViewById(R.id.keyboard_futures).setVisibility(View.VISIBLE);
        } else if (keyboardType == KEYBOARD_FUTURES) {
            keyboardView.findViewById(R.id.keyborad_futures_id).setVisibility(View.VISIBLE);
        } else if (keyboardType == KEYBOARD_NUMBER) {
            keyboardView.findViewById(R.id.number_layout).setVisibility(View.VISIBLE);
        } else {
            keyboardView.findViewById(R.id.keyborad_id).setVisibility(View.VISIBLE);
        }
    }

    private void highlightFuturesCategory(int index) {
        // Puts all six market tabs in the normal state, then marks the one at index 0 to 5; any
        // other index leaves all six normal.
        Drawable normal = HsConfiguration.getInstance().getContext().getResources()
                .getDrawable(R.drawable.s_keyboard_but_b4);
        keyboardWindow.getContentView().findViewById(R.id.futures_name_dl).setBackgroundDrawable(normal);
        keyboardWindow.getContentView().findViewById(R.id.futures_name_zz).setBackgroundDrawable(normal);
        keyboardWindow.getContentView().findViewById(R.id.futures_name_sh).setBackgroundDrawable(normal);
        keyboardWindow.getContentView().findViewById(R.id.futures_name_zj).setBackgroundDrawable(normal);
        keyboardWindow.getContentView().findViewById(R.id.futures_name_oil).setBackgroundDrawable(normal);
        keyboardWindow.getContentView().findViewById(R.id.futures_name_gz).setBackgroundDrawable(normal);
        switch (index) {
            case 0:
                keyboardWindow.getContentView().findViewById(R.id.futures_name_dl)
                        .setBackgroundDrawable(HsConfiguration.getInstance().getContext().getResources()
                                .getDrawable(R.drawable.s_keyboard_but_a4));
                break;
            case 1:
                keyboardWindow.getContentView().findViewById(R.id.futures_name_zz)
                        .setBackgroundDrawable(HsConfiguration.getInstance().getContext().getResources()
                                .getDrawable(R.drawable.s_keyboard_but_a4));
                break;
            case 2:
                keyboardWindow.getContentView().findViewById(R.id.futures_name_sh)
                        .setBackgroundDrawable(HsConfiguration.getInstance().getContext().getResources()
                                .getDrawable(R.drawable.s_keyboard_but_a4));
                break;
            case 3:
                keyboardWindow.getContentView().findViewById(R.id.futures_name_zj)
                        .setBackgroundDrawable(HsConfiguration.getInstance().getContext().getResources()
                                .getDrawable(R.drawable.s_keyboard_but_a4));
                break;
            case 4:
                keyboardWindow.getContentView().findViewById(R.id.futures_name_oil)
                        .setBackgroundDrawable(HsConfiguration.getInstance().getContext().getResources()
                                .getDrawable(R.drawable.s_keyboard_but_a4));
                break;
            case 5:
                keyboardWindow.getContentView().findViewById(R.id.futures_name_gz)
                        .setBackgroundDrawable(HsConfiguration.getInstance().getContext().getResources()
                                .getDrawable(R.drawable.s_keyboard_but_a4));
                break;
            default:
                break;
        }
    }

    private void scheduleSearch(String keyword) {
        // Replaces any pending search message, so only the latest keyword is queued, 300 ms after
        // the last call.
        synchronized (searchLock) {
            delayHandler.removeMessages(SEARCH_MSG_WHAT);
            postSearchMessage(keyword);
            return;
        }
    }

    private void postSearchMessage(String keyword) {
        Message msg = Message.obtain();
        msg.what = SEARCH_MSG_WHAT;
        msg.obj = keyword;
        delayHandler.sendMessageDelayed(msg, 300L);
    }

    Handler delayHandler = new Handler();

    private ArrayList<Map<String, String>> buildAdapterData(MyData[] dataItems,
                                                            StockInfoNew[] infos) {
        // Builds one map per usable row: "exist" from MyStockTool.isMyStock and the row's
        // codeAndName.
        ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
        if (infos == null) {
            return data;
        }
        for (int i = 0; infos != null && i < infos.length; i++) {
            Map<String, String> map = new HashMap<String, String>(100);
            // Null infos, and positions past dataItems, are skipped, so the list can be shorter
            // than the arrays.
            if (infos[i] == null || i >= dataItems.length || dataItems[i] == null) {
                continue;
            }
            boolean isAdded = MyStockTool.isMyStock(infos[i]);
            map.put("exist", "" + isAdded);
            map.put("codeAndName", dataItems[i].codeAndName);
            data.add(map);
        }
        return data;
    }

    /**
     * Main-thread handler for quote replies. 3001 refreshes names in either the history rows
     * (awaitingRealtime) or the search rows, 111 shows history without quotes, and anything else
     * clears the list.
     */
    public Handler realtimeHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3001) {
                try {
                    DataCenterMessage dataCenterMessage = (DataCenterMessage) msg.obj;
                    ArrayList<Realtime> realtimeArray = new ArrayList<Realtime>();
                    realtimeArray = dataCenterMessage.getData(realtimeArray);

                    // History branch: the arrays are rebuilt to recentData's size, matching each
                    // row to a quote by code and type code.
                    if (awaitingRealtime) {
                        dataItems = new MyData[recentData.size()];
                        stockInfos = new StockInfoNew[recentData.size()];

                        for (int i = 0; i < recentData.size(); i++) {

                            MyData mydata = recentData.get(i);
                            for (int j = 0; j < realtimeArray.size(); j++) {
                                Stock stockInfo = realtimeArray.get(j).getStock();
                                if (mydata.codeInfo.getCode().equals(stockInfo.getCode()) &&
                                        mydata.stockInfo.getStockTypeCode().equals(
                                                stockInfo.getStockTypeCode())) {
                                    // A quote with a real name (not "--" and not empty) refreshes
                                    // the row: codeAndName becomes code, saved name and codeType,
                                    // and a new StockInfoNew takes the quote's type and name. A
                                    // quote without one removes the row from recentData.
                                    if (!"--".equals(stockInfo.getStockName()) &&
                                            !Tool.isEmpty(stockInfo.getStockName())) {
                                        mydata.codeAndName = mydata.codeInfo.getCode() + "," +
                                                recentData.get(i).stockName + "," +
                                                mydata.codeInfo.getCodeType();
                                        StockInfoNew refreshedInfo = new StockInfoNew(
                                                mydata.codeInfo.getCode(),
                                                mydata.codeInfo.getCodeType());
                                        refreshedInfo.setStockName(recentData.get(i).stockName);
                                        if (realtimeArray.get(j).getStock().getCode() != null) {
                                            refreshedInfo.setStockTypeCode(
                                                    realtimeArray.get(j).getStock().getStockTypeCode());
                                        }
                                        mydata.codeInfo = refreshedInfo;
                                        mydata.stockInfo = refreshedInfo;
                                        mydata.stockInfo.setStockName(
                                                realtimeArray.get(j).getStock().getStockName());
                                        stockInfos[i] = refreshedInfo;
                                        dataItems[i] = mydata;
                                        break;
                                    }
                                    recentData.remove(i);
                                    --i;
                                }
                            }
                        }
                        // The history adapter gets the clear-history footer; the footer is removed
                        // first so it is never added twice.
                        adapter = new MySimpleAdapter(activity,
                                buildAdapterData(recentData.toArray(dataItems), stockInfos));

                        if (null != stockListView) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    stockListView.removeFooterView(clearHistoryView);
                                    stockListView.addFooterView(clearHistoryView);
                                    stockListView.setAdapter(adapter);
                                    clearHistoryView.setOnClickListener(
                                            new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    // Clearing history empties the runtime config's list
                                                    // and recentData, then removes the footer and the
                                                    // rows.
                                                    HsConfiguration.getInstance()
                                                            .getRuntimeConfig()
                                                            .clearSearchHistory();
                                                    recentData.clear();
                                                    stockListView.removeFooterView(clearHistoryView);
                                                    stockListView.setAdapter(null);
                                                }
                                            });
                                }
                            });
                        }
                    } else {
                        // Search branch: matched rows take the quote's name and type code in
                        // place.
                        for (int i = 0; i < dataItems.length; i++) {
                            MyData mydata = dataItems[i];
                            for (int j = 0; j < realtimeArray.size(); j++) {
                                if (mydata.codeInfo == null) {
                                    break;
                                }
                                if (mydata.codeInfo.getCode().equals(
                                        realtimeArray.get(j).getStock().getCode()) &&
                                        mydata.stockInfo.getStockTypeCode().equals(
                                                realtimeArray.get(j).getStock().getStockTypeCode())) {
                                    StockInfoNew refreshedInfo = new StockInfoNew(
                                            mydata.codeInfo.getCode(),
                                            mydata.codeInfo.getCodeType());
                                    dataItems[i].stockInfo.setCode(mydata.codeInfo.getCode());
                                    dataItems[i].stockInfo.setStockName(
                                            realtimeArray.get(j).getStock().getStockName());
                                    dataItems[i].stockInfo.setCodeType(
                                            mydata.codeInfo.getCodeType());
                                    if (realtimeArray.get(j).getStock().getCode() != null) {
                                        dataItems[i].stockInfo.setStockTypeCode(
                                                realtimeArray.get(j).getStock().getStockTypeCode());
                                    }
                                    mydata.codeInfo = refreshedInfo;
                                    break;
                                }
                            }
                        }

                        // futuresAdapter is reused with new data when it exists; message 22
                        // attaches it if the box still has text.
                        if (dataItems != null && dataItems.length != 0) {
                            if (null != futuresAdapter) {
                                futuresAdapter.setData(
                                        buildAdapterData(dataItems, stockInfos));
                            } else {
                                futuresAdapter = new MySimpleAdapter(activity,
                                        buildAdapterData(dataItems, stockInfos));
                            }
                            if (null != stockListView) {
                                listUpdateHandler.sendEmptyMessage(22);
                            }
                        } else {
                            stockListLayout.setVisibility(View.GONE);
                            if (null != noDataLayout) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 111) {
                // Message 111 rebuilds the history list from recentData and allStockInfos without
                // quotes.
                adapter = new MySimpleAdapter(activity, buildAdapterData(
                        (MyData[]) recentData.toArray(dataItems), allStockInfos));
                if (null != stockListView) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            stockListView.removeFooterView(clearHistoryView);
                            stockListView.addFooterView(clearHistoryView);
                            stockListView.setAdapter(adapter);
                            clearHistoryView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    HsConfiguration.getInstance().getRuntimeConfig().clearSearchHistory();
                                    recentData.clear();
                                    stockListView.removeFooterView(clearHistoryView);
                                    stockListView.setAdapter(null);

                                }
                            });
                            applyListColors();
                        }
                    });
                }
            } else {
                // Any other message clears the list and returns without clearing awaitingRealtime.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != stockListView) {
                            stockListView.setAdapter(null);
                        }
                    }
                });
                return;
            }
            // Reached after a 3001 or a 111 message; later quote replies go to the search branch.
            awaitingRealtime = false;
        }
    };

    private void loadSavedStocks() {
        // Loads the search history into rows and requests their quotes; with a cached adapter it
        // only re-shows that adapter.
        if (stockInfoList == null) {
            stockInfoList = new ArrayList<StockInfoNew>();
        } else {
            stockInfoList.clear();
        }
        if (null != subscribeStocks) {
            subscribeStocks.clear();
        } else {
            subscribeStocks = new ArrayList<Stock>();
        }

        // With an adapter already built, the list is re-shown from it after 300 ms, and any
        // pending repost is dropped first. obj is non-null because localStockHandler ignores
        // messages without one.
        if (null != adapter) {

            localStockHandler.removeMessages(1);
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = 1;
            localStockHandler.sendMessageDelayed(msg, 300L);
            return;
        }

        // Marks the coming quotes as history quotes for realtimeHandler.
        awaitingRealtime = true;
        recentData.clear();
        savedCodes = HsConfiguration.getInstance().getRuntimeConfig().getSearchHistory();
        if (null != stockListView) {
            stockListView.removeFooterView(clearHistoryView);
        }

        StringBuilder prodCode = new StringBuilder();
        allStockInfos = new StockInfoNew[savedCodes.size()];
        stockInfos = new StockInfoNew[savedCodes.size()];
        dataItems = new MyData[savedCodes.size()];
        if (null != savedCodes && savedCodes.size() > 0) {
            for (int i = savedCodes.size() - 1; i >= 0; i--) {
                // Each entry has the form "type_code_name". For example "T_rb_N" adds "rb.T" to
                // prodCode and a row "rb,N,<codeType>".
                String[] codeInfos = savedCodes.get(i).split("_");
                if (codeInfos.length < 3) {
                    continue;
                }
                CodeInfo codeInfo;
                if (Tool.isEmpty(prodCode.toString())) {
                    prodCode.append(codeInfos[1] + "." + codeInfos[0]);
                } else {
                    prodCode.append("," + codeInfos[1] + "." + codeInfos[0]);
                }
                allStockInfos[i] = new StockInfoNew();
                allStockInfos[i].setStockTypeCode(codeInfos[0]);
                allStockInfos[i].setCode(codeInfos[1]);
                allStockInfos[i].setStockName(codeInfos[2]);

                // Futures and foreign types get codeType from Tool.getCodeType with 4352 as the
                // default argument; other types use 0.
                if (Tool.isForeignFuture(codeInfos[0]) || Tool.isOtherForeignMarket(codeInfos[0]) ||
                        Tool.isFuturesType(codeInfos[0])) {
                    codeInfo = new CodeInfo(codeInfos[1], (short) Tool.getCodeType(codeInfos[0], 4352));
                } else {
                    codeInfo = new CodeInfo(codeInfos[1], 0);
                }

                MyData myData = new MyData();
                myData.codeInfo = codeInfo;
                myData.stockName = allStockInfos[i].getStockName();
                myData.stockInfo = allStockInfos[i];
                myData.codeAndName = codeInfos[1] + "," + codeInfos[2] + "," +
                        codeInfo.getCodeType();

                dataItems[i] = myData;
                // Rows are inserted at 0 while walking backwards, so recentData keeps savedCodes'
                // order.
                recentData.add(0, myData);
                Stock stock = new Stock();
                stock.setCodeAndType(allStockInfos[i].getCode(),
                        allStockInfos[i].getStockTypeCode());
                subscribeStocks.add(stock);
                stockInfos[i] = allStockInfos[i];
            }
            // Quotes for every saved stock go to realtimeHandler, whose history branch runs
            // because awaitingRealtime is true.
            H5DataCenter.getInstance().queryStockQuotes(subscribeStocks, realtimeHandler, null);
        }
    }

    /**
     * Hears when the keyboard is shown or closed.
     */
    public interface KeyBoardStatus {
        void onKeyboardVisibilityChanged(boolean visible);

        View getStatusView();
    }

    /**
     * One list row: its code info, stock info, display string "code,name,type" and the name saved
     * in history.
     */
    static class MyData {
        CodeInfo codeInfo;
        StockInfoNew stockInfo;
        String codeAndName = "";
        String stockName = "";

    }

    /**
     * Message 1 re-shows the cached adapter. Other messages, except -1, are handled only while
     * awaitingRealtime: they merge a DataCenterMessage's stocks into stockInfoList and, once every
     * saved code has one, build history rows and request their quotes.
     */
    public Handler localStockHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages without obj are ignored.
            if (msg.obj == null) {
                return;
            }
            if (msg.what == 1) {

                if (null != stockListView && null != adapter) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            stockListView.setAdapter(adapter);
                        }
                    });
                }
            } else if (msg.what != -1 && awaitingRealtime) {
                DataCenterMessage dataCenterMessage = (DataCenterMessage) msg.obj;
                dataStocks = dataCenterMessage.getData(dataStocks);

                if (dataStocks == null) {
                    return;
                }

                for (int i = dataStocks.size() - 1; i >= 0; i--) {

                    String stockKey = dataStocks.get(i).getStockTypeCode();
                    short codeType;
                    if (stockKey.length() > 0 && Tool.isFuturesType(stockKey)) {
                        codeType = (short) Long.parseLong(Tool.getMarketTypeText(stockKey));
                    } else {
                        codeType = 0;
                    }
                    for (int j = 0; j < savedCodes.size(); j++) {

                        if (savedCodes.get(j).split("_")[1].equals(
                                dataStocks.get(i).getCode())) {
                            // A stock is added to stockInfoList only if no entry there has the
                            // same code, so each code appears once.
                            if (stockInfoList.size() > 0) {
                                int count = 0;
                                for (int i1 = 0; i1 < stockInfoList.size(); i1++) {
                                    if (!stockInfoList.get(i1).getCode().equals(
                                            dataStocks.get(i).getCode())) {
                                        count++;
                                        if (count == stockInfoList.size()) {
                                            StockInfoNew stockInfoNew = new StockInfoNew(
                                                    dataStocks.get(i).getCode(),
                                                    codeType);
                                            stockInfoNew.setStockName(
                                                    dataStocks.get(i).getStockName());
                                            stockInfoNew.setStockTypeCode(stockKey);
                                            stockInfoList.add(stockInfoNew);
                                        }
                                    }
                                }
                            } else {
                                StockInfoNew stockInfoNew = new StockInfoNew(
                                        dataStocks.get(i).getCode(), codeType);
                                stockInfoNew.setStockName(dataStocks.get(i).getStockName());
                                stockInfoNew.setStockTypeCode(stockKey);
                                stockInfoList.add(stockInfoNew);
                            }
                            break;
                        }
                    }
                }
                // Rows are built only once every saved code has a stock. Rows with codeType 0, or
                // that are not futures codes, are put at the front of recentData, and their quotes
                // are requested.
                if (savedCodes.size() == stockInfoList.size()) {

                    for (int i = 0; i < savedCodes.size(); i++) {
                        String[] codeInfos = savedCodes.get(i).split("_");
                        for (int j = 0; j < stockInfoList.size(); j++) {

                            if (codeInfos[1].equals(stockInfoList.get(j).getCode())) {
                                CodeInfo codeInfo = new CodeInfo(codeInfos[1],
                                        (short) Tool.getCodeType(codeInfos[0], 4352));
                                if (codeInfo.getCodeType() == 0 || !Tool.isFuturesCode(codeInfo)) {
                                    MyData myData = new MyData();
                                    myData.codeInfo = codeInfo;
                                    myData.stockName = stockInfoList.get(j).getStockName();
                                    myData.stockInfo = stockInfoList.get(j);
                                    recentData.add(0, myData);
                                    Stock stock = new Stock();
                                    stock.setCodeAndType(stockInfoList.get(j).getCode(),
                                            stockInfoList.get(j).getStockTypeCode());

                                    subscribeStocks.add(stock);
                                    break;
                                }
                            }
                        }
                    }
                    H5DataCenter.getInstance().queryStockQuotes(subscribeStocks, realtimeHandler, "");
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler listUpdateHandler = new Handler() {

        public void handleMessage(Message message) {
            // Main-thread updates from searchStocks and realtimeHandler: 11 shows the no-data view
            // in the skin's colour, and 22 attaches futuresAdapter if the box still has text.
            switch (message.what) {

                case 11:
                    stockListView.setAdapter(null);
                    stockListLayout.setVisibility(View.GONE);
                    if (null != noDataLayout) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    if (ColorUtils.getSkinType() == 2) {
                        noDataLayout.setBackgroundColor(Color.BLACK);
                    } else {
                        noDataLayout.setBackgroundColor(Color.WHITE);
                    }
                    break;

                case 22:
                    if (!"".equals(searchEdit.getText().toString())) {
                        stockListView.setAdapter(futuresAdapter);
                    } else {
                        stockListView.setAdapter(null);
                    }
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * The search box (code_edit), found by handleSearchField. Keys write into it while
     * useSearchField is set.
     */
    EditText searchEdit;
}
