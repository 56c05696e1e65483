/*
 * Shows a bottom-anchored popup keyboard that writes into a caller-supplied TextView, in one of
 * three layouts chosen by keyboardType: a grid of the user's saved stocks, or one of two numeric
 * price pads. In stock mode the constructor builds the layout first and then loadStocks collects
 * saved stocks and asks H5DataCenter for quotes. The quotes come back through dataHandler, which
 * updates the shared stocks list and then calls refreshStockGrid to rebuild the grid cells on the
 * UI thread. In the price modes, keyClickListener edits the input text by hand and steps the value
 * up or down by priceStep, using priceScale decimals. setInputView must be called before any key
 * or stock cell is tapped, because every key writes to inputView.
 */
package com.wellebex.business.hswidget.softkeyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.bthvi.uicalulatelibrary.UIUtils;
import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.business.R;
import com.wellebex.business.adapter.NineCaseAdapter;
import com.wellebex.business.hswidget.NineCaseGridView;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.common.utils.Tool;
import com.wellebex.winner.skin_module.SkinManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The popup rebuilds its whole content view whenever the keyboard type changes, so the view fields
 * hold the widgets of the layout built most recently.
 */
public class MyStockSoftkeyboard extends PopupWindow implements OnClickListener {

    /**
     * Used as the window animation unless the platform release string starts with "1.", in which
     * case the dialog animation is used instead.
     */
    private static final int inputMethodAnimStyle = android.R.style.Animation_InputMethod;

    /**
     * 窗口出现动画
     */
    public static final int dialogAnimStyle = android.R.style.Animation_Dialog;//弹窗出现

    /**
     * 键盘类型,默认九宫格
     */
    public static final int MODE_STOCK = 0;//九宫格键盘
    public static final int MODE_NEW_PRICE = 1;//现价键盘
    public static final int MODE_NUM_PRICE = 2;//数值键盘

    private static final byte[] syncLock = {1};

    /**
     * Used to inflate layouts, to run grid refreshes on the UI thread, and as the anchor window
     * for show; its toString is also checked when a stock cell is tapped.
     */
    private Activity activity;
    /**
     * 窗口显示类型
     */
    private int animationStyle = Build.VERSION.RELEASE.startsWith("1.") ? dialogAnimStyle
            : inputMethodAnimStyle;

    /**
     * Root of the layout built most recently; loadStocks looks up the empty-list notice in it and
     * refreshSkin re-skins it.
     */
    private View rootView;

    /**
     * 输入框
     */
    private TextView inputView;

    private ArrayList<ViewGroup> itemGroups;

    //新价键盘
    private TextView num0Text;// 数字0
    private TextView num1Text;// 数字1
    private TextView num2Text;// 数字2
    private TextView num3Text;// 数字3
    private TextView num4Text;// 数字4
    private TextView num5Text;// 数字5
    private TextView num6Text;// 数字6
    private TextView num7Text;// 数字7
    private TextView num8Text;// 数字8
    private TextView num9Text;// 数字9
    private TextView pointText;// .

    private TextView paiduiText;
    private TextView paiduiText2;
    private TextView paiduiText3;
    private TextView paiduiText4;
    private TextView chaoText;
    private TextView plusText;//+
    private TextView reduceText;//-
    private TextView topText;//标题栏
    private TextView negativePositiveText;//正负

    private ImageButton deleteButton;//删除

    //九宫格键盘
    private LinearLayout stockKeyboardLayout;
    private NineCaseGridView stockGridView;
    /**
     * Filled by loadStocks, updated in place by dataHandler when quotes arrive, and read by the
     * grid cells' click listeners by position.
     */
    private ArrayList<Stock> stocks;//九宫格自选股
    private int stockCount;//自选股数量
    private ViewGroup gridContainer;
    private TextView noContentText;
    /**
     * Stays null after each stock-mode build until the first refresh, which creates it and binds
     * it to the new grid view.
     */
    NineCaseAdapter adapter;

    private ImageView goneKeyboardButton;//隐藏键盘

    /**
     * Amount that the plus and minus keys add or subtract. While it is 0, those keys change
     * nothing on a non-empty input.
     */
    private float priceStep = 0;
    /**
     * 键盘触发方式，默认false
     */
    private boolean keyboardEnabled = false;

