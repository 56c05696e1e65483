/*
 * Drives a custom on-screen keyboard for EditText fields in an Activity, in place of the system
 * input method. attachEditText installs a touch listener that places the cursor while the system
 * keyboard is held back. That listener then picks keyboardType and inputKind from the field's tag
 * ("code", "num" or "pire"), recomputes screen metrics and reports the keyboard as shown to
 * statusListener. Key, clear and back listeners feed button labels into insertText, which splices
 * them into the focused field or into currentEditText, chosen by tag. loadConfig reads the
 * "softkeyboard_type" entries and the screen size; readDisplaySize has to run before
 * updateScreenMetrics, which derives the heights from screenHeight.
 */
package com.wellebex.business.hswidget.softkeyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellebex.business.R;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义键盘
 */
public class HsBaseSoftKeyBoard {
    public static int sDisplayMode = 1;
    public static boolean sEnabled = false;
    /**
     * The what value of the message that sendDelayedMessage queues on delayHandler, with the tag
     * string as its obj.
     */
    private final static int MSG_DELAYED_SHOW = -2;

    public final static String SEPARATOR = ",";

    /**
     * Exact keys that isHelpSite compares against with equals, so a URL with anything extra around
     * them does not match.
     */
    private final static String TRADE_HELP_SITE = ".help.site.trade";
    private final static String QUOTE_HELP_SITE = ".help.site.quote";
    private final static String TAG_BACK = "back";

    public static final int ANIM_DIALOG = android.R.style.Animation_Dialog;
    private static final int ANIM_INPUT_METHOD = android.R.style.Animation_InputMethod;
    /**
     * Chosen once per instance from the release string: a release such as "1.6" gets the dialog
     * animation, and every other release gets the input-method animation.
     */
    private int animStyle = Build.VERSION.RELEASE.startsWith("1.") ? ANIM_DIALOG : ANIM_INPUT_METHOD;

    /**
     * Values for keyboardType. updateScreenMetrics gives NONE, PRICE and FULL a fixed 215 dp
     * height and gives CODE and NUMBER the whole screen height. The attach listener sets 3 (PRICE)
     * for "code" fields and 4 (FULL) for "num" and "pire" fields.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_CODE = 1;
    public static final int TYPE_NUMBER = 2;
    public static final int TYPE_PRICE = 3;
    public static final int TYPE_FULL = 4;

    public static int sDefaultType = 1;

    /**
     * popupState starts at 0, which equals STATE_IDLE.
     */
    public static final int STATE_IDLE = 0;

    public static final int STATE_ACTIVE = 1;

    public static final int STATE_HIDDEN = 2;

    /**
     * screen width
     */
    private int screenWidth = 0;

    /**
     * screen height
     */
    private int screenHeight = 0;

    /**
     * offset of keyboard on bottom
     */
    private int bottomOffset = 0;

    public Activity activity;
    /**
     * attached EditText
     */
    public EditText currentEditText;


    /**
     * Updated by setInputEditText and again on every touch of an attached field, so it follows the
     * field touched most recently.
     */
    EditText lastEditText;


    /**
     * last scrollview
     */
    private ScrollView scrollView = null;

    /**
     * current popup window
     */
    PopupWindow popupWindow;

    /**
     * A null value is treated as false by getCurrentInputView; only the constructor that takes a
     * type sets it (to false).
     */
    private Boolean useCurrentEditText;


    /**
     * Receives true after an attached field is tapped or the switch key is pressed, and false from
     * hideKeyboard.
     */
    public interface KeyBoardStatus {
        /**
         * status changed
         *
         * @param isShow isShow
         */
        void onStatusChanged(boolean isShow);
    }

    public KeyBoardStatus statusListener;


    /**
     * Filled in config order by loadConfig and appended to on every call, so config "a|b" loaded
     * twice gives a, b, a, b. getViewKeyAt falls back to the first entry, so the list must not be
     * empty when that fallback is reached.
     */
    private ArrayList<String> typeNames = new ArrayList<String>();
    /**
     * Insertion order is kept, so the position passed to getViewKeyAt counts views in the order
     * they were put in.
     */
    private LinkedHashMap<String, View> keyboardViews = new LinkedHashMap<String, View>();