    private int keyboardType;

    /**
     * Selects the format for plus and minus results: 3 gives three decimals, 0 gives a whole
     * number, 1 gives one decimal, and any other value gives two.
     */
    private int priceScale = 0;//小数点位数

    /**
     * @param keyboardType 键盘类型
     */
    public MyStockSoftkeyboard(Activity activity, int keyboardType) {
        // The layout is inflated before loadStocks runs, because loadStocks writes to rootView and
        // stockGridView.
        this.activity = activity;
        this.keyboardType = keyboardType;
        initLayout();
        if (keyboardType == MODE_STOCK) {
            loadStocks();
        }
        this.setAnimationStyle(animationStyle);
    }

    /**
     * 设置键盘类型
     *
     * @param keyboardType
     */
    public void setKeyboardType(int keyboardType) {
        // Returns early when the type is unchanged, so a repeated call does not rebuild the layout
        // or reload stocks.
        if (this.keyboardType == keyboardType) {
            return;
        }
        this.keyboardType = keyboardType;
        // The window is closed before its content view is replaced; the caller has to call show
        // again to display the new layout.
        dismiss();
        initLayout();
        if (keyboardType == MODE_STOCK) {
            loadStocks();
        }
        this.setAnimationStyle(animationStyle);
    }

    /**
     * 加载自选股
     */
    public void loadStocks() {
        // A new list replaces the old one on every call, so any Stock objects that dataHandler
        // updated earlier are dropped.
        stocks = new ArrayList<Stock>();
        List<StockInfoNew> stockInfos = MyStockTool.getMyStocks();
        for (int i = 0; i < stockInfos.size(); i++) {
            String stockCode = stockInfos.get(i).getCode();
            // A stock is kept only if its code is non-empty and, when a code map exists, the map (keyed
            // in upper case) contains that code. A null map accepts every code.
            if (!Tool.isEmpty(stockCode) && (HsConfiguration.getInstance().getCodeMessageMap() == null
                    || HsConfiguration.getInstance().getCodeMessageMap().containsKey(stockCode.toUpperCase()))) {
                Stock stock = new Stock(stockInfos.get(i));
                stock.setCodeInfo(new com.wellebex.armo.quote.CodeInfo(stockInfos.get(i).getCode(), stockInfos.get(i).getCodeType()));
                stocks.add(stock);
            }
        }
        // When no saved stock passes the filter, the grid is hidden and the no-stock notice is
        // shown. The quote query below still runs with the empty list.
        if (stocks.size() == 0) {
            rootView.findViewById(R.id.no_stock_layout).setVisibility(View.VISIBLE);
            stockGridView.setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.no_stock_layout).setVisibility(View.GONE);
            stockGridView.setVisibility(View.VISIBLE);
        }

        // The quote result comes back asynchronously to dataHandler, which fills in names and
        // prices and then rebuilds the grid; until then the grid has no cells.
        H5DataCenter.getInstance().queryStockQuotes(stocks, dataHandler, "");

    }


    /**
     * 设置键盘触发方式
     *
     * @param keyboardEnable
     */
    public void setKeyboardEnabled(boolean keyboardEnable) {
        keyboardEnabled = keyboardEnable;
    }

    private void initLayout() {
        // UIUtils.getInstance is called with the current activity here, before getInstance() is
        // called with no argument at the end of this method for adaptView.
        UIUtils.getInstance((Context) HsActivityManager.getInstance().getCurrentActivity());
        if (keyboardType == MODE_STOCK) {
            // Stock mode inflates the outer keyboard and then adds a separately inflated grid
            // container into stock_keyboard_layout.
            rootView = LayoutInflater.from(activity).inflate(R.layout.mystock_keyboard, null);
            setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            setContentView(rootView);

            stockKeyboardLayout = (LinearLayout) rootView.findViewById(R.id.stock_keyboard_layout);
            noContentText = (TextView) rootView.findViewById(R.id.no_content);
            goneKeyboardButton = (ImageView) rootView.findViewById(R.id.gone_keyboard);//隐藏键盘

            // The system-keyboard switch is hidden, but it keeps a listener. After a 200 ms Timer
            // delay it asks InputMethodManager to show the system keyboard for inputView, then
            // dismisses this popup 200 ms later.
            rootView.findViewById(R.id.change_sys_keyboard).setVisibility(View.GONE);
            rootView.findViewById(R.id.change_sys_keyboard).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The TimerTask runs on the Timer's own thread, so dismiss is posted through
                    // uiHandler instead of being called directly.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            TextView speedInputEdit = null;
                            if(inputView!=null){
                                speedInputEdit = inputView;
                            }
                            if (speedInputEdit != null) {
                                InputMethodManager imm =
                                        (InputMethodManager) speedInputEdit.getContext().
                                                getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(speedInputEdit, 0);
                                // uiHandler belongs to the thread that built this object, so the
                                // dismiss runs there after the 200 ms delay.
                                uiHandler.postDelayed(new Runnable() {
                                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                                    @Override
                                    public void run() {
                                        dismiss();
                                    }
                                }, 200);
                            }
                        }
                    }, 200);
                }
            });


            goneKeyboardButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // initLayout runs before loadStocks in the constructor, so stocks is still null here
            // on the first build; an empty list keeps stockCount at 0 instead of failing.
            if (stocks == null) {//没有加载自选股
                stocks = new ArrayList<Stock>();
            }

            // This count is provisional; refreshStockGrid sets it again from stocks on every
            // refresh.
            stockCount = stocks.size();
            gridContainer = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_stock_keyboard, null);
            gridContainer.setFocusableInTouchMode(false);
            gridContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            stockGridView = (NineCaseGridView) gridContainer.findViewById(R.id.mysotock_keyboard_item);
            // Clearing the adapter makes the next refreshStockGrid create a new one for the grid
            // view that was just inflated, instead of updating the adapter bound to an older grid.
            adapter = null;
            // A new container is added on each stock-mode build. The popup's content is rootView,
            // which is itself freshly inflated each time.
            stockKeyboardLayout.addView(gridContainer);
        } else if (keyboardType == MODE_NUM_PRICE) {
            // Both price layouts wire all their keys to keyClickListener, which tells the keys
            // apart by view id. This numeric layout has no quick-text keys.
            rootView = LayoutInflater.from(activity).inflate(R.layout.num_price_keyboard, null);
            setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            setContentView(rootView);
            num0Text = (TextView) rootView.findViewById(R.id.num0);
            num1Text = (TextView) rootView.findViewById(R.id.num1);
            num2Text = (TextView) rootView.findViewById(R.id.num2);
            num3Text = (TextView) rootView.findViewById(R.id.num3);
            num4Text = (TextView) rootView.findViewById(R.id.num4);
            num5Text = (TextView) rootView.findViewById(R.id.num5);
            num6Text = (TextView) rootView.findViewById(R.id.num6);
            num7Text = (TextView) rootView.findViewById(R.id.num7);
            num8Text = (TextView) rootView.findViewById(R.id.num8);
            num9Text = (TextView) rootView.findViewById(R.id.num9);
            pointText = (TextView) rootView.findViewById(R.id.point);
            plusText = (TextView) rootView.findViewById(R.id.plus);
            reduceText = (TextView) rootView.findViewById(R.id.reduce);
            topText = (TextView) rootView.findViewById(R.id.keyboard_topText);
            negativePositiveText = (TextView) rootView.findViewById(R.id.negative_positive);
            deleteButton = (ImageButton) rootView.findViewById(R.id.delete);
            num0Text.setOnClickListener(keyClickListener);
            num1Text.setOnClickListener(keyClickListener);
            num2Text.setOnClickListener(keyClickListener);
            num3Text.setOnClickListener(keyClickListener);
            num4Text.setOnClickListener(keyClickListener);
            num5Text.setOnClickListener(keyClickListener);
            num6Text.setOnClickListener(keyClickListener);
            num7Text.setOnClickListener(keyClickListener);
            num8Text.setOnClickListener(keyClickListener);
            num9Text.setOnClickListener(keyClickListener);
            pointText.setOnClickListener(keyClickListener);
            negativePositiveText.setOnClickListener(keyClickListener);
            plusText.setOnClickListener(keyClickListener);
            reduceText.setOnClickListener(keyClickListener);
            deleteButton.setOnClickListener(keyClickListener);

            /************************************隐藏键盘*******************************/
            goneKeyboardButton = (ImageView) rootView.findViewById(R.id.gone_keyboard);//隐藏键盘
            goneKeyboardButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else if (keyboardType == MODE_NEW_PRICE) {
            // This price layout has the same keys as the numeric one, plus quick-text keys whose
            // label is copied straight into the input.
            rootView = LayoutInflater.from(activity).inflate(R.layout.new_price_keyboard, null);
            setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            setContentView(rootView);
            paiduiText = (TextView) rootView.findViewById(R.id.paidui_text);//输入文本
            paiduiText2 = (TextView) rootView.findViewById(R.id.paidui_text);//输入文本
            paiduiText3 = (TextView) rootView.findViewById(R.id.paidui_text);//输入文本
            paiduiText4 = (TextView) rootView.findViewById(R.id.paidui_text);//输入文本
            chaoText = (TextView) rootView.findViewById(R.id.chao_text);//输入文本
            num0Text = (TextView) rootView.findViewById(R.id.num0);
            num1Text = (TextView) rootView.findViewById(R.id.num1);
            num2Text = (TextView) rootView.findViewById(R.id.num2);
            num3Text = (TextView) rootView.findViewById(R.id.num3);
            num4Text = (TextView) rootView.findViewById(R.id.num4);
            num5Text = (TextView) rootView.findViewById(R.id.num5);
            num6Text = (TextView) rootView.findViewById(R.id.num6);
            num7Text = (TextView) rootView.findViewById(R.id.num7);
            num8Text = (TextView) rootView.findViewById(R.id.num8);
            num9Text = (TextView) rootView.findViewById(R.id.num9);
            pointText = (TextView) rootView.findViewById(R.id.point);
            plusText = (TextView) rootView.findViewById(R.id.plus);
            reduceText = (TextView) rootView.findViewById(R.id.reduce);
            topText = (TextView) rootView.findViewById(R.id.keyboard_topText);
            negativePositiveText = (TextView) rootView.findViewById(R.id.negative_positive);
            deleteButton = (ImageButton) rootView.findViewById(R.id.delete);
            num0Text.setOnClickListener(keyClickListener);
            num1Text.setOnClickListener(keyClickListener);
            num2Text.setOnClickListener(keyClickListener);
            num3Text.setOnClickListener(keyClickListener);
            num4Text.setOnClickListener(keyClickListener);
            num5Text.setOnClickListener(keyClickListener);
            num6Text.setOnClickListener(keyClickListener);
            num7Text.setOnClickListener(keyClickListener);
            num8Text.setOnClickListener(keyClickListener);
            num9Text.setOnClickListener(keyClickListener);
            pointText.setOnClickListener(keyClickListener);
            paiduiText.setOnClickListener(keyClickListener);
            paiduiText2.setOnClickListener(keyClickListener);
            paiduiText3.setOnClickListener(keyClickListener);
            paiduiText4.setOnClickListener(keyClickListener);
            chaoText.setOnClickListener(keyClickListener);
            negativePositiveText.setOnClickListener(keyClickListener);
            plusText.setOnClickListener(keyClickListener);
            reduceText.setOnClickListener(keyClickListener);
            deleteButton.setOnClickListener(keyClickListener);

            /************************************隐藏键盘*******************************/
            goneKeyboardButton = (ImageView) rootView.findViewById(R.id.gone_keyboard);//隐藏键盘
            goneKeyboardButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // The skin and screen adaptation run after the widgets are bound, whichever layout was
        // built.
        SkinManager.getInstance().applySkin(rootView);
        UIUtils.getInstance().adaptView(rootView);
    }

    /**
     * 设置顶部文本
     * @param top
     */
    public void setTopTextAndStep(String top, float step) {
        // topText is bound only when a price layout is built, so this call needs a price-mode
        // layout to exist first. The step is stored for the plus and minus keys.
        topText.setText(top);
        this.priceStep = step;
    }

    /**
     * 设置小数点位数
     *
     * @param priceScale
     */
    public void setPriceScale(int priceScale) {
        this.priceScale = priceScale;
    }


    /**
     * 刷新九宫格页面
     */
    private void refreshStockGrid() {
        // The quote handler may call this from a non-UI context, so the cell views are built and
        // the adapter is changed inside runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gridContainer == null) {//外部有可能没初始化到九宫格视图
                    return;
                }
                ArrayList<View> items = new ArrayList<View>();
                stockCount = stocks.size();
                for (int i = 0; i < stockCount; i++) {
                    LinearLayout itemView = createStockItem(i);
                    if (itemView != null) {
                        items.add(itemView);
                    }
                }
                // The cell list is padded with blank cells up to a multiple of three so that the
                // last row is complete. For example, 4 valid stocks give remain 1, which adds two
                // blanks for 6 cells, and 5 stocks add one blank.
                int remain = items.size() % 3;
                if (remain == 1) {
                    items.add(createPlaceholderItem());
                    items.add(createPlaceholderItem());
                } else if (remain == 2) {
                    items.add(createPlaceholderItem());
                }

             // The first refresh after a grid is built creates the adapter, and later refreshes swap
             // its list and notify it, keeping the same adapter on the grid view.
             if (adapter == null) {
                    adapter = new NineCaseAdapter(activity, items);
                    stockGridView.setAdapter(adapter);
                } else {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 补位item
     *
     * @return
     */
    private LinearLayout createPlaceholderItem() {
        // Inflates the same item layout as a real stock cell but with empty text and no click
        // listener, so a blank cell lines up with the stock cells and does nothing when tapped.
        LinearLayout item = (LinearLayout) activity.getLayoutInflater()
                .inflate(R.layout.layout_stock_keyboard_item, null);
        final TextView stockName = (TextView) item.findViewById(R.id.stock_name);
        ViewTreeObserver viewTreeObserver = stockName.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first callback, so the width is set only once
                // and later layout passes do not reset it.
                stockName.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams lp = stockName.getLayoutParams();//获取当前控件的布局对象
                // Each name cell gets one third of the screen width left after subtracting twice
                // UIUtils.getInstance().getWidth(26). Placeholders use the same width so that the columns line up.
                lp.width = (Tool.getScreenWidth() - UIUtils.getInstance().getWidth(26) * 2) / 3;
                stockName.setLayoutParams(lp);//设置宽度
            }
        });
        SkinManager.getInstance().applySkin(item);

        stockName.setText("");
        return item;
    }

    /**
     * 九宫格item布局设置
     *
     * @param position
     * @return
     */
    private LinearLayout createStockItem(int position) {
        // Returns null for a position outside the list, a null stock, or a name that is null,
        // empty or equal to "test". The caller skips nulls, so those stocks take no cell and are
        // left out of the padding count.
        if (position < stocks.size() && stocks.get(position) != null &&
                stocks.get(position).getStockName() != null &&
                !"".equals(stocks.get(position).getStockName()) &&
                !"test".equals(stocks.get(position).getStockName())) {
            LinearLayout item = (LinearLayout) activity.getLayoutInflater()
                    .inflate(R.layout.layout_stock_keyboard_item, null);
            final TextView stockName = (TextView) item.findViewById(R.id.stock_name);

            ViewTreeObserver viewTreeObserver = stockName.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    stockName.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.LayoutParams lp = stockName.getLayoutParams();//获取当前控件的布局对象
                    lp.width = (Tool.getScreenWidth() - UIUtils.getInstance().getWidth(26) * 2) / 3;
                    stockName.setLayoutParams(lp);//设置宽度
                }
            });
            SkinManager.getInstance().applySkin(item);

            String name = "";
            // Types for which Tool.isOption is true show the code. All others prefer
            // the name from getmCodeInfoNew and fall back to the Stock's own name when that is
            // null.
            if (!Tool.isOption(stocks.get(position).getStockTypeCode())) {

                if (stocks.get(position).getmCodeInfoNew() != null) {
                    name = stocks.get(position).getmCodeInfoNew().getStockName();

                    if (name == null) {
                        name = stocks.get(position).getStockName();
                    }
                } else {
                    name = stocks.get(position).getStockName();
                }

            } else {
                name = stocks.get(position).getCode();
            }

            stockName.setText(name);
            // The tag holds the stock's index, so the click listener below reads the Stock back
            // from stocks. That works only while stocks still has the same order it had when the
            // cells were built.
            stockName.setTag(position);
            stockName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView message = (TextView) v;

                    // A cell whose text is empty is ignored and the popup stays open.
                    if (!"".equals(message.getText().toString())) {

                        // The Stock object is first stored as the input view's tag. The else
                        // branch below replaces it, so it remains only on the
                        // AddMyStockYuJinActivity path.
                        inputView.setTag(stocks.get((Integer) stockName.getTag()));

                        // The branch depends on the activity's toString text: when it contains
                        // AddMyStockYuJinActivity, the input gets the text shown in the cell,
                        // which for option types is the code.
                        if (activity.toString().contains("AddMyStockYuJinActivity")) {
                            inputView.setText(message.getText().toString());

                        } else {
                            // Otherwise the tag becomes the upper-cased code and the text becomes
                            // the Stock's own name, even for option types where the cell shows the
                            // code.
                            inputView.setTag(stocks.get((Integer) stockName.getTag()).getCode().toUpperCase());
                            inputView.setText(stocks.get((Integer) stockName.getTag()).getStockName());
                        }

                        // Choosing a stock closes the keyboard at once.
                        dismiss();
                    }
                }

            });
            return item;
        } else {
            return null;
        }
    }

    /**
     * 显示窗口
     */
    public void show() {
        // Showing again while visible does nothing. The window is anchored to the bottom centre of
        // the activity's window.
        if (!isShowing()) {
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * 设置输入框
     *
     * @param v
     */
    public void setInputView(TextView v) {
        inputView = v;
    }

    /**
     * 刷新皮肤
     */
    public void refreshSkin() {
        SkinManager.getInstance().applySkin(rootView);
    }


    /**
     * Shared by every key in both price layouts. It rewrites the whole text of inputView on each
     * key press, and a parse failure anywhere inside is caught at the end and shown as a toast.
     */
    private OnClickListener keyClickListener = new OnClickListener() {
        @Override
        public void onClick(android.view.View v) {

            try {
                int id = v.getId();

                // These quick-text ids replace the input with the key's label. In this file only
                // paidui_text and chao_text are bound.
                if (id == R.id.paidui_text || id == R.id.chao_text ||
                        id == R.id.shijia_text || id == R.id.duishou_text || id == R.id.zuixin_text) {//快捷输入文本
                    TextView keyTextView = (TextView) v;
                    String keyText = keyTextView.getText().toString();
                    inputView.setText(keyText);

                } else if (id == R.id.num1 || id == R.id.num2 ||
                        id == R.id.num3 || id == R.id.num4
                        || id == R.id.num5 || id == R.id.num6
                        || id == R.id.num7 || id == R.id.num8 || id == R.id.num9) {
                    //数字1-9
                    TextView keyTextView = (TextView) v;
                    String keyText = keyTextView.getText().toString();
                    String value = inputView.getText().toString();
                    // An empty input or a lone "0" is replaced instead of appended to, so there
                    // are no leading zeros. For example, "0" then 5 gives "5", and "12" then 5
                    // gives "125".
                    if (Tool.isEmpty(value) || "0".equals(value)) {
                        inputView.setText(keyText);

                    } else {
                        inputView.setText(value + keyText);
                    }
                } else if (id == R.id.num0) {
                    //0
                    String value = inputView.getText().toString();
                    // An empty input or "0" both become "0", so repeated zeros do not pile up at
                    // the start.
                    if (Tool.isEmpty(value)) {
                        inputView.setText("0");
                    } else if ("0".equals(value)) {
                        inputView.setText("0");
                    } else {
                        inputView.setText(value + "0");
                    }
                } else if (id == R.id.point) {
                    //小数点
                    String value = inputView.getText().toString();
                    // An empty input becomes "0.", and a second point is refused, so the text
                    // holds at most one decimal point.
                    if (Tool.isEmpty(value)) {
                        inputView.setText("0.");
                    } else if (value.contains(".")) {
                        return;
                    } else {
                        inputView.setText(value + ".");
                    }
                } else if (id == R.id.negative_positive) {
                    //正负
                    String value = inputView.getText().toString();
                    // The sign key does nothing on empty input or a value that parses to zero. A
                    // positive value gets a leading "-", and a negative value has every "-"
                    // removed. For example, "3.5" becomes "-3.5" and back again.
                    if (Tool.isEmpty(value)) {
                        return;
                    } else {
                        float f;
                        if (value.lastIndexOf(".") == value.length()) {
                            f = Float.parseFloat(value.replace(".", ""));
                        } else {
                            f = Float.parseFloat(value);
                        }
                        if (f == 0) {
                            return;
                        } else if (f > 0) {
                            inputView.setText("-" + value);
                        } else {
                            inputView.setText(value.replace("-", ""));
                        }
                    }
                } else if (id == R.id.plus) {
                    //+
                    DecimalFormat format;
                    // The format is chosen from priceScale. For example, priceScale 2 with step
                    // 0.01 turns an empty input into "0.01".
                    if (priceScale == 3) {
                        format = new DecimalFormat("#0.000");
                    } else if (priceScale == 0) {
                        format = new DecimalFormat("#0");
                    } else if (priceScale == 1) {
                        format = new DecimalFormat("#0.0");
                    } else {
                        format = new DecimalFormat("#0.00");
                    }
                    String value = inputView.getText().toString();
                    // An empty input takes the step itself, formatted, as the first value.
                    if (Tool.isEmpty(value)) {
                        inputView.setText(format.format(priceStep));
                    } else {
                        // A zero step leaves a non-empty value unchanged, and this return also
                        // avoids dividing by zero below.
                        if (priceStep == 0) {
                            return;
                        }
                        float f;
                        if (value.lastIndexOf(".") == value.length()) {
                            f = Float.parseFloat(value.replace(".", ""));
                        } else {
                            f = Float.parseFloat(value);
                        }

                        // A value that parses to zero, such as "0" or "0.", jumps straight to one
                        // step.
                        if (f == 0) {
                            inputView.setText(format.format(priceStep));
                            return;
                        } else if (f > 0) {
                            // The value is divided by the step, that quotient is passed to
                            // Tool.formatDecimal with 0 as the first argument, and the result is
                            // parsed as an int and then raised by one step. For example, with step
                            // 0.01, if "1.23" gives 123, the new text is "1.24" at scale 2.
                            int multiple = Integer.parseInt(Tool.formatDecimal(0, "" + f / priceStep));
                            inputView.setText(format.format(priceStep * (multiple + 1)));
                        } else {
                            int multiple = Integer.parseInt(Tool.formatDecimal(0, "" + f / priceStep));
                            inputView.setText(format.format(priceStep * (multiple + 1)));
                        }

                    }
                } else if (id == R.id.reduce) {
                    //-
                    DecimalFormat format;
                    // The minus key uses the same format choice and parsing as plus but moves one
                    // step down.
                    if (priceScale == 3) {
                        format = new DecimalFormat("#0.000");
                    } else if (priceScale == 0) {
                        format = new DecimalFormat("#0");
                    } else if (priceScale == 1) {
                        format = new DecimalFormat("#0.0");
                    } else {
                        format = new DecimalFormat("#0.00");
                    }
                    String value = inputView.getText().toString();
                    // An empty or zero input becomes the negative step. For example, with step
                    // 0.01 at scale 2 it becomes "-0.01".
                    if (Tool.isEmpty(value)) {
                        inputView.setText("-" + format.format(priceStep));
                    } else {
                        if (priceStep == 0) {
                            return;
                        }
                        float f;
                        if (value.lastIndexOf(".") == value.length()) {
                            f = Float.parseFloat(value.replace(".", ""));
                        } else {
                            f = Float.parseFloat(value);
                        }

                        // A value that parses to zero moves to minus one step and does not go
                        // through the multiple calculation below.
                        if (f == 0) {
                            inputView.setText("-" + format.format(priceStep));
                            return;
                        } else if (f > 0) {
                            // Lowers the whole multiple by one. For example, with step 0.5, if
                            // "2.0" gives 4, the result is 3 × 0.5, shown as "1.50" at scale 2.
                            int multiple = Integer.parseInt(Tool.formatDecimal(0, "" + f / priceStep));
                            inputView.setText(format.format(priceStep * (multiple - 1)));
                        } else {
                            int multiple = Integer.parseInt(Tool.formatDecimal(0, "" + f / priceStep));
                            inputView.setText(format.format(priceStep * (multiple - 1)));
                        }

                    }
                } else if (id == R.id.delete) {
                    //删除
                    String value = inputView.getText().toString();
                    // Delete does nothing on empty input and otherwise removes the last character,
                    // so "12." becomes "12".
                    if (Tool.isEmpty(value)) {
                        return;
                    } else {
                        inputView.setText(value.substring(0, value.length() - 1));
                    }
                }
            } catch (NumberFormatException e) {
                // If Float.parseFloat or Integer.parseInt rejects the text, the input keeps its
                // current text and only this toast appears.
                Tool.showToast("格式错误！");
            }
        }
    };

    @Override
    public void dismiss() {

        super.dismiss();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Receives the quote results requested by loadStocks. For each quote it looks for matching
     * stocks and copies the quote fields into them, then rebuilds the grid.
     */
    @SuppressLint("HandlerLeak")
    private Handler dataHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // getData takes an empty list and returns the quotes. Only messages whose what equals
            // 3001 are handled; any other value skips both the update and the refresh.
            ArrayList<Realtime> resultList = new ArrayList<Realtime>();
            List<Realtime> quotes = ((DataCenterMessage) msg.obj).getData(resultList);

            // The grid is refreshed for every 3001 message, even when no quotes came back, so the
            // padded cell layout is rebuilt each time.
            if (msg.what == 3001) {
                if (quotes.size() > 0) {
                    for (int j = 0; j < quotes.size(); j++) {
                        for (int i = 0; i < stocks.size(); i++) {
                            Realtime quotesResp = quotes.get(j);
                            Stock stock =quotesResp.getStock();
                            Stock myStock = stocks.get(i);
                            // A quote updates a saved stock only when all of these hold: the stock
                            // has a code info object, the codes match ignoring case, the quote's
                            // type code contains the stock's type code, and
                            // Tool.isOtherForeignMarket is false for that type. Every quote is
                            // compared with every stock.
                            if (myStock.getmCodeInfoNew() != null && myStock.getmCodeInfoNew().getCode().equalsIgnoreCase(stock.getCode())
                                    && (stock.getStockTypeCode().contains(myStock.getmCodeInfoNew().getStockTypeCode())) && !Tool.isOtherForeignMarket(myStock.getmCodeInfoNew().getStockTypeCode())) {

                                String name = stock.getStockName();
                                // An empty quote name falls back to the code, so the cell never
                                // turns blank after an update. createStockItem would drop a cell
                                // whose name is empty.
                                if (TextUtils.isEmpty(name)) {
                                    name = stock.getCode();
                                }
                                myStock.setStockName(name);
                                myStock.getmCodeInfoNew().setStockName(name);

                                // The prices are cast to float for storage, and the percentage is
                                // set to null.
                                myStock.setNewPrice((float) quotesResp.getNewPrice());
                                myStock.setPrevClosePrice((float) quotesResp.getPrevClosePrice());
                                myStock.setPrevSettlementPrice((float) quotesResp.getPrevSettlementPrice());
                                myStock.setAnyPersent(null);

                                // Open interest is copied only when its string form passes
                                // Tool.isNumber. For futures types it is copied again below as a
                                // float, without that check.
                                if (Tool.isNumber("" + quotesResp.getChiCang())) {
                                    myStock.setChiCang(quotesResp.getChiCang());
                                }
                                myStock.setRiZeng("" + quotesResp.getRiZeng());
                                myStock.setAmount(quotesResp.getTotalVolume() + "");
                                myStock.setZuoChiCangLiang((int) quotesResp.getZuoChiCangLiang());
                                if (Tool.isFuturesType(myStock.getmCodeInfoNew().getStockTypeCode())) {//如果是期货的话，显示持仓量
                                    myStock.setChiCang((float) quotesResp.getChiCang());
                                }
                            }
                        }

                    }
                }
                // Runs after all quotes have been applied, so the grid is rebuilt once per message
                // and not once per quote.
                refreshStockGrid();
            }

        }

        ;
    };
    /**
     * Created on the thread that builds the keyboard. The system-keyboard switch uses it to post
     * the dismiss back from the Timer thread.
     */
    Handler uiHandler = new Handler();
}