    /*---------------------标准键盘模块------------------------*/
    ViewGroup keyboardContainer;

    /**
     * keyClickListener reads indices 15 to 19 whenever inputKind is not 0, so the array must then
     * hold at least 20 slots. setKeyboardType sets it back to null.
     */
    Button[] numberButtons;

    Button buttonPrimary;
    Button buttonSecondary;
    Button buttonClear;
    Button buttonConfirm;
    Button buttonClose;

    HashMap<String, List<String>> keyboardGroups;

    EditText defaultEditText;

    public String inputText = "";

    ImageButton closeImageButton;

    private ImageButton secondaryImageButton;

    /**
     * Set by lock and cleared by unlock.
     */
    public boolean locked = false;

    /**
     * Holds the copy made by captureViewBitmap, which backs the drawable that method returns.
     */
    Bitmap snapshot;

    private TextView clearHistoryView;

    /*----------------------搜索模块-------------------------*/
    ListView listView;

    private ImageView imageView;

    /**
     * 搜索出来的结果
     */
    StockInfoNew[] stockInfos;

    LinearLayout searchLayout;

    LinearLayout resultLayout;

    private View popupAnchor;

    private List<Stock> stockList;

    private int cachedType;

    LinearLayout.LayoutParams scrollLayoutParams;

    /**
     * 0 for "code" fields, 1 for "num" fields and 2 for "pire" fields, as set by the attach
     * listener. A non-zero value makes keyClickListener clear non-numeric text, and it also stops
     * setKeyboardType from skipping a repeated type.
     */
    private int inputKind = 0;
    private String queuePriceLabel = "排队价";
    private String sellPriceLabel = "对手价";
    private String marketPriceLabel = "市价";
    private String latestPriceLabel = "最新价";
    private String limitUpPriceLabel = "超价";

    /**
     * Built from the five label fields when the object is created; later changes to those fields
     * do not reach this array, and setPriceLabels replaces it as a whole.
     */
    private String priceLabels[] = {queuePriceLabel, sellPriceLabel, marketPriceLabel, latestPriceLabel, limitUpPriceLabel};
    private String tipTexts[] = {"最小变动价为--，涨停--，跌停--", "最大开仓手数--"};

    private long createTime = System.currentTimeMillis();
    private boolean isSearchMode = false;

    public int keyboardType = 0;


    boolean focusChanged = false;

    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg != null && msg.what != 6002 && msg.what != 1215) {
                switch (msg.what) {
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }

    };


    private boolean autoScroll = true;

    private int originalHeight = 0;

    public int keyboardHeight = 0;
    FrameLayout.LayoutParams frameLayoutParams;
    private SparseArray<String> sparseLabels = new SparseArray<>();

    /**
     * 是否禁止滑动事件
     */
    View.OnTouchListener blockTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            return true;// 消费掉本次touch事件,无下一步
        }
    };
    /**
     * Dismisses quotePopup on both press and release. Returning false lets the view still handle
     * the event itself, for example as a click.
     */
    private View.OnTouchListener touchDismissListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onTouchDismiss(v);

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                dismissQuotePopup();
            }
            return false;
        }
    };
    /**
     * dismissPopups checks popupAnchor rather than this field before using it, and relies on its
     * catch block if this is null.
     */
    private PopupWindow quotePopup = null;
    /**
     * 当前状态
     */
    private int popupState = 0;


    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so instances must be
     * created on a thread that has one, such as the UI thread. It runs backClickListener's delayed
     * Runnable and receives sendDelayedMessage messages.
     */
    Handler delayHandler = new Handler() {
        private Object lockObject = new byte[0];

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };



    public HsBaseSoftKeyBoard() {

    }

    /**
     * Does not call loadConfig, so typeNames stays empty and the screen metrics stay 0 until
     * refreshLayout runs.
     */
    public HsBaseSoftKeyBoard(Activity activity) {
        this.activity = activity;

    }

    public HsBaseSoftKeyBoard(Activity activity, int type) {
        // keyboardType is assigned before loadConfig because loadConfig and updateScreenMetrics
        // branch on it.
        this(activity);
        keyboardType = type;
        useCurrentEditText = false;
        loadConfig();
    }



    /**
     * 根据index来显示相应的键盘
     *
     * @param index
     */
    private void showKeyboardView(int index) {
        String viewName = getViewKeyAt(index);
        for (Map.Entry<String, View> entry : keyboardViews.entrySet()) {
            Object key = entry.getKey();
            View view = entry.getValue();
            if (String.valueOf(viewName).equals(key)) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Recomputes everything that depends on keyboardType; setKeyboardType and the "num" branch of
     * the attach listener call it again after changing the type.
     */
    private void loadConfig() {
        if (keyboardType == TYPE_NUMBER) {
            clearHistoryView = new TextView(activity);
            clearHistoryView.setText("清除搜索记录");
            ColorUtils.getSkinType();
            clearHistoryView.setTextColor(ColorUtils.getTextColor());
            AbsListView.LayoutParams params =
                    new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            clearHistoryView.setMinHeight((int) (activity.getResources()
                    .getDimension(R.dimen.fenshidata_numwidth)));
            clearHistoryView.setGravity(Gravity.CENTER);
            clearHistoryView.setLayoutParams(params);
            // getDimensionPixelSize already returns pixels, so the size is applied in
            // COMPLEX_UNIT_PX to avoid a second scaling.
            float size = activity.getResources().getDimensionPixelSize(R.dimen.t5);
            clearHistoryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        String menus = HsConfiguration.getInstance().getParamConfig().getConfig("softkeyboard_type");
        if (!TextUtils.isEmpty(menus)) {
            // split takes a regular expression, so the bar is escaped; a bare "|" would split
            // between every character.
            String keys[] = menus.split("\\|");
            for (int i = 0; i < keys.length; i++) {
                typeNames.add(keys[i]);
            }
        }


        // readDisplaySize must come first, because updateScreenMetrics reads screenHeight.
        readDisplaySize();
        updateScreenMetrics();
        HsConfiguration.getInstance().requestSiteInfo();
    }


    /**
     * 计算状态栏高度及键盘高度
     */
    private void updateScreenMetrics() {
                // Stays -1 when the platform has no status_bar_height resource (the identifier
                // lookup returns 0).
                statusBarHeight = -1;
                int resourceId = activity.getResources().getIdentifier("status_bar_height",
                        "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight =
                            activity.getResources().getDimensionPixelSize(resourceId);
                }
            originalHeight = screenWidth;
            if (keyboardType == TYPE_NONE || keyboardType == TYPE_PRICE
                    || keyboardType == TYPE_FULL) {
                    // Fixed-height keyboards; CODE and NUMBER take the whole screenHeight instead.
                    keyboardHeight = Tool.dpToPx(215f);
            } else {
                keyboardHeight = screenHeight;
            }
            // Example: on a 1920 px screen where dpToPx(215) is 645 and dpToPx(70) is 210, the
            // result is 1920 - 645 - 210 = 1065. For CODE and NUMBER the heights cancel, giving
            // -210.
            bottomOffset = screenHeight - keyboardHeight - Tool.dpToPx(70f);


    }

    /**
     * 获取屏幕大小
     *
     */
    private void readDisplaySize() {
        // The display is queried on every call, so refreshLayout picks up new sizes such as those
        // after a rotation.
        Display display = activity.getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }


    /**
     * 设置键盘类型
     *
     * @param type
     */
    public void setKeyboardType(int type) {
        // The early return applies only to code fields (inputKind 0). For "num" and "pire" fields
        // every call dismisses the popup and reloads the config, even when the type is unchanged.
        if (inputKind == 0 && type == keyboardType) {
            return;
        }
        keyboardType = type;
        // Cleared together with the popup, so keyClickListener must not run before the buttons are
        // set again.
        numberButtons = null;
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        loadConfig();
    }

//编辑输入框
    public void setInputEditText(EditText editText) {
        lastEditText = editText;
    }

//初始化键盘
    @SuppressLint("ClickableViewAccessibility")
    public void attachEditText(EditText editText) {
        // Only this call sets currentEditText; later touches on other attached fields update
        // lastEditText alone.
        currentEditText = editText;
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText editText = (EditText) v;
                lastEditText = editText;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The input type is set to TYPE_NULL only while the EditText handles the
                    // release itself, so the cursor moves without the system keyboard opening.
                    // Restoring the type and then the transformation method afterwards keeps the
                    // field's original behaviour, including masking that setInputType could
                    // change.
                    int inType = editText.getInputType(); // backup the input type
                    TransformationMethod method = editText.getTransformationMethod(); // backup the
                    // method
                    editText.setTransformationMethod(null); // remove the method
                    editText.setInputType(InputType.TYPE_NULL); // disable soft input
                    editText.onTouchEvent(event); // call native handler
                    editText.setInputType(inType); // restore input type
                    editText.setTransformationMethod(method); // restore transformation method
                    editText.setCursorVisible(true); // initiate handshake to continue
                    inputKind = 0;
                    // A "pire" field is emptied on every tap before the keyboard is set up for it.
                    if ("pire".equals(editText.getTag())) {
                        editText.setText("");
                    }

                    // Without a popup the type is assigned directly, and only "num" reloads the
                    // config. With a popup, setKeyboardType dismisses it and reloads. Example: a
                    // "num" tag gives inputKind 1 and keyboardType 4 (TYPE_FULL).
                    if (v.getTag() != null) {
                        if (popupWindow == null) {
                            if ("code".equals(editText.getTag())) {
                                // inputKind is set before setKeyboardType in each branch because
                                // setKeyboardType's early-return test reads it.
                                inputKind = 0;
                                keyboardType = 3;
                            } else if ("num".equals(editText.getTag())) {
                                inputKind = 1;
                                keyboardType = 4;
                                loadConfig();
                            } else if ("pire".equals(editText.getTag())) {
                                inputKind = 2;
                                keyboardType = 4;
                            }
                        } else {
                            if ("code".equals(editText.getTag())) {
                                inputKind = 0;
                                setKeyboardType(3);
                            } else if ("num".equals(editText.getTag())) {
                                inputKind = 1;
                                setKeyboardType(4);
                            } else if ("pire".equals(editText.getTag())) {
                                inputKind = 2;
                                setKeyboardType(4);
                            }
                        }
                    }
                    v.requestFocus();
                    // Re-reads the display size for the possibly new type before listeners are
                    // told the keyboard is showing.
                    refreshKeyboard();
                    if (statusListener != null) {
                        statusListener.onStatusChanged(true);
                    }
                    String values = editText.getText().toString();
                    if (values!=null && values.length() > 0) {
                        // Puts the cursor at the end of any existing text, overriding where the
                        // tap placed it.
                        editText.setSelection(values.length());
                    }
                    // Only the release is consumed; returning false on press lets the EditText
                    // receive the press normally.
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * 设置ScrollView
     */
    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
        // The cast requires the ScrollView's parent to be a LinearLayout; any other parent throws
        // ClassCastException.
        scrollLayoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
    }

    public void setPopup(int type) {
        popupWindow = getPopupForType(type);
    }


    /**
     * 是否是帮助URL
     *
     * @param url
     * @return
     */
    private boolean isHelpSite(String url) {
        // The url must not be null, and only exact matches count.
        return url.equals(TRADE_HELP_SITE) || url.equals(QUOTE_HELP_SITE);
    }

    /**
     * 键盘是否可见
     *
     * @return
     */
    public boolean isKeyboardShowing() {
        if (popupWindow == null) {
            return false;
        } else {
            return popupWindow.isShowing();
        }
    }


    /**
     * 根据位置获取键盘名称
     *
     * @param position
     * @return
     */
    private String getViewKeyAt(int position) {
        // Walks the keys in insertion order. With keys a, b, c, position 1 gives "b", while -1 or
        // 5 falls back to typeNames' first entry.
        if (position < 0 || position >= keyboardViews.size()) {
            return typeNames.get(0);
        } else {
            int count = 0;
            for (Object key : keyboardViews.keySet()) {
                if (count == position) {
                    return key.toString();
                }
                count++;
            }
        }
        return typeNames.get(0);

    }


    /**
     * 刷新键盘
     */
    public void refreshKeyboard() {
        // refreshLayout does not read its argument, so the value passed here has no effect.
        refreshLayout(-1121);
    }

    /**
     * 重新读取屏幕尺寸
     */
    @SuppressLint("NewApi")
    public void refreshLayout(int type) {
        readDisplaySize();
        updateScreenMetrics();
    }

    private void applyScrollLayout(LinearLayout.LayoutParams layoutParams) {
        // Does nothing unless both a ScrollView and layout params are present.
        if (scrollView != null && layoutParams != null) {

            scrollView.setLayoutParams(layoutParams);

        }
    }

    /**
     * 隐藏所有弹窗
     */
    public void dismissPopups() {
        // Any exception from the quote-popup step skips the popupWindow step, because both steps
        // share one try block.
        try {
            if (popupAnchor != null) {
                if (quotePopup.isShowing()) {
                    quotePopup.dismiss();
                }
            }
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // Listeners get false even when neither popup was showing.
        dismissPopups();

        if (statusListener != null) {
            statusListener.onStatusChanged(false);
        }

    }


    /**
     * 获取当前弹窗
     *
     * @param type
     * @return
     */
    private PopupWindow getPopupForType(int type) {
        return popupWindow;
    }

    /**
     * 是否可见
     *
     * @return
     */
    public boolean isPopupShowing() {
        if (popupWindow == null) {
            return false;
        } else {
            return popupWindow.isShowing();
        }
    }

    /**
     * 获取bitmap
     *
     * @return
     */
    private Drawable captureViewBitmap(View v) {
        Drawable bitmapDrawable = null;
        try {
            // Turning the cache off and on discards any stale cache, so buildDrawingCache renders
            // the current content. If the view has no cache bitmap (for example at zero size),
            // createBitmap fails and the catch returns null.
            v.setDrawingCacheEnabled(false);
            v.setDrawingCacheEnabled(true);
            v.buildDrawingCache();
            // 获取视图中的Bitmap
            Bitmap bitmap = v.getDrawingCache();
            // 创建一个Bitmap的拷贝
            snapshot = Bitmap.createBitmap(bitmap);
            if (snapshot.isRecycled()) {
                return null;
            }
            bitmapDrawable = new BitmapDrawable(activity.getResources(), snapshot);
        } catch (Exception e) {
            return null;
        }

        return bitmapDrawable;

    }

    /**
     * 设置状态监听
     *
     * @param listener listener
     */
    public void setKeyBoardStatus(KeyBoardStatus listener) {
        statusListener = listener;
    }

    /**
     * 插入文本
     *
     * @param textToInsert textToInsert
     */
    private void insertText(String textToInsert) {

        // The focused EditText is preferred. Only when focus is elsewhere does the text go to
        // currentEditText, and then only if its tag is "num" or "pire".
        View focusCurrent = activity.getCurrentFocus();
        if (focusCurrent != null && focusCurrent instanceof EditText) {
            try {
                EditText edittext = (EditText) focusCurrent;
                int start = edittext.getSelectionStart();
                int end = edittext.getSelectionEnd();
                // A selection dragged backwards has start after end; swapping keeps the substring
                // calls in order.
                if (start > end) {
                    int temp = end;
                    end = start;
                    start = temp;
                }


                //自定义键盘只能输入数字不能输入小数点
                if (edittext.getInputType() == InputType.TYPE_CLASS_NUMBER) {
                    // Only the first character is checked, against '0' (48) to '9' (57), so "."
                    // (46) is rejected. The test uses exact equality, so a field with extra flags
                    // such as decimal skips it, and empty text throws and is caught below.
                    char codeChar = textToInsert.charAt(0);
                    if (codeChar < 48 || codeChar > 57) {
                        return;
                    }
                }

                String etstring = edittext.getText().toString();
                // Replaces the selection with the new text. For example, "12345" with 1..3
                // selected and "9" inserted becomes "1945", and the cursor then moves to the end
                // rather than after the insert.
                String edittextstr = etstring.substring(0, start) + textToInsert + etstring.substring(end);
                String values = edittext.getText().toString();
                edittext.setText(edittextstr);

                edittext.setSelection(edittext.getText().toString().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (currentEditText != null && "num".equals(currentEditText.getTag())) {
                try {
                    EditText edittext = currentEditText;
                    int start = edittext.getSelectionStart();
                    int end = edittext.getSelectionEnd();
                    String values = edittext.getText().toString();
                    // Text holding 价, which every entry in priceLabels contains, is treated as a
                    // price label and replaced by the key text before the splice below.
                    if (values.contains("价")) {
                        edittext.setText(textToInsert);
                        edittext.setSelection(edittext.getText().toString().length());
                    }
                    if (start > end) {
                        int temp = end;
                        end = start;
                        start = temp;
                    }


                    //自定义键盘只能输入数字不能输入小数点
                    if (edittext.getInputType() == InputType.TYPE_CLASS_NUMBER) {
                        char codeChar = textToInsert.charAt(0);
                        if (codeChar < 48 || codeChar > 57) {
                            return;
                        }
                    }

                    String etstring = edittext.getText().toString();
                    String edittextstr = etstring.substring(0, start) + textToInsert + etstring.substring(end);
                    edittext.setText(edittextstr);

                    edittext.setSelection(edittext.getText().toString().length());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (currentEditText != null && "pire".equals(currentEditText.getTag())) {
                try {
                    EditText edittext = currentEditText;
                    int start = edittext.getSelectionStart();
                    int end = edittext.getSelectionEnd();
                    if (start > end) {
                        int temp = end;
                        end = start;
                        start = temp;
                    }


                    //自定义键盘只能输入数字不能输入小数点
                    if (edittext.getInputType() == InputType.TYPE_CLASS_NUMBER) {
                        char codeChar = textToInsert.charAt(0);
                        if (codeChar < 48 || codeChar > 57) {
                            return;
                        }
                    }

                    String etstring = edittext.getText().toString();
                    String edittextstr = etstring.substring(0, start) + textToInsert + etstring.substring(end);
                    edittext.setText(edittextstr);
                    edittext.setSelection(edittext.getText().toString().length());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

    }


    private void onTouchDismiss(View v) {
        dismissQuotePopup();
    }

    private void dismissQuotePopup() {
        if (quotePopup != null && quotePopup.isShowing()) {
            quotePopup.dismiss();
        }
    }

    private void sendDelayedMessage(String tag) {

        Message msg = Message.obtain();
        msg.what = MSG_DELAYED_SHOW;
        msg.obj = tag;
        // Delivered 300 ms later to delayHandler, which passes it on to the base Handler.
        delayHandler.sendMessageDelayed(msg, 300);

    }

    public void lock() {
        this.locked = true;
    }

    public void unlock() {
        this.locked = false;
    }

    private void onStockSelected(String symbol, Stock stock) {

    }

    public View getCurrentInputView() {
        View currentFocusView = activity.getCurrentFocus();

        // useCurrentEditText is a Boolean that only the two-argument constructor sets; a null value
        // counts as false here.
        return Boolean.TRUE.equals(useCurrentEditText) ? currentEditText : currentFocusView;
    }

    private void onKeyboardShown() {

    }

    private void onKeyboardHidden() {

    }

    public void resetState() {
    }

    private void onPopupHidden() {
    }

    private void onPopupShown() {
    }

    private void onSearchStart() {

    }

    private void onSearchEnd() {

    }

    private void onModeSelected(int type) {
    }

    public void setPriceLabels(String[] labels) {
        priceLabels = labels;
    }


    /**
     * 获取虚拟键盘的高度
     *
     * @param context context
     * @return height
     */
    public static int getNavigationBarHeight(Context context) {
        // Only the existence of the config_showNavigationBar resource is checked, not its value,
        // so its presence yields the navigation_bar_height size in pixels and its absence yields
        // 0.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            result = context.getResources().getDimensionPixelSize(id);
        }
        return result;
    }

    /**
     * Initialized before any constructor body runs, then overwritten by updateScreenMetrics, where
     * -1 means the resource was not found.
     */
    private int statusBarHeight = 0;



    /**
     * 键盘按键监听
     */
    private View.OnClickListener keyClickListener = new View.OnClickListener() {
        // Meant only for Button views, since the label is read through a Button cast.
        public void onClick(View v) {
            if (inputKind != 0) {
                View focusCurrent = activity.getCurrentFocus();
                if (focusCurrent != null && focusCurrent instanceof EditText) {
                    EditText editText = (EditText) focusCurrent;
                    // The pattern needs an optional minus and a digit at the start: "12.5" and
                    // "-3" keep their text, while a price label, ".5" or "" is cleared before the
                    // key is inserted.
                    boolean isNum = editText.getText().toString().matches("-?[0-9]+.*[0-9]*");
                    for (int i = 15; i < 20; i++) {
                        // Resets the backgrounds of buttons 15 to 19, so numberButtons must be
                        // non-null and hold at least 20 slots here.
                        if (numberButtons[i] != null) {
                            numberButtons[i].setBackgroundResource(R.drawable.keyboard_but_b);
                        }
                    }
                    if (!isNum) {
                        editText.setText("");
                    }

                } else if (currentEditText != null && "pire".equals(currentEditText.getTag())) {
                    EditText editText = currentEditText;
                    boolean isNum = editText.getText().toString().matches("-?[0-9]+.*[0-9]*");
                    for (int i = 15; i < 20; i++) {
                        if (numberButtons[i] != null) {
                            numberButtons[i].setBackgroundResource(R.drawable.keyboard_but_b);
                        }
                    }
                    if (!isNum) {
                        editText.setText("");
                    }
                }
            }
            String text = ((Button) v).getText().toString();
            if (text != null) {
                insertText(text);
            }
        }
    };

    private View.OnClickListener spaceClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            insertText(" ");
        }
    };

    /**
     * 清空按键监听
     */
    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        // With useFixedFocus, defaultEditText is cleared instead of the focused view, and listView
        // must be non-null. The button's label is then inserted by insertText, which picks its own
        // target by focus and tag.
        public void onClick(View v) {
            View focusCurrent = activity.getCurrentFocus();
            if (useFixedFocus) {
                focusCurrent = defaultEditText;
            }
            if (focusCurrent != null && focusCurrent instanceof EditText) {
                EditText edittext = (EditText) focusCurrent;
                edittext.setText("");
            }

            if (useFixedFocus) {
                listView.setAdapter(null);
            }
            String text = ((Button) v).getText().toString();
            if (text != null) {
                insertText(text);
            }


        }
    };

    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (searchLayout != null) {
                searchLayout.setVisibility(View.GONE);
            }
            // resultLayout is not null-checked, unlike searchLayout, so it must be set before this
            // listener fires.
            resultLayout.setVisibility(View.VISIBLE);
            stockList = new ArrayList<Stock>();
            hideKeyboard();
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            // Runs 200 ms after the click. A view tagged "back" always hides the keyboard, and so
            // does any keyboard type other than CODE or NUMBER. An untagged view on a CODE
            // keyboard calls onSearchStart instead.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String tag = (v.getTag() != null && v.getTag() instanceof String) ? (String) v.getTag() : "";
                    if (tag.equals(TAG_BACK) || (keyboardType != TYPE_CODE && keyboardType != TYPE_NUMBER)) {
                        hideKeyboard();
                    } else {
                        onSearchStart();
                    }

                }
            }, 200);
        }
    };

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * 清除键长按事件
     */
    View.OnLongClickListener clearLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            // Same clearing as clearClickListener but without inserting the label. Returning true
            // consumes the long press, so no click follows.
            View focusCurrent = activity.getCurrentFocus();

            if (useFixedFocus) {
                focusCurrent = defaultEditText;
            }
            if (focusCurrent != null && focusCurrent instanceof EditText) {
                EditText edittext = (EditText) focusCurrent;
                edittext.setText("");
            }

            if (useFixedFocus) {
                listView.setAdapter(null);
            }

            return true;
        }
    };

    /**
     * 切换界面
     */
    View.OnClickListener switchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // NONE switches to PRICE (3), and every other type, PRICE included, switches to NONE
            // (0). For example, CODE becomes 0.
            int type = 0;
            if (keyboardType != TYPE_PRICE) {
                if (keyboardType == TYPE_NONE) {
                    type = TYPE_PRICE;
                }
            }
            setKeyboardType(type);
            refreshKeyboard();
            if (statusListener != null) {
                statusListener.onStatusChanged(true);
            }
        }
    };

    View.OnClickListener noopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };


    View.OnClickListener placeholderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };



    boolean enabled = true;
    /**
     * 是否使用固定焦点
     */
    public boolean useFixedFocus = true;
}
