package com.wellebex.quote.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bthvi.uicalulatelibrary.UIUtils;
import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.hswidget.AutofitTextView;
import com.wellebex.business.hswidget.popwindow.GuidPopwindow;
import com.wellebex.business.inter.StockDetialDrawLineTradeListener;
import com.wellebex.business.utils.DrawLineTradeUtils;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.business.utils.RiskUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.inter.HsCommonCallBack;
import com.wellebex.common.inter.HsMsgManager;
import com.wellebex.common.json.JSONArray;
import com.wellebex.common.model.CodeMessage;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.OtherForienStock;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Session;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.AlertTools;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.autopush.AutoPushListener;
import com.wellebex.common.utils.autopush.AutoPushUtil;
import com.wellebex.gmubase.utils.StatusBarUitl;
import com.wellebex.quote.R;
import com.wellebex.quote.adapter.StockDetailAdapter;
import com.wellebex.quote.base.StockDetailQuoteBaseView;
import com.wellebex.quote.dialog.FastBuySellKeyBoardView;
import com.wellebex.quote.dialog.FutureWarningWindow;
import com.wellebex.quote.dialog.HuaXianBottomLayout;
import com.wellebex.quote.dialog.MyBottomDialog;
import com.wellebex.quote.kline.StockKlineView;
import com.wellebex.quote.model.DetailQuoteModel;
import com.wellebex.quote.trade.QuoteTradeView;
import com.wellebex.quote.trend.StockFenshiView;
import com.wellebex.quote.utils.QuoteTools;
import com.wellebex.quote.view.detail.F10View;
import com.wellebex.quote.view.detail.HorizontalBottomView;
import com.wellebex.quote.view.detail.PanKouMingxi;
import com.wellebex.widget.ViewPager.LazyViewPager;
import com.wellebex.widget.dialog.HsAlertDialog;
import com.wellebex.winner.skin_module.SkinManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MyStockDetail53Activity extends AbstractStockActivity implements View.OnClickListener, AutoPushListener {

    public String price;
    /**
     * Set at the end of onDestroy; the polling thread started by changeStockDetailBaseView checks
     * it on every pass and leaves its loop once it is true.
     */
    boolean destroyed;
    public FastBuySellKeyBoardView mFastBuySellKeyBoardView;
    /**
     * Prefix for the cloud quote REST calls, read from param config key cloud_quote_unify_add in
     * onWellebexInitPage; requestQuoteReal appends v1/real to it. It is empty until that method
     * runs.
     */
    private String cloudUrl = "";
    /**
     * Page models handed to StockDetailAdapter; initModel fills it so that pager positions 1 to 5
     * are F10, order book, minute chart, K-line and order entry.
     */
    private List<DetailQuoteModel> detailModels = new ArrayList<>();
    /**
     * 自选和底部tab
     */
    private LinearLayout bootomMenuBar;
    private ImageButton transferButton;
    protected Button addMyStockBtn;
    protected Button addToGroupBtn;
    protected Button yunQueryBtn;
    protected Button bankBtn;
    private ImageButton refreshButton;
    /**
     * Rotation played on refreshButton; it is loaded on the first refresh click and reused on
     * later clicks.
     */
    RotateAnimation refreshAnimation;

    protected Button setttingPopBtn, tradeSetting;
    protected Button zhiyingzhishun_button, qiquanxingquan_button, fangqixingquan_button, cancelxingquan_button;
    protected Button yun_trade_button;

    protected Button yuJingBtn;
    protected Button yuJingQueryBtn;

    private LazyViewPager viewPager;
    private StockDetailAdapter adapter;
    /**
     * Last page index reported by pageListener; initPopuptWindow builds the trade menu instead of
     * the quote menu when it equals 5.
     */
    public int currentPosition = 0;
    /**
     * Bottom tabs in the order initBottom adds them (F10, order book, minute, K-line, trade), so
     * index i matches pager position i + 1; pageListener clicks tabs by these indices.
     */
    private List<RadioButton> radioButtons = new ArrayList<RadioButton>();

    // 分时, 盘口，k线, 资讯
    private RadioButton newsRadio, pankouRadio, klineRadio, fenshiRadio, tradeRadio;
    private CheckBox fastBuyCheck, drawBuyCheck, ktimeCheck, moreBtnCheck;  //浮动条选中按钮
    private LinearLayout fastBuyLayout, drawBuyLayout, ktimeButtonLayout, refreshButtonLayout, transferButtonLayout, moreBtnLayout;  //浮动条按钮布局
    /**
     * The tab picked last. Each tab handler unticks it before taking its place, and the K-line
     * click handler tests its isSelected flag to spot a repeat click on K-line.
     */
    private RadioButton selectedRadio;
    private MyBottomDialog bottomDialog;
    private LinearLayout bottomBar;

    private TextView navTitle;
    private ImageView backImg;
    private String currentTitle;
    private LinearLayout bottomtime;
    HorizontalBottomView timeBar;
    /**
     * Hold query of the current trade session, fetched in paintHold and onResume and passed to the
     * quick keyboard and the refresh-hold event handling.
     */
    private TradeQuery holdQuery;
    /**
     * Read and cleared by button_jump; while false, from_activity_id is put on the login intent.
     */
    private boolean hasFromActivity;
    /**
     * Warning window, built on the first yuJing call and toggled on later calls.
     */
    private FutureWarningWindow warningWindow;
    /**
     * Position summary chosen at the end of paintHold from the long and short rows found: 锁仓平 when
     * both sides hold lots, 平空 for short only, 平多 for long only, else 无持仓. The draw-line layout
     * receives it through setInputPrice.
     */
    private String holdState = "";
    /**
     * Last quote taken from a push or a handler reply; fast() hands it to the quick keyboard when
     * opening it.
     */
    private Realtime realtime;
    /**
     * Available long and short quantities as text, copied from the enable_amount column in
     * paintHold; they stay "0" until a matching row is found and are given to the draw-line
     * layout.
     */
    private String longAmount = "0";
    private String shortAmount = "0";
    private HuaXianBottomLayout huaXianLayout;
    /**
     * Draw-line trade direction pair, updated by onDirectionChanged and reset to 1, 1 whenever the
     * previous/next animation finishes.
     */
    private int drawLineFirst = 1, drawLineSecond = 1;
    /**
     * Parsed enable_amount of the last matching long or short row in paintHold's second loop; kept
     * between calls, so a row that fails to parse leaves the earlier value in place.
     */
    private int buyAmount, sellAmount;
    /**
     * Set when draw-line trading needed a login and button_jump(9) was taken.
     */
    public boolean isHuaXian = false;

    /**
     * entrust_bs text of the last hold row that matched the contract in paintHold's second loop.
     */
    private String entrustBs = "0";
    /**
     * Index into klineCycles of the period shown; transformKline advances it and the period checks
     * reset it to 0.
     */
    private int klineIndex = 0;
    /**
     * Period index handed to the K-line view while it is still loading data; -1 until
     * transformKline sets it.
     */
    private int nextKlineIndex = -1;
    /**
     * Period labels from runtime config; initKlineDate appends "+" as the final entry.
     */
    private ArrayList<String> klineCycles = null;
    /**
     * Whether the contract was in the watch list when the more popup was last built; addMyStock
     * flips it and passes it to syncMyStock.
     */
    private boolean inMyStock = false;
    /**
     * Background thread from changeStockDetailBaseView that waits for the pager to create a page.
     */
    Thread waitThread;
    /**
     * Option contract kept before switching to its underlying, so the transfer button can switch
     * back to it.
     */
    private Stock previousStock;

    /**
     * Receives quote replies from H5DataCenter. A message with what 3001 and a DataCenterMessage
     * is unpacked into a Realtime: if its code is the shown contract, mStock and the current page
     * are updated and requestStockCode looks up an option's underlying; if it is the underlying,
     * BDstock gets the name, price and code info instead. Every such message ends in paintHold so
     * position profit follows the new price.
     */
    public Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null && msg.what == 3001) {
                Realtime realtime = ((DataCenterMessage) msg.obj).getData(new Realtime());
                // Matched on the contract code alone; a reply for any other code falls through to
                // the underlying check.
                if (mStock.getmCodeInfoNew().getCode().equals(realtime.getStock().getCode())) {
                    mStock.setStockName(realtime.getStock().getStockName());
                    mStock.getmCodeInfoNew().setStockName(realtime.getStock().getStockName());
                    mStock.setNewPrice((float) realtime.getNewPrice());
                    mStock.setPrevClosePrice((float) realtime.getPrevClosePrice());
                    mStock.setPrevSettlementPrice((float) realtime.getPrevSettlementPrice());
                    mStock.setNewPrice((float) realtime.getNewPrice());
                    mStock.setChiCang(realtime.getChiCang());
                    mStock.setRiZeng(realtime.getRiZeng() + "");
                    mStock.setAmount(realtime.getTotalVolume() + "");
                    mStock.setUnderlying(realtime.getUnderlying());
                    mStock.setExercisePirce(realtime.getExercisePrice() + "");
                    mStock.setContractCode(realtime.getContractCode());
                    mStock.setCallOrPut(realtime.getCallOrPut());
                    mStock.setExpireDate(realtime.getExpireDate());
                    mStock.setM_futureSetmentPrice(realtime.getFutureSettlementPrice());
                    mStock.setM_Zhangdie(realtime.getPriceChange());
                    mStock.setZhangdieFu(realtime.getPriceChangePercent());
                    // Copies the previous close onto the nested stock so the page sees the same
                    // figure as mStock.
                    realtime.getStock().setPrevClosePrice((float) realtime.getPrevClosePrice());
                    if (null != currentQuoteBaseView) {
                        currentQuoteBaseView.updateDetail(mStock, realtime);
                    }
                    // Runs after each main-contract reply; for non-options requestStockCode
                    // returns at once, for options it rebuilds BDstock from mStock's underlying
                    // and asks for its quote.
                    requestStockCode();
                    // The reply becomes the activity's latest quote only after the page has been
                    // updated with it.
                    MyStockDetail53Activity.this.realtime = realtime;
                } else if (BDstock != null && BDstock.getCode().equals(realtime.getCode())) {
                    // 期权标的行情
                    BDstock.setStockName(realtime.getStockName());
                    // Tool.getMarketTypeText must give a value that fits in a short, or parseShort
                    // throws.
                    StockInfoNew sin = new StockInfoNew(realtime.getCode(),
                            Short.parseShort(Tool.getMarketTypeText(realtime.getStockTypeCode())));
                    // The type code comes from the nested stock, while the market short comes from
                    // the outer realtime's type code.
                    sin.setStockTypeCode(realtime.getStock().getStockTypeCode());
                    BDstock.setNewPrice(realtime.getNewPrice());
                    BDstock.setmCodeInfoNew(sin);
                    // Push is unregistered and registered again after BDstock gains code info,
                    // since getCodeInfos now returns the underlying as well as the contract.
                    AutoPushUtil.unregisterListener(MyStockDetail53Activity.this);
                    AutoPushUtil.registerListener(MyStockDetail53Activity.this);
                    if (adapter != null) {
                        adapter.setUnderlyingStock(BDstock);
                    }
                }
                // Runs for either branch, and also when the code matches neither contract.
                paintHold();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onSetContentView(Context context, ViewGroup mainView) {
        // Inflates the shared stock layout into the main layout; the title bar is added separately
        // in createTitleView.
        View.inflate(this, R.layout.abstract_stock_layout, getMainLayout());
    }

    @Override
    protected void onWellebexInitPage() {
        super.onWellebexInitPage();

        // The contract comes in as a Serializable extra under stock_key; the rest of the page
        // reads it without null checks.
        mStock = (Stock) this.getIntent().getSerializableExtra("stock_key");

        setStockView(mStock);
        viewPager = (LazyViewPager) this.findViewById(R.id.mviewpager);

        //设置底部栏布局
        LinearLayout bottomBarLayout = (LinearLayout) this.findViewById(R.id.bootom_bar_layout);
        // Day and night skins use different bottom bar layouts; any skin name other than night
        // gets the day one.
        if (SkinManager.getInstance().getCurrentSkinName().equals("night")) {
            bottomBar = (LinearLayout) getLayoutInflater().inflate(R.layout.bottom_bar_night, bottomBarLayout);
        } else {
            bottomBar = (LinearLayout) getLayoutInflater().inflate(R.layout.bottom_bar_day, bottomBarLayout);
        }

        // UIUtils is set up with this context before adaptView scales the bottom bar.
        UIUtils.getInstance((Context) this);
        UIUtils.getInstance().adaptView(bottomBar);

        // 获取云行情地址前缀
        cloudUrl = HsConfiguration.getInstance().getParamConfig().getConfig("cloud_quote_unify_add");
        SkinManager.getInstance().register(this);

        // Drops push registrations left by other screens; onResume registers this activity again.
        AutoPushUtil.clearAllRegistrations();
        //init eventbus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // With is_show_stock_detail_guide on, two guide views are skinned and shown in a
        // GuidPopwindow, the left/right swipe guide first and the up/down guide second.
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_show_stock_detail_guide")){
            View movePic = LayoutInflater.from(this).inflate(R.layout.guide_up_dow_change, null);
            View stepPic = LayoutInflater.from(this).inflate(R.layout.guide_right_left_change, null);
            SkinManager.getInstance().applySkin(movePic);
            SkinManager.getInstance().applySkin(stepPic);
            View[] guideLayouts = new View[]{stepPic, movePic};
            GuidPopwindow guidPopwindow = new GuidPopwindow(guideLayouts, this, 1);
            guidPopwindow.showCurrent();
        }

    }

    @Override
    protected void onInitPage() {
        super.onInitPage();
        // initModel has to run before initBottom and the tick below, because ticking fenshiRadio
        // fires bottomTabListener, which moves the pager and asks the adapter built by initModel
        // for the minute page.
        initModel();
        initBottom();

        // setChecked(true) runs the minute-chart branch of bottomTabListener, so the screen opens
        // on the minute chart with its title tools set.
        fenshiRadio.requestFocus();
        fenshiRadio.setChecked(true);
    }

    /**
     * Finds the title-bar widgets and routes their clicks to onClick. Called from createTitleView
     * right after the title layout is inflated, so the lookups below find the title's views.
     */
    public void initView() {
        backImg = (ImageView) this.findViewById(R.id.back_img);
        fastBuyCheck = (CheckBox) this.findViewById(R.id.fast_buy);
        ktimeCheck = (CheckBox) this.findViewById(R.id.Ktime_button);
        fastBuyLayout = (LinearLayout) this.findViewById(R.id.fast_buy_layout);
        drawBuyCheck = (CheckBox) this.findViewById(R.id.draw_buy);
        drawBuyLayout = (LinearLayout) this.findViewById(R.id.draw_buy_layout);
        // The draw-line tool and its wrapper are shown only when drawline_url is configured.
        if (!Tool.isEmpty(HsConfiguration.getInstance().getParamConfig().getConfig("drawline_url"))) {
            drawBuyLayout.setVisibility(View.VISIBLE);
            drawBuyCheck.setVisibility(View.VISIBLE);
        } else {
            drawBuyLayout.setVisibility(View.GONE);
            drawBuyCheck.setVisibility(View.GONE);
        }
        ktimeButtonLayout = (LinearLayout) this.findViewById(R.id.Ktime_button_layout);
        String themeStyle = HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style");
        // app_theme_style "1" picks the day back icon; any other value the default one.
        if (themeStyle.equals("1")) {
            backImg.setImageResource(R.drawable.gtja_icon_back_day);
        } else {
            backImg.setImageResource(R.drawable.home_title_btn_back);
        }

        // Ticking or unticking the draw-line box also switches the minute chart's draw-line mode,
        // separately from the onClick handling of the same box; resetOtherBtn and hideDrawBuy
        // reach this through setChecked.
        drawBuyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (null != adapter) {
                    StockFenshiView stockFenshiView = adapter.getFenshiView();
                    if (stockFenshiView != null) {
                        stockFenshiView.setHx(isChecked);
                    }
                }
            }
        });

        refreshButton = (ImageButton) this.findViewById(R.id.refresh_button);
        refreshButtonLayout = (LinearLayout) this.findViewById(R.id.refresh_button_layout);

        moreBtnLayout = (LinearLayout) this.findViewById(R.id.more_btn_layout);
        moreBtnCheck = (CheckBox) this.findViewById(R.id.more_btn);
        navTitle = (TextView) this.findViewById(R.id.nav_title);


        stockName = (TextView) this.findViewById(R.id.stock_name_title);

        // The autofit title may shrink down to 8dp for long names.
        if (stockName instanceof AutofitTextView) {
            ((AutofitTextView) stockName).setMinTextSize(Tool.dpToPx(8));
        }

        // 期权与标的切换按钮
        transferButton = (ImageButton) this.findViewById(R.id.transfer_button);
        transferButtonLayout = (LinearLayout) this.findViewById(R.id.transfer_button_layout);
        // Both the icon and its wrapper trigger the option/underlying switch in onClick.
        transferButton.setOnClickListener(this);
        transferButtonLayout.setOnClickListener(this);

        backImg.setOnClickListener(this);
        moreBtnCheck.setOnClickListener(this);
        ktimeCheck.setOnClickListener(this);
        drawBuyCheck.setOnClickListener(this);
        fastBuyCheck.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        fastBuyLayout.setOnClickListener(this);
        ktimeButtonLayout.setOnClickListener(this);
        drawBuyLayout.setOnClickListener(this);
        refreshButtonLayout.setOnClickListener(this);
        moreBtnLayout.setOnClickListener(this);

    }

    /**
     * Builds five models with ids 1 to 5, then adds wrap-around copies. After add(0, last) the
     * list is [order, F10, order book, minute, daily, order]; the second insert puts the order
     * model at index 5 again, giving seven entries. Positions 1 to 5 hold F10, order book, minute,
     * daily and order, matching the indices passed to setCurrentItem and
     * changeStockDetailBaseView.
     */
    public void initModel() {
        DetailQuoteModel quoteModel_fir = new DetailQuoteModel();
        quoteModel_fir.id = 1;
        quoteModel_fir.title = "F10";
        detailModels.add(quoteModel_fir);

        DetailQuoteModel quoteModel_sec = new DetailQuoteModel();
        quoteModel_sec.id = 2;
        quoteModel_sec.title = "盘口明细";
        detailModels.add(quoteModel_sec);

        DetailQuoteModel quoteModel_thir = new DetailQuoteModel();
        quoteModel_thir.id = 3;
        quoteModel_thir.title = "分时";
        detailModels.add(quoteModel_thir);

        DetailQuoteModel quoteModel_fou = new DetailQuoteModel();
        quoteModel_fou.id = 4;
        quoteModel_fou.title = "日线";
        detailModels.add(quoteModel_fou);

        DetailQuoteModel quoteModel_fif = new DetailQuoteModel();
        quoteModel_fif.id = 5;
        quoteModel_fif.title = "下单";
        detailModels.add(quoteModel_fif);

        DetailQuoteModel quote_last = detailModels.get(detailModels.size() - 1);
        detailModels.add(0, quote_last);
        DetailQuoteModel quote_first = detailModels.get(0);
        detailModels.add(detailModels.size() - 1, quote_first);

        adapter = new StockDetailAdapter(MyStockDetail53Activity.this, detailModels);
        adapter.setStock(mStock);
        // The pager listener is set only when the pager was found; pageListener turns swipes into
        // bottom-tab clicks.
        if (null != viewPager) {
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(pageListener);
        }
    }

    /**
     * 自动推送后的处理
     */
    @Override
    public void receiveAuto(Realtime realtime) {

        // Push handler for the codes from getCodeInfos. Pushes without code info are dropped. For
        // an option, a push for its underlying goes only to the order book page. For the shown
        // contract, the push's type must contain mStock's type and the market must not be an other
        // foreign market, whose figures come from requestQuoteReal; then the page is updated
        // before mStock, an open quick keyboard is refreshed and holdings are repainted.
        Stock stock = realtime.getStock();

        if (null == stock || null == stock.getmCodeInfoNew()) {
            return;
        }

        if (Tool.isOption(mStock.getStockTypeCode())) {
            if (BDstock != null && BDstock.getmCodeInfoNew() != null && BDstock.getmCodeInfoNew() != null) {
                if (realtime.getStock().getmCodeInfoNew().getCode().equals(BDstock.getmCodeInfoNew().getCode()) && null != currentQuoteBaseView && currentQuoteBaseView instanceof PanKouMingxi) {
                    ((PanKouMingxi) currentQuoteBaseView).setReceiveAutoBDSTOCK(realtime.getStock());
                }
            }
        }

        if (mStock.getmCodeInfoNew().getCode().equals(stock.getCode())) {
            // A push whose type code is empty, or lacks mStock's type code, is taken as a
            // same-code contract from another market and dropped.
            if (TextUtils.isEmpty(stock.getStockTypeCode()) || !stock.getStockTypeCode().contains(mStock.getmCodeInfoNew().getStockTypeCode())) {
                return;
            }
            if (Tool.isOtherForeignMarket(mStock.getmCodeInfoNew().getStockTypeCode())) {
                return;
            }
            if (null != currentQuoteBaseView) {
                currentQuoteBaseView.setAutoData(realtime);
            }
            mStock.setNewPrice((float) realtime.getNewPrice());
            mStock.setPrevClosePrice((float) realtime.getPrevClosePrice());
            mStock.setPrevSettlementPrice((float) realtime.getPrevSettlementPrice());
            mStock.setNewPrice((float) realtime.getNewPrice());
            mStock.setChiCang(realtime.getChiCang());
            mStock.setRiZeng(realtime.getRiZeng() + "");
            mStock.setAmount(realtime.getTotalVolume() + "");
            mStock.setUnderlying(realtime.getUnderlying());
            mStock.setExercisePirce(realtime.getExercisePrice() + "");
            mStock.setContractCode(realtime.getContractCode());
            mStock.setCallOrPut(realtime.getCallOrPut());
            mStock.setM_futureSetmentPrice(realtime.getFutureSettlementPrice());
            mStock.setM_Zhangdie(realtime.getPriceChange());
            mStock.setZhangdieFu(realtime.getPriceChangePercent());

            this.realtime = realtime;
            // Only an open keyboard is refreshed; fast() gives it the latest quote when it opens.
            if (mFastBuySellKeyBoardView != null && mFastBuySellKeyBoardView.isShowing()) {
                mFastBuySellKeyBoardView.setRealtimeAndStock(this.realtime, mStock);
            }
            paintHold();

            return;
        }
    }

    /**
     * 刷新当前合约行情
     */
    private void refreshTabKeys(){
        // Other foreign markets are fetched over REST by requestQuoteReal; the rest go through
        // H5DataCenter, whose reply reaches mhandler.
        if (Tool.isOtherForeignMarket(mStock.getmCodeInfoNew().getStockTypeCode())){
            requestQuoteReal(mStock.getCode());
        }else {
            H5DataCenter.getInstance().queryStockQuote(mStock, mhandler, null);
        }

    }

    @Override
    protected void createTitleView() {
        // The title layout is inserted at index 0 so it sits above the content; initView comes
        // after the inflate because it looks up the title's widgets.
        preCreateTitleView();
        View title = getLayoutInflater().inflate(R.layout.quote_detail_title_layout, null);
        getMainLayout().addView(title, 0);
        setImmersive(title);
        initView();
    }

    protected void resetStatusBar(){
        // The day skin passes true to setStatusTextColor, any other skin false.
        if (SkinManager.getInstance().getCurrentSkinName().equals("day")){
            StatusBarUitl.setStatusTextColor(true, this);
        }else {
            StatusBarUitl.setStatusTextColor(false, this);
        }
    }

    /**
     * 快买处理
     */
    public void fast() {
        // Opens or closes the quick buy/sell keyboard. Checks run in this order, each unticking
        // the box after a toast: continuous contracts that are not options, foreign futures and
        // other foreign markets, missing code info, then codes containing TAS.
        if (Tool.isContinuousContract(mStock.getCodeInfo()) && !Tool.isOption(mStock.getStockTypeCode())) {
            Tool.showToast("连续合约不允许下单委托");
            fastBuyCheck.setChecked(false);
            return;
        }
        if (Tool.isForeignFuture(mStock.getmCodeInfoNew().stockTypeCode) || Tool.isOtherForeignMarket(mStock.getmCodeInfoNew().stockTypeCode)) {
            Tool.showToast("暂不支持该功能");
            fastBuyCheck.setChecked(false);
            return;
        }
        if (mStock == null || mStock.getCodeInfo() == null) {
            Tool.showToast("合约信息异常");
            fastBuyCheck.setChecked(false);
            return;
        }

        if (mStock.getmCodeInfoNew().getCode().contains("TAS")){
            Tool.showToast("暂不支持该功能");
            fastBuyCheck.setChecked(false);
            return;
        }

        // An open draw-line layout is closed first and its box unticked; when the minute page
        // exists the layout is dropped and gesture page switching is turned back on.
        if (null != huaXianLayout) {
            huaXianLayout.keyBoard.dismissPopups();
            huaXianLayout.dismiss();
            drawBuyCheck.setChecked(false);
            if (adapter.getFenshiView() != null) {
                huaXianLayout = null;
                registerGestureChangeActivity();
            }
        }

        // Restores the tab bar in case the K-line period bar had replaced it.
        bootomMenuBar.setVisibility(View.VISIBLE);
        bottomtime.setVisibility(View.GONE);

        // Logged in: both branches reuse one keyboard, give it the latest quote, the upper-case
        // contract code and the hold query, then toggle it.
        if (HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {

            // With support_risk_test "1" and a trade type other than "3" the keyboard is toggled
            // without touching the box; in the other case showState 0 unticks the box and 1 ticks
            // it so it matches the keyboard.
            if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("support_risk_test")) && !HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getTradeTypeCode().equals("3")) {
                if (mFastBuySellKeyBoardView == null) {
                    mFastBuySellKeyBoardView = new FastBuySellKeyBoardView(this);
                }
                mFastBuySellKeyBoardView.setRealtimeAndStock(realtime, mStock);
                mFastBuySellKeyBoardView.loadContract(mStock.getCode().toUpperCase());
                mFastBuySellKeyBoardView.setTradeQuery(holdQuery);
                mFastBuySellKeyBoardView.toggle();
            } else {
                if (mFastBuySellKeyBoardView == null) {
                    mFastBuySellKeyBoardView = new FastBuySellKeyBoardView(this);
                }
                mFastBuySellKeyBoardView.setRealtimeAndStock(realtime, mStock);
                mFastBuySellKeyBoardView.loadContract(mStock.getCode().toUpperCase());
                mFastBuySellKeyBoardView.setTradeQuery(holdQuery);
                mFastBuySellKeyBoardView.toggle();
                if (mFastBuySellKeyBoardView.showState == 0) {
                    fastBuyCheck.setChecked(false);
                }
                if (mFastBuySellKeyBoardView.showState == 1) {
                    fastBuyCheck.setChecked(true);
                }
            }
        } else {
            // Logged out: isOffline is raised and button_jump(0) leads to login with
            // quote_title_fast, which runPendingClick later replays as a click on the quick box.
            HsConfiguration.getInstance().isOffline = true;
            button_jump(0);
        }
    }

    @Override
    protected void getBDRealtiem(){
        // Asks for the underlying's quote; the reply arrives at mhandler's BDstock branch.
        H5DataCenter.getInstance().queryStockQuote(BDstock, mhandler, null);
    }

    public void requestStockCode() {
        // Options only. Builds a fresh BDstock from mStock's underlying code, converting the code
        // and copying the exercise price when Tool.needsUnderlyingConvert says so, keeps the
        // option in lastOptionStock and passes the code to requestQuoteToken. Called after each
        // quote reply for the shown contract, so BDstock is rebuilt on every reply.
        if (!Tool.isOption(mStock.getStockTypeCode())) {
            return;
        }
        String code = mStock.getUnderlying();
        lastOptionStock = mStock;
        BDstock = new Stock();
        if (Tool.needsUnderlyingConvert(mStock.getStockTypeCode())) {
            code = Tool.convertUnderlyingCode(code);
            BDstock.setExercisePirce(mStock.getExercisePirce());
        }
        BDstock.setCodeAndType(code, "");
        requestQuoteToken(code);
    }

    /**
     * 绘制持仓
     */
    public void paintHold() {
        // Needs a session and its hold query, keyed by fund account plus account type; without
        // either, nothing is drawn and holdState keeps its previous value.
        Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
        if (session == null) {
            return;
        }
        holdQuery = session.getHoldQuery(session.getFundAccount() + session.getAccountType());
        if (holdQuery == null) {
            return;
        }
        if (mStock == null || mStock.getCodeInfo() == null) {

            return;
        }
        // Rows are matched on the contract code after Tool.normalizeContractCode, ignoring case.
        String code = mStock.getCodeInfo().getCode();
        // First pass: for each speculative row (hedge_type empty or "0") of this contract, work
        // out the average price, quantity and profit per side. The locals start at 0 or empty, so
        // a side with no row is drawn at price 0 with an empty quantity and profit "0".
        int amount = 0;
        float holdPrice = 0;
        int multiple = 1;
        float longHoldPrice = 0;
        float shortHoldPrice = 0;
        String longHoldYingkui = "0";
        String shortHoldYingkui = "0";
        String shortAmount = "";
        String longAmount = "";
        for (int i = 0; i < holdQuery.getRowCount(); i++) {
            holdQuery.setIndex(i);
            //当前合约和持仓合约相同
            String opCode = holdQuery.getInfoByParam("contract_code");
            String hedge_type = holdQuery.getInfoByParam("hedge_type");
            if (!(Tool.normalizeContractCode(opCode).equalsIgnoreCase(code))) {
                continue;
            }
            if (!(Tool.isEmpty(hedge_type) || "0".equals(hedge_type))) {
                continue;
            }

            try {

                // The multiplier starts at 1 and keeps the last value found, so a later row
                // without a code message reuses the previous multiplier.
                CodeMessage codeMessage = Tool.getCodeMessage(holdQuery.getInfoByParam("contract_code"));
                if (codeMessage != null) {
                    multiple = codeMessage.getContractMultiplier();
                }
                String holdPriceStr = holdQuery.getInfoByParam("av_position_price");
                if (!Tool.isEmpty(holdPriceStr)) {
                    holdPrice = Tool.parseFloat(holdPriceStr, 0);
                } else {
                    holdPrice = 0;
                }
                // Sides are told apart by prefix here (买入 buy, 卖出 sell); the second pass below
                // needs an exact match.
                String entrust_bs = holdQuery.getInfoByParam("entrust_bs");
                if (entrust_bs.startsWith("买入")) {
                    //平均持仓价格
                    longHoldPrice = Float.parseFloat(holdQuery.getInfoByParam("av_position_price"));
                    longAmount = holdQuery.getInfoByParam("enable_amount");
                    this.longAmount = longAmount;
                    // Quantities pass through Double so "3.0" becomes 3; an empty value becomes 0.
                    amount = Double.valueOf(Tool.isEmpty(longAmount) ? "0" : longAmount).intValue();

                    //计算盈亏
                    if (mStock.getM_futureSetmentPrice() == 0) {

                        if (mStock.getNewPrice() == 0) {
                            continue;
                        }
                        longHoldYingkui = String.format("%.0f", (mStock.getNewPrice() - holdPrice) * amount * multiple);

                    } else {

                        longHoldYingkui = String.format("%.0f", (mStock.getM_futureSetmentPrice() - holdPrice) * amount * multiple);
                    }
                } else if (entrust_bs.startsWith("卖出")) {
                    //平均持仓价格
                    shortHoldPrice = Float.parseFloat(holdQuery.getInfoByParam("av_position_price"));
                    shortAmount = holdQuery.getInfoByParam("enable_amount");
                    this.shortAmount = shortAmount;
                    amount = Double.valueOf(Tool.isEmpty(shortAmount) ? "0" : shortAmount).intValue();

                    //计算盈亏
                    if (mStock.getM_futureSetmentPrice() == 0) {

                        if (mStock.getNewPrice() == 0) {
                            continue;
                        }
                        shortHoldYingkui = String.format("%.0f", (holdPrice - mStock.getNewPrice()) * amount * multiple);
                    } else {
                        shortHoldYingkui = String.format("%.0f", (holdPrice - mStock.getM_futureSetmentPrice()) * amount * multiple);
                    }
                }

            } catch (NumberFormatException e) {
                HsLog.debug(e.getMessage());
            }
        }
        // Both sides are drawn one after the other on the minute or K-line page, long then short,
        // with a redraw after each; other pages get nothing.
        if (currentQuoteBaseView instanceof StockFenshiView) {
            StockFenshiView childView = (StockFenshiView) currentQuoteBaseView;
            childView.showHoldInfo(longHoldPrice, "多" + longAmount + "手", longHoldYingkui + "元");
            childView.getFenShiView().redraw();
            childView.showHoldInfo(shortHoldPrice, "空" + shortAmount + "手", shortHoldYingkui + "元");
            childView.getFenShiView().redraw();
        } else if (currentQuoteBaseView instanceof StockKlineView) {
            StockKlineView childView = (StockKlineView) currentQuoteBaseView;
            childView.showCrosshairInfo(longHoldPrice, "多" + longAmount + "手", longHoldYingkui + "元");
            childView.getKlineView().redraw();
            childView.showCrosshairInfo(shortHoldPrice, "空" + shortAmount + "手", shortHoldYingkui + "元");
            childView.getKlineView().redraw();
        }

        String temp_shortAmount = "";
        String temp_longAmount = "";

        // Second pass sets the flags that choose holdState. Only hedge_type "1" rows are skipped
        // here. A row counts when enable_amount parses to a positive integer, and a later row for
        // the same side overwrites the earlier flag.
        boolean buyFlag = false;
        boolean sellFlag = false;
        for (int i = 0; i < holdQuery.getRowCount(); i++) {
            holdQuery.setIndex(i);
            //当前合约和持仓合约相同
            String hedge_type = holdQuery.getInfoByParam("hedge_type");
            if ("1".equals(hedge_type)) {
                continue;
            }

            String opCode = holdQuery.getInfoByParam("contract_code");

            if (Tool.normalizeContractCode(opCode).equalsIgnoreCase(code)) {
                entrustBs = holdQuery.getInfoByParam("entrust_bs");
                if ("买入".equals(entrustBs)) {
                    buyFlag = false;
                    try {
                        temp_longAmount = holdQuery.getInfoByParam("enable_amount");
                        buyAmount = Integer.parseInt(temp_longAmount);
                        buyFlag = true;
                    } catch (Exception e) {
                    }
                    if (buyAmount <= 0) {
                        buyFlag = false;
                    }
                } else if ("卖出".equals(entrustBs)) {
                    sellFlag = false;
                    try {
                        temp_shortAmount = holdQuery.getInfoByParam("enable_amount");
                        sellAmount = Integer.parseInt(temp_shortAmount);
                        sellFlag = true;
                    } catch (Exception e) {
                    }
                    if (sellAmount <= 0) {
                        sellFlag = false;
                    }
                }
            }
        }
        // E.g. 2 long lots and 1 short lot give 锁仓平; only 3 short lots give 平空; no positive
        // quantity gives 无持仓.
        if (sellFlag && buyFlag) {
            holdState = "锁仓平";
        } else if (sellFlag) {
            holdState = "平空";
        } else if (buyFlag) {
            holdState = "平多";
        } else {
            holdState = "无持仓";
        }
    }

    /**
     * Fetches one snapshot for an other-foreign-market contract from cloudUrl + v1/real with the
     * stored quote_access_token (empty when none is saved). The product code is code.type; after
     * URL encoding any '+' in the result is rewritten as %2B, and the raw type is also sent as
     * finance_mic.
     */
    public void requestQuoteReal(String procode) {
        String urlmore = cloudUrl + "v1/real";
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(HsConfiguration.getInstance().getContext());
        String token = sp.getString("quote_access_token", "");
        Map<String, String> params = new HashMap<>(5);
        params.put("access_token", token);
        String prodCode = procode + "." + mStock.getmCodeInfoNew().getStockTypeCode();
        params.put("en_prod_code", URLEncoder.encode(prodCode).replaceAll("\\+", "%2B"));
        params.put("prod_code", URLEncoder.encode(prodCode).replaceAll("\\+", "%2B"));
        Map<String, String > otherParamster = new HashMap<>();
        otherParamster.put("finance_mic", mStock.getmCodeInfoNew().getStockTypeCode());
        OkHttpUtils.get(urlmore, params, otherParamster
                , new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                HsLog.error(call.toString() + "--");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A failed status is logged with its body and the response closed; the page keeps
                // its old figures.
                if (!response.isSuccessful()) {
                    HsLog.error("失败了" + response.message() + "--" + response.body().string());
                    response.close();
                    return;
                }
                try {
                    String str = response.body().string();
                    HsLog.error(str);
                    JSONObject object = new JSONObject(str);
                    // Reply layout read here: data holds snapshot, which holds a fields array of
                    // names and an entry keyed by code.type holding the values.
                    String dataJson = object.getString("data");
                    String snapshotJson = new com.wellebex.common.json.JSONObject(dataJson).optString("snapshot");

                    com.wellebex.common.json.JSONObject snapshot = new com.wellebex.common.json.JSONObject(snapshotJson);
                    String snapcontent = snapshot.optString(mStock.getCode() + "." + mStock.getStockTypeCode());
                    JSONArray fields = snapshot.optJSONArray("fields");


                    // The entry's text is stripped of brackets and split on commas:
                    // "[12.5,12.3,null]" becomes ["12.5","12.3","null"]. Each field below is read
                    // from this array at the position Tool.indexOfField returns for its name.
                    String[] message = snapcontent.replace("[", "").replace("]", "").split(",");

                    Realtime realtime = new Realtime();
                    Stock tempStock = new Stock();

                    tempStock.setCodeAndType(mStock.getCode(), mStock.getmCodeInfoNew().getStockTypeCode());
                    tempStock.setStockName(mStock.getStockName());
                    realtime.setStock(tempStock);

                    // The foreign-market detail object is created on first use so the open price
                    // below has somewhere to go.
                    if (mStock.getOtherForienStock() == null) {
                        mStock.setOtherForienStock(new OtherForienStock());
                    }
                    //last_px  最新价
                    if (Tool.indexOfField(fields,"last_px") == -999){
                        realtime.setNewPrice(0.0);
                    }else {
                        realtime.setNewPrice(Double.parseDouble(message[Tool.indexOfField(fields,"last_px")]));
                        // Last price, previous close and open are also written to mStock; the
                        // other fields go only into the Realtime.
                        mStock.setNewPrice(Double.parseDouble(message[Tool.indexOfField(fields,"last_px")]));
                    }
                    //close_px  收盘价
                    if (Tool.indexOfField(fields,"close_px") == -999){
                        realtime.setClosePrice(0.0);
                    }else {
                        realtime.setClosePrice(Double.parseDouble(message[Tool.indexOfField(fields,"close_px")]));
                    }
                    //high_px  最高价
                    if (Tool.indexOfField(fields,"high_px") == -999){
                        realtime.setHighPrice(0.0);
                    }else {
                        realtime.setHighPrice(Double.parseDouble(message[Tool.indexOfField(fields,"high_px")]));
                    }
                    //low_px  最低价
                    if (Tool.indexOfField(fields,"low_px") == -999){
                        realtime.setLowPrice(0.0);
                    }else {
                        realtime.setLowPrice(Double.parseDouble(message[Tool.indexOfField(fields,"low_px")]));
                    }
                    //open_px  开盘价
                    if (Tool.indexOfField(fields,"open_px") == -999){
                        realtime.setOpenPrice(0.0);
                    }else {
                        realtime.setOpenPrice(Double.parseDouble(message[Tool.indexOfField(fields,"open_px")]));
                        mStock.getOtherForienStock().setOpen_price(Float.parseFloat(message[Tool.indexOfField(fields,"open_px")]));
                    }
                    //day_add_amount  日增
                    if (Tool.indexOfField(fields,"day_add_amount") == -999){
                        realtime.setRiZeng(0L);
                    }else {
                        // day_add_amount and business_amount may hold the text "null", read as 0;
                        // business_amount also turns any other parse failure into 0.
                        String daytemp = message[Tool.indexOfField(fields,"day_add_amount")];
                        if (daytemp.equals("null")){
                            realtime.setRiZeng(0L);
                        }else {
                            realtime.setRiZeng(Long.parseLong(daytemp));
                        }
                    }


                    //business_amount  成交量
                    if (Tool.indexOfField(fields,"business_amount") == -999){
                        realtime.setTotalVolume(0L);
                    }else {
                        String bTemp = message[Tool.indexOfField(fields,"business_amount")];
                        if (bTemp.equals("null")){
                            realtime.setTotalVolume(0L);
                        }else {
                            try {
                                realtime.setTotalVolume(Long.parseLong(bTemp));
                            }catch (NumberFormatException e){
                                realtime.setTotalVolume(0L);
                            }
                        }
                    }
                    //preclose_px  	昨收盘
                    if (Tool.indexOfField(fields,"preclose_px") == -999){
                        realtime.setPrevClosePrice(0.0);
                    }else {
                        realtime.setPrevClosePrice(Double.parseDouble(message[Tool.indexOfField(fields,"preclose_px")]));
                        mStock.setPrevClosePrice(Double.parseDouble(message[Tool.indexOfField(fields,"preclose_px")]));
                    }
                    //avg_px  均价
                    if (Tool.indexOfField(fields,"avg_px") == -999){
                        realtime.setAveragePrice(0.0);
                    }else {
                        realtime.setAveragePrice(Double.parseDouble(message[Tool.indexOfField(fields,"avg_px")]));
                    }
                    //prev_settlement  	昨结算
                    if (Tool.indexOfField(fields,"prev_settlement") == -999){
                        realtime.setPrevSettlementPrice(0.0);
                    }else {
                        realtime.setPrevSettlementPrice(Double.parseDouble(message[Tool.indexOfField(fields,"prev_settlement")]));
                    }
                    //settlement  结算价
                    if (Tool.indexOfField(fields,"settlement") == -999){
                        realtime.setSettlementPrice(0.0);
                    }else {
                        realtime.setSettlementPrice(Double.parseDouble(message[Tool.indexOfField(fields,"settlement")]));
                    }
                    //down_px  跌停价
                    if (Tool.indexOfField(fields,"down_px") == -999){
                        realtime.setDownLimitPrice(0.0);
                    }else {
                        realtime.setDownLimitPrice(Double.parseDouble(message[Tool.indexOfField(fields,"down_px")]));
                    }
                    //up_px  涨停
                    if (Tool.indexOfField(fields,"up_px") == -999){
                        realtime.setUpLimitPrice(0.0);
                    }else {
                        realtime.setUpLimitPrice(Double.parseDouble(message[Tool.indexOfField(fields,"up_px")]));
                    }
                    //bid_price_i 买价
                    ArrayList<Realtime.PriceVolumeItem> bids = new ArrayList<>();
                    Realtime.PriceVolumeItem bidItem = new Realtime.PriceVolumeItem();
                    if (Tool.indexOfField(fields,"bid_price_i") == -999){
                        bidItem.price = 0.0;
                    }else {
                        bidItem.price = Double.parseDouble(message[Tool.indexOfField(fields,"bid_price_i")]);
                    }
                    //bid_amnt_i  买量
                    if (Tool.indexOfField(fields,"bid_amnt_i") == -999){
                        bidItem.volume = 0L;
                    }else {
                        bidItem.volume = Long.parseLong(message[Tool.indexOfField(fields,"bid_amnt_i")]);
                    }
                    bids.add(bidItem);
                    realtime.setBuyItems(bids);
                    //bid_price_o  卖价
                    ArrayList<Realtime.PriceVolumeItem> asks = new ArrayList<>();
                    Realtime.PriceVolumeItem askItem = new Realtime.PriceVolumeItem();
                    if (Tool.indexOfField(fields,"bid_price_o") == -999){
                        askItem.price = 0.0;
                    }else {
                        askItem.price = Double.parseDouble(message[Tool.indexOfField(fields,"bid_price_o")]);
                    }
                    //bid_amnt_o  卖量
                    if (Tool.indexOfField(fields,"bid_amnt_o") == -999){
                        askItem.volume = 0L;
                    }else {
                        askItem.volume = Long.parseLong(message[Tool.indexOfField(fields,"bid_amnt_o")]);
                    }
                    asks.add(askItem);
                    realtime.setSellItems(asks);

                    // The reply comes on the network thread; the tab is updated on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != currentQuoteBaseView) {
                                currentQuoteBaseView.updateDetail(mStock,
                                        realtime);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                response.close();
            }
        });


    }

    @Override
    public CopyOnWriteArrayList<StockInfoNew> getCodeInfos() {
        // Code list for push registration: the shown contract, plus the underlying once BDstock
        // has code info. The handler and switchStock re-register push after changing either.
        CopyOnWriteArrayList<StockInfoNew> mCodes = new CopyOnWriteArrayList<StockInfoNew>();
        mCodes.add(mStock.getmCodeInfoNew());
        if (BDstock != null && BDstock.getmCodeInfoNew() != null) {
            mCodes.add(BDstock.getmCodeInfoNew());
        }
        return mCodes;
    }

    /**
     * 底部滚动条初始化
     */
    public void initBottom() {
        // Wires the bottom tabs. F10, order book, minute and trade share bottomTabListener; K-line
        // uses its own click handler instead, so a second click on it can change the period. Tabs
        // missing from the layout are skipped and left out of radioButtons.
        bootomMenuBar = (LinearLayout) findViewById(R.id.bottom_menuu_bar);
        bottomtime = (LinearLayout) findViewById(R.id.bottomtime);
        // 资讯
        newsRadio = (RadioButton) this.findViewById(R.id.bottom_news);
        newsRadio = (RadioButton) this.findViewById(R.id.bottom_news);
        if (null != newsRadio) {
            newsRadio.setOnCheckedChangeListener(bottomTabListener);
            radioButtons.add(newsRadio);
        }
        // 盘口明细
        pankouRadio = (RadioButton) this
                .findViewById(R.id.bottom_pankou);
        if (null != pankouRadio) {
            pankouRadio.setOnCheckedChangeListener(bottomTabListener);
            radioButtons.add(pankouRadio);
        }
        // 分时
        fenshiRadio = (RadioButton) this
                .findViewById(R.id.bottom_fenshi);
        if (null != fenshiRadio) {
            fenshiRadio.setOnCheckedChangeListener(bottomTabListener);
            radioButtons.add(fenshiRadio);
        }
        // K线
        klineRadio = (RadioButton) this.findViewById(R.id.bottom_Kline);
        if (null != klineRadio) {
            // Leaving K-line clears the chart crosshair.
            klineRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked && adapter != null && adapter.getKlineView() != null) {
                        adapter.getKlineView().exitShiZi();
                    }
                }
            });
            klineRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgentUtils.onEvent(MyStockDetail53Activity.this, "quote_K_line");
                    // selectedRadio.isSelected() is true only when K-line was already the picked
                    // tab, since the other tabs clear that flag; then, with is_need_k_line_switch
                    // on, transformKline steps to the next period. A first click sets the title to
                    // daily, which chageNavTitle below replaces with the stored period.
                    if (selectedRadio.isSelected()) {
                        if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_need_k_line_switch"))
                            transformKline();
                    } else {
                        currentTitle = "日线";
                    }
                    // Page 4 is K-line; the title tools become fast buy, more and period, and the
                    // stored default_kline_date sets the title.
                    viewPager.setCurrentItem(4);
                    setTitleBtnGone(drawBuyLayout, refreshButtonLayout, transferButtonLayout);
                    setTitleBtnVisible(fastBuyLayout, moreBtnLayout, ktimeButtonLayout);
                    transBtn();
                    changeStockDetailBaseView(StockKlineView.class, 4);
                    String cur_kCycle = HsConfiguration.getInstance().getRuntimeConfig().getConfig("default_kline_date");
                    paintHold();
                    chageNavTitle(cur_kCycle);
                    hideDrawBuy();
                    if (selectedRadio != null) {
                        selectedRadio.setChecked(false);
                    }
                    selectedRadio = klineRadio;
                    selectedRadio.setChecked(true);
                    selectedRadio.setSelected(true);
                }
            });
            radioButtons.add(klineRadio);
        }
        // 下单
        tradeRadio = (RadioButton) this.findViewById(R.id.bottom_trade);
        if (null != tradeRadio) {
            tradeRadio.setOnCheckedChangeListener(bottomTabListener);
            radioButtons.add(tradeRadio);
        }
    }

    public void transformKline() {
        // Steps to the next configured period, skipping the trailing "+". The title is mapped to
        // its label, found in the list, then incremented with wrap. E.g. list [1分钟, 5分钟, 1日, +]
        // and title 日线: 日线 → 1日 at index 2, ++ gives 3, which equals size − 1, so it wraps to 0
        // (1分钟).
        initKlineDate();
        if (klineCycles == null) {
            return;
        }
        if (klineCycles.size() <= 0) {
            return;
        }
        // The search covers every entry but "+"; a title not in the list leaves klineIndex at its
        // old value before the increment.
        for (int i = 0; i < klineCycles.size() - 1; i++) {
            if (klineCycles.get(i).equals(navTitleStrReplaceToKLineCycle(currentTitle))) {
                klineIndex = i;
                break;
            }
        }
        klineIndex++;
        if (klineIndex >= klineCycles.size() - 1) {
            klineIndex = 0;
        }
        StockKlineView stockKlineView = adapter.getKlineView();
        if (stockKlineView == null) {
            return;
        }
        // A view ready for a request switches period at once; a view still loading keeps the index
        // for later through setNextKlineIndex.
        if (stockKlineView.getIsReqKlineData()) {
            stockKlineView.setIsReqKlineData(false);
            stockKlineView.setPeriodByLabel(klineCycles.get(klineIndex));
        } else {
            nextKlineIndex = klineIndex;
            if (nextKlineIndex == klineCycles.size() - 1) {
                nextKlineIndex = 0;
            }
            stockKlineView.setNextKlineIndex(nextKlineIndex);
        }
        // The chosen period is saved as its short code, e.g. 1分钟 as 1m; day and longer labels such
        // as 1日 are saved unchanged.
        String cur_k = kLineCycleRevertToRealKLineCycle(klineCycles.get(klineIndex));
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("default_kline_date", cur_k);

    }

    public void initKlineDate() {
        // The list from getKlineDateList is used directly and "+" is appended as its last entry.
        klineCycles = new ArrayList<>();
        klineCycles = HsConfiguration.getInstance().getRuntimeConfig().getKlineDateList();
        klineCycles.add("+");
    }

    /**
     * Maps a title such as 周线 to its period label 1周; minute and hour titles are the same text as
     * their labels and pass through unchanged.
     */
    public String navTitleStrReplaceToKLineCycle(String navTitle) {
        switch (navTitle) {
            case "日线":
                navTitle = "1日";
                break;
            case "周线":
                navTitle = "1周";
                break;
            case "月线":
                navTitle = "1月";
                break;
            case "年线":
                navTitle = "1年";
                break;
            case "季线":
                navTitle = "1季";
                break;
            default:
                break;
        }
        return navTitle;
    }

    /**
     * Turns a minute or hour label into its short code (30分钟 → 30m); day, week, month, quarter and
     * year labels, and "+", come back unchanged.
     */
    public String kLineCycleRevertToRealKLineCycle(String kCycle) {

        switch (kCycle) {
            case "1分钟":
                kCycle = "1m";
                break;
            case "1小时":
                kCycle = "1h";
                break;
            case "2小时":
                kCycle = "2h";
                break;
            case "3小时":
                kCycle = "3h";
                break;
            case "4小时":
                kCycle = "4h";
                break;
            case "10分钟":
                kCycle = "10m";
                break;
            case "15分钟":
                kCycle = "15m";
                break;
            case "30分钟":
                kCycle = "30m";
                break;
            case "3分钟":
                kCycle = "3m";
                break;
            case "5分钟":
                kCycle = "5m";
                break;
            default:
                break;
        }
        return kCycle;

    }

    /**
     * Inverse of kLineCycleRevertToRealKLineCycle: 30m → 30分钟; day-and-longer values such as 1日
     * are labels already and pass through.
     */
    public String kLineCycleRevertToKLineCycleStr(String kCycle) {

        switch (kCycle) {
            case "1m":
                kCycle = "1分钟";
                break;
            case "1h":
                kCycle = "1小时";
                break;
            case "2h":
                kCycle = "2小时";
                break;
            case "3h":
                kCycle = "3小时";
                break;
            case "4h":
                kCycle = "4小时";
                break;
            case "10m":
                kCycle = "10分钟";
                break;
            case "15m":
                kCycle = "15分钟";
                break;
            case "30m":
                kCycle = "30分钟";
                break;
            case "3m":
                kCycle = "3分钟";
                break;
            case "5m":
                kCycle = "5分钟";
                break;
            default:
                break;
        }
        return kCycle;

    }

    /**
     * Unticks the draw-line box and hides its popup; the layout object itself is kept for reuse.
     */
    public void hideDrawBuy() {
        drawBuyCheck.setChecked(false);
        if (null != huaXianLayout) {
            huaXianLayout.hidePopup();
        }
    }

    /**
     * The option/underlying switch is shown only with is_need_optional on, for option stocks that
     * are not continuous contracts; with the flag off its visibility is left as it is.
     */
    public void transBtn() {
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_need_optional")) {
            if (QuoteTools.isOptionStock(mStock) && !Tool.isContinuousContract(mStock.getCodeInfo())) {
                transferButtonLayout.setVisibility(View.VISIBLE);
            } else {
                transferButtonLayout.setVisibility(View.GONE);
            }
        }
    }

    //判断是否支持F10
    public boolean isSupportF10() {
        // F10 is withheld for continuous contracts, foreign futures, other foreign markets and
        // arbitrage contracts; bottomTabListener picks its toast from the same checks.
        if (Tool.isContinuousContract(mStock.getCodeInfo())) {
            return false;
        }

        if (Tool.isForeignFuture(mStock.getmCodeInfoNew().stockTypeCode) || Tool.isOtherForeignMarket(mStock.getmCodeInfoNew().stockTypeCode)) {
            if (Tool.isGoldExchange(mStock.getmCodeInfoNew().stockTypeCode)) {
                return false;
            }
            return false;
        }
        return !Tool.isArbitrage(mStock.getmCodeInfoNew().stockTypeCode);
    }

    /**
     * 判断是否支持交易
     *
     * @return
     */
    public boolean isSupportTrade() {
        // Order entry is withheld for continuous contracts, foreign futures and other foreign
        // markets; the trade tab and pageListener consult it.
        if (Tool.isContinuousContract(mStock.getCodeInfo())) {
            return false;
        }
        if (Tool.isForeignFuture(mStock.getmCodeInfoNew().stockTypeCode) || Tool.isOtherForeignMarket(mStock.getmCodeInfoNew().stockTypeCode)) {
            if (Tool.isGoldExchange(mStock.getmCodeInfoNew().stockTypeCode)) {
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * 切StockDetailbaseView
     */
    public void changeStockDetailBaseView(final Class cls, int index) {
        // Makes the page at index current and refreshes it by type: minute reloads settings;
        // K-line first checks the stored default_kline_date against the period list, resetting to
        // the first entry when it is missing; order book refreshes tabs; order entry refreshes
        // data. The quote is then requested.
        if (adapter.getViewAt(index) != null) {
            currentQuoteBaseView = (StockDetailQuoteBaseView) adapter.getViewAt(index);
            if (currentQuoteBaseView instanceof StockFenshiView) {
                ((StockFenshiView) currentQuoteBaseView).refreshSettings();
            }

            if (currentQuoteBaseView instanceof StockKlineView) {

                klineCycles = HsConfiguration.getInstance().getRuntimeConfig().getKlineDateList();
                // An empty period list returns here, before refreshConfig and the quote request.
                if (klineCycles == null || klineCycles.isEmpty()) {
                    return;
                }
                String local_kcycle = HsConfiguration.getInstance().getRuntimeConfig().getConfig("default_kline_date");
                // E.g. stored 15m becomes 15分钟; if 15分钟 is not in the list, the first entry's
                // label is saved back as a short code.
                local_kcycle = kLineCycleRevertToKLineCycleStr(local_kcycle);
                if (!Tool.isEmpty(local_kcycle)) {
                    if (!klineCycles.contains(local_kcycle)) {
                        klineIndex = 0;
                        String cur_k = kLineCycleRevertToRealKLineCycle(klineCycles.get(klineIndex));
                        HsConfiguration.getInstance().getRuntimeConfig().setConfig("default_kline_date", cur_k);
                    }
                }
                ((StockKlineView) currentQuoteBaseView).refreshConfig();
            } else if (currentQuoteBaseView instanceof PanKouMingxi) {
                ((PanKouMingxi) currentQuoteBaseView).refreshTab();
            } else if (currentQuoteBaseView instanceof QuoteTradeView) {
                ((QuoteTradeView) currentQuoteBaseView).refreshData();
            }
            refreshTabKeys();
            return;
        }
        // 页面尚未创建，等待适配器创建出目标页面后再刷新
        waitThread = new Thread() {
            public void run() {
                while (!destroyed
                        && (currentQuoteBaseView == null || !currentQuoteBaseView
                        .getClass().toString().equals(cls.toString()))) {
                    if (adapter == null) {
                        return;
                    }
                    currentQuoteBaseView = (StockDetailQuoteBaseView) (adapter.getCurrentView());
                }

                refreshTabKeys();
            }
        };
        waitThread.start();
    }

    public void ktimeSwitch() {
        //是否弹出bottom
        if (HsConfiguration.getInstance().getRuntimeConfig().getBoolean("kline_time_set_show")) {
            // With kline_time_set_show on, a HorizontalBottomView of periods replaces the tab bar
            // and reports picks to klineTimeListener; otherwise a MyBottomDialog opens, bound to
            // the current page.
            timeBar = new HorizontalBottomView(getBaseContext(), navTitle.getText().toString(), klineTimeListener, mStock);
            timeBar.setStock(mStock);
            bottomtime.removeAllViews();
            bottomtime.addView(timeBar);
            bootomMenuBar.setVisibility(View.GONE);
            bottomtime.setVisibility(View.VISIBLE);
        } else {
            bottomDialog = new MyBottomDialog(this, navTitle, kTimeButton);

            bottomDialog.updateStock(mStock);
            bottomDialog.bindKlineView(currentQuoteBaseView);
            bottomDialog.show();
            // When the dialog closes, the title it may have changed becomes currentTitle, the
            // period box is unticked and the dialog is dropped.
            bottomDialog.setOnDismissListener(
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            currentTitle = navTitle.getText().toString();
                            ktimeCheck.setChecked(false);
                            bottomDialog = null;
                        }
                    }
            );
        }
    }

    /**
     * Sets the title and currentTitle from a period code or label: 1m → 1分钟, 1日 → 日线. Anything not
     * listed, including "+", shows 日线. changeTitle then redraws the contract name as well.
     */
    public void chageNavTitle(String cycle) {
        switch (cycle) {
            case "1m":
                navTitle.setText("1分钟");
                currentTitle = "1分钟";
                break;
            case "3m":
                navTitle.setText("3分钟");
                currentTitle = "3分钟";
                break;
            case "5m":
                navTitle.setText("5分钟");
                currentTitle = "5分钟";
                break;
            case "10m":
                navTitle.setText("10分钟");
                currentTitle = "10分钟";
                break;
            case "15m":
                navTitle.setText("15分钟");
                currentTitle = "15分钟";
                break;
            case "30m":
                navTitle.setText("30分钟");
                currentTitle = "30分钟";
                break;
            case "1h":
                navTitle.setText("1小时");
                currentTitle = "1小时";
                break;
            case "2h":
                navTitle.setText("2小时");
                currentTitle = "2小时";
                break;
            case "3h":
                navTitle.setText("3小时");
                currentTitle = "3小时";
                break;
            case "4h":
                navTitle.setText("4小时");
                currentTitle = "4小时";
                break;
            case "1日":
                navTitle.setText("日线");
                currentTitle = "日线";
                break;
            case "1周":
                navTitle.setText("周线");
                currentTitle = "周线";
                break;
            case "1月":
                navTitle.setText("月线");
                currentTitle = "月线";
                break;
            case "1季":
                navTitle.setText("季线");
                currentTitle = "季线";
                break;
            case "1年":
                navTitle.setText("年线");
                currentTitle = "年线";
                break;
            default:
                navTitle.setText("日线");
                currentTitle = "日线";
                break;
        }
        changeTitle();
    }

    /**
     * Applies a picked period to the K-line page. Minute and hour periods return early for other
     * foreign markets and are then not saved. "+" closes the period bar and opens another page
     * instead of changing period. Every other value is saved to default_kline_date, unknown ones
     * included.
     */
    public void changeKlineTime(String cycle) {
        StockKlineView stockKlineView = adapter.getKlineView();
        if (stockKlineView == null) {
            return;
        }

        switch (cycle) {
            case "1m":
                if (Tool.isOtherForeignMarket(mStock.getmCodeInfoNew().getStockTypeCode())) {
                    return;
                }
                stockKlineView.changePeriod(R.string.Period1Minute);
                break;
            case "3m":
                if (Tool.isOtherForeignMarket(mStock.getmCodeInfoNew().getStockTypeCode())) {
                    return;
                }
                stockKlineView.changePeriod(R.string.Period3Minute);
                break;
            case "5m":
                if (Tool.isOtherForeignMarket(mStock.getmCodeInfoNew().getStockTypeCode())) {
                    return;
                }
                stockKlineView.changePeriod(R.string.Period5Minute);
                break;
            case "10m":
                if (Tool.isOtherForeignMarket(mStock.getmCodeInfoNew().getStockTypeCode())) {
                    return;
                }
                stockKlineView.changePeriod(R.string.Period10Minute);
                break;
            case "15m":
                if (Tool.isOtherForeignMarket(mStock.getmCodeInfoNew().getStockTypeCode())) {
                    return;
                }
                stockKlineView.changePeriod(R.string.Period15Minute);
                break;
            case "30m":
                if (Tool.isOtherForeignMarket(mStock.getmCodeInfoNew().getStockTypeCode())) {
                    return;
                }
                stockKlineView.changePeriod(R.string.Period30Minute);
                break;
            case "1h":
                if (Tool.isOtherForeignMarket(mStock.getmCodeInfoNew().getStockTypeCode())) {
                    return;
                }
                stockKlineView.changePeriod(R.string.Period60Minute);
                break;
            case "2h":
                if (Tool.isOtherForeignMarket(mStock.getmCodeInfoNew().getStockTypeCode())) {
                    return;
                }
                stockKlineView.changePeriod(R.string.Period120Minute);
                break;
            case "3h":
                if (Tool.isOtherForeignMarket(mStock.getmCodeInfoNew().getStockTypeCode())) {
                    return;
                }
                stockKlineView.changePeriod(R.string.Period180Minute);
                break;
            case "4h":
                if (Tool.isOtherForeignMarket(mStock.getmCodeInfoNew().getStockTypeCode())) {
                    return;
                }
                stockKlineView.changePeriod(R.string.Period240Minute);
                break;
            case "1日":
                stockKlineView.changePeriod(R.string.PeriodDay);
                break;
            case "1周":
                // Only the week case sets the title here; klineTimeListener calls chageNavTitle
                // right after anyway.
                navTitle.setText("周线");
                stockKlineView.changePeriod(R.string.PeriodWeek);
                break;
            case "1月":
                stockKlineView.changePeriod(R.string.PeriodMonth);
                break;
            case "1季":
                stockKlineView.changePeriod(R.string.PeriodJidu);
                break;
            case "1年":
                stockKlineView.changePeriod(R.string.PeriodYear);
                break;
            case "+":
                bootomMenuBar.setVisibility(View.VISIBLE);
                bottomtime.setVisibility(View.GONE);
                ktimeCheck.setChecked(false);
                ForwardUtils.forward(MyStockDetail53Activity.this, "1-20-6");
                break;
            default:
                break;
        }
        if (!cycle.equals("+")) {
            HsConfiguration.getInstance().getRuntimeConfig().setConfig("default_kline_date", cycle);
        }

    }

    /**
     * Options show the formatted code alone; a code containing & gets name and code on two lines;
     * the rest get name(code) at 14dp. On the order page (title 下单) both name and title are
     * hidden.
     */
    public void changeTitle() {
        navTitle.setText(currentTitle);
        if (Tool.isOptionCodeType(mStock.getCodeType()) || (mStock.getmCodeInfoNew() != null && Tool.isOption(mStock.getmCodeInfoNew().getStockTypeCode()))) {
            stockName.setText(Tool.formatText(mStock.getCode()));
        } else {
            if (mStock.getCode().contains("&")) {
                stockName.setText(String.format("%s\n(%s)", Tool.formatText(mStock.getStockName()),
                        Tool.formatText(mStock.getCode())));
            } else {
                stockName.setText(String.format("%s(%s)", Tool.formatText(mStock.getStockName()),
                        Tool.formatText(mStock.getCode())));
                stockName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tool.dpToPx(14));
            }
        }
        String curTitle = navTitle.getText().toString();

        if ("下单".equals(curTitle)) {
            stockName.setVisibility(View.GONE);
            navTitle.setVisibility(View.GONE);
        } else {
            stockName.setVisibility(View.VISIBLE);
            navTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume re-reads the name colour, points DrawLineTradeUtils at this stock and
        // listener, requests a fresh quote and registers for push, which onPause undoes.
        stockName.setTextColor(ColorUtils.getStockNameColor());
        DrawLineTradeUtils.setStock(mStock);
        DrawLineTradeUtils.setListener(drawLineListener);
        refreshTabKeys();

        AutoPushUtil.registerListener(this);

        if (currentQuoteBaseView instanceof StockFenshiView) {
            ((StockFenshiView) currentQuoteBaseView).refreshSettings();
        }
        // Same period check as changeStockDetailBaseView, after which the title follows the stored
        // period. An empty list returns here and skips the trade and hold steps below.
        if (currentQuoteBaseView instanceof StockKlineView) {

            klineCycles = HsConfiguration.getInstance().getRuntimeConfig().getKlineDateList();

            if (klineCycles == null || klineCycles.isEmpty()) {
                return;
            }
            String local_kcycle = HsConfiguration.getInstance().getRuntimeConfig().getConfig("default_kline_date");
            local_kcycle = kLineCycleRevertToKLineCycleStr(local_kcycle);
            if (!Tool.isEmpty(local_kcycle)) {
                if (!klineCycles.contains(local_kcycle)) {
                    klineIndex = 0;
                    String cur_k = kLineCycleRevertToRealKLineCycle(klineCycles.get(klineIndex));
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("default_kline_date", cur_k);
                }
            }
            ((StockKlineView) currentQuoteBaseView).refreshConfig();
            String cycle = HsConfiguration.getInstance().getRuntimeConfig().getConfig("default_kline_date");
            chageNavTitle(cycle);
        }
        // Back on the order page after a logout, the page is reset and the minute tab selected.
        if (currentQuoteBaseView instanceof QuoteTradeView) {
            if (HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
                ((QuoteTradeView) currentQuoteBaseView).resetView();
                ((QuoteTradeView) currentQuoteBaseView).refreshData();
            } else {
                ((QuoteTradeView) currentQuoteBaseView).resetView();
                fenshiRadio.requestFocus();
                fenshiRadio.setChecked(true);
            }
        }

        // Everything below needs a trade login.
        if (!HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {

            return;
        }
        // A one-thread scheduler runs queryNoTriggerConditions after 500 ms; calling shutdown at
        // once still lets that delayed task run under the default policy and lets the thread end
        // afterwards.
        ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
        service.schedule(new Runnable() {
            @Override
            public void run() {
                DrawLineTradeUtils.queryNoTriggerConditions();
            }
        }, 500, TimeUnit.MILLISECONDS);
        service.shutdown();

        Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
        if (session == null) {
            return;
        }
        holdQuery = session.getHoldQuery(session.getFundAccount() + session.getAccountType());
        // With no hold query yet, upTradeChiCang posts event_quote_refresh_hold to ask for one.
        if (holdQuery == null) {
            upTradeChiCang();
        }

        // The order page is built once, for futures that are not continuous contracts or for
        // options.
        if (Tool.isFuturesType(mStock.getStockTypeCode()) && (!Tool.isContinuousContract(mStock.getCodeInfo()) || Tool.isOption(mStock.getStockTypeCode())) && adapter.getTradeView() == null) {
            adapter.initTradeView();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the order page, clears the K-line crosshair and stops push to this activity until
        // the next onResume.
        if (null != adapter.getTradeView()) {
            adapter.getTradeView().pause();
        }
        if (currentQuoteBaseView instanceof StockKlineView) {
            ((StockKlineView) currentQuoteBaseView).exitShiZi();
        }


        AutoPushUtil.unregisterListener(this);
    }

    /**
     * Hides each view given.
     */
    public void setTitleBtnGone(View... v) {
        for (int i = 0; i < v.length; i++) {
            v[i].setVisibility(View.GONE);
        }
    }

    /**
     * Shows the given title tools, except that draw-line stays hidden for options, arbitrage
     * contracts or when condition_bill_url is empty, and fast buy stays hidden for arbitrage
     * contracts.
     */
    public void setTitleBtnVisible(View... v) {
        for (View each : v) {
            int id = each.getId();
            if (drawBuyLayout.getId() == id) {
                if (Tool.isOption(mStock.getStockTypeCode())
                        || Tool.isArbitrage(mStock.getmCodeInfoNew().stockTypeCode)
                        || Tool.isEmpty(HsConfiguration.getInstance().getParamConfig().getConfig("condition_bill_url"))) {
                    each.setVisibility(View.GONE);
                    continue;
                }

            }

            if (fastBuyLayout.getId() == id
                    && Tool.isArbitrage(mStock.getmCodeInfoNew().stockTypeCode)) {//套利合约不要显示快买
                each.setVisibility(View.GONE);
            } else {
                each.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Single click handler for the title tools and the more popup's buttons, dispatched on
        // view id. A wrapper layout either clicks its checkbox or flips it before the shared
        // branch runs.
        if (v.getId() == R.id.back_img) {
            finish();
        } else if (v.getId() == R.id.more_btn_layout) {
            moreBtnCheck.performClick();
        } else if (v.getId() == R.id.more_btn) {
            // The popup is rebuilt each time the box is ticked; the fast and draw tools and the
            // keyboard close either way.
            if (moreBtnCheck.isChecked()) {
                initPopuptWindow();
                popupWindow.showAsDropDown(v);
            }
            resetOtherBtn(fastBuyCheck, drawBuyCheck);
            if (null != huaXianLayout) {
                huaXianLayout.hidePopup();
            }
            if (mFastBuySellKeyBoardView != null) {
                mFastBuySellKeyBoardView.dismiss();
                mFastBuySellKeyBoardView = null;
            }
        } else if (v.getId() == R.id.Ktime_button || v.getId() == R.id.Ktime_button_layout) {
            MobclickAgentUtils.onEvent(MyStockDetail53Activity.this, "quote_K_cycle");
            if (mFastBuySellKeyBoardView != null) {
                mFastBuySellKeyBoardView.dismiss();
                mFastBuySellKeyBoardView = null;
            }
            if (v.getId() == R.id.Ktime_button_layout) {
                // Tapping the wrapper flips the box by hand; tapping the box itself has already
                // flipped it.
                ktimeCheck.setChecked(!ktimeCheck.isChecked());
            }
            if (ktimeCheck.isChecked()) {
                ktimeSwitch();
            } else if (timeBar != null) {
                timeBar.setVisibility(View.GONE);
                bootomMenuBar.setVisibility(View.VISIBLE);
            }
            resetOtherBtn(fastBuyCheck, moreBtnCheck);
        } else if (v.getId() == R.id.add_my_stock_layout) {
            addMyStock();
        } else if (v.getId() == R.id.add_to_group_layout) {
            if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_need_optional")) {

                // A group list of size 1 is read as having no custom groups; both config branches
                // behave the same.
                if (MyStockTool.getGroupNames().size() == 1) {
                    String msg = "无定义分组，请添加自定义分组后再试";
                    AlertTools.showMessage(this, msg);
                } else {
                    addToGroup();
                }
            } else {
                if(MyStockTool.getGroupNames().size() == 1) {
                    String msg = "无定义分组，请添加自定义分组后再试";
                    AlertTools.showMessage(this, msg);
                } else {
                    addToGroup();
                }
            }
            popupWindow.dismiss();

        } else if (v.getId() == R.id.yun_button) {
            MobclickAgentUtils.onEvent(MyStockDetail53Activity.this, "quote_cloud_condition_sheet");
            yun();
            popupWindow.dismiss();
        } else if (v.getId() == R.id.yun_trade_button) {
            openConditionOrderPage();
        } else if (v.getId() == R.id.yun_query) {
            MobclickAgentUtils.onEvent(MyStockDetail53Activity.this, "quote_cloud_condition_sheet");
            yunQuery();
            popupWindow.dismiss();
        } else if (v.getId() == R.id.bank_button) {
            bank();
            popupWindow.dismiss();
        } else if (v.getId() == R.id.yujing_button) {
            popupWindow.dismiss();
            yuJing();
        } else if (v.getId() == R.id.yujing_query) {
            popupWindow.dismiss();
            openWarningQuery();
        } else if (v.getId() == R.id.setting) {
            ForwardUtils.forward(MyStockDetail53Activity.this, "2-23-1");
            popupWindow.dismiss();
        } else if (v.getId() == R.id.trade_setting) {
            ForwardUtils.forward(MyStockDetail53Activity.this, "2-23-2");
            popupWindow.dismiss();
        } else if (v.getId() == R.id.cancelxingquan_button) {
            forwardAfterRiskCheck("4-3");
            popupWindow.dismiss();
        } else if (v.getId() == R.id.zhiyingzhishun_button) {
            forwardAfterRiskCheck("2-8-17");
            popupWindow.dismiss();
        } else if (v.getId() == R.id.qiquanxingquan_button) {
            forwardAfterRiskCheck("4-1");
            popupWindow.dismiss();
        } else if (v.getId() == R.id.fangqixingquan_button) {
            forwardAfterRiskCheck("4-2");
            popupWindow.dismiss();
        } else if (v.getId() == R.id.fast_buy || v.getId() == R.id.fast_buy_layout) {
            MobclickAgentUtils.onEvent(MyStockDetail53Activity.this, "quote_buy_or_sell_quickly");
            resetOtherBtn(drawBuyCheck, moreBtnCheck);
            if (huaXianLayout != null) {
                huaXianLayout.hidePopup();
            }
            // Focus moves to the tapped tool before the keyboard opens.
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            v.requestFocus();
            // Unticking dismisses and drops the keyboard, so the next open builds a new one.
            if (fastBuyCheck.isChecked()) {
                fast();
            } else if (mFastBuySellKeyBoardView != null) {
                mFastBuySellKeyBoardView.dismiss();
                mFastBuySellKeyBoardView = null;
            }
            try {
                resetOtherBtn(ktimeCheck);
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if (v.getId() == R.id.draw_buy || v.getId() == R.id.draw_buy_layout) {
            resetOtherBtn(fastBuyCheck, moreBtnCheck);
            if (null != mFastBuySellKeyBoardView) {
                mFastBuySellKeyBoardView.dismiss();
                mFastBuySellKeyBoardView = null;
            }
            if (v.getId() == R.id.draw_buy_layout) {
                drawBuyCheck.setChecked(!drawBuyCheck.isChecked());
            }
            if (drawBuyCheck.isChecked()) {
                showHuaXianBuy();
            } else if (null != huaXianLayout) {
                huaXianLayout.toggleDisplay();
            }
        } else if (v.getId() == R.id.transfer_button || v.getId() == R.id.transfer_button_layout) {
            // A click within 1000 ms of the last one is ignored.
            if (Tool.isFastDoubleClick(1000)) {
                return;
            }

            // From an option it switches to BDstock, remembering the option; from anything else it
            // switches back to the remembered option, or with none, opens a page by category with
            // this code and closes this screen.
            if (Tool.isOption(mStock.getStockTypeCode())) {//期权
                //存储当前值，切换到标的
                if (BDstock != null) {
                    previousStock = mStock;
                    switchStock(BDstock);
                }
            } else {
                if (previousStock != null) {
                    switchStock(previousStock);
                } else {
                    String type = QuoteTools.getCategoryCode(mStock.getStockTypeCode());
                    if (type != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("quote_page_id", type);
                        bundle.putString("quote_page_code", mStock.getCode());
                        UiManager.getInstance().openPage("1-21-31", bundle);
                        finish();
                    }
                }
            }
        } else if (v.getId() == R.id.refresh_button) {
            MobclickAgentUtils.onEvent(MyStockDetail53Activity.this, "trade_refresh");
            // Posts update_trade_hold, which updateCharContent hands to the order page, then spins
            // the icon; the animation is loaded once and repeats once.
            EventAction event = new EventAction("trade_module", "update_trade_hold");
            EventBus.getDefault().post(event);

            refreshButton.clearAnimation();
            if (this.refreshAnimation == null) {
                this.refreshAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.refresh_rotating);
                this.refreshAnimation.setRepeatCount(1);
            }
            refreshButton.startAnimation(this.refreshAnimation);

        }
    }

    private void openWarningQuery() {

        // Same rejections as fast(). Logged in with support_risk_test "1": an empty corp_end_date
        // or valid_flag "1" shows a dialog whose button opens a page and closes this screen;
        // otherwise the warning manager opens. Logged out goes to button_jump(6).
        if (Tool.isContinuousContract(mStock.getCodeInfo()) && !Tool.isOption(mStock.getStockTypeCode())) {
            Tool.showToast("连续合约不允许下单委托");
            return;
        }
        if (Tool.isForeignFuture(mStock.getmCodeInfoNew().stockTypeCode) || Tool.isOtherForeignMarket(mStock.getmCodeInfoNew().stockTypeCode)) {
            Tool.showToast("暂不支持该功能");
            return;
        }

        if (HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
            if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("support_risk_test"))) {
                if ("".equals(HsConfiguration.getInstance().getRuntimeConfig().getConfig("corp_end_date"))) {
                    new HsAlertDialog.Builder(this).setTitle("提示").setMessage(R.string.pingcedaoqi).setNegativeButton("取消").setPositiveButton("去评测", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ForwardUtils.forward(MyStockDetail53Activity.this, "4-6");
                            finish();
                        }
                    }).show();
                } else if ("1".equals(HsConfiguration.getInstance().getRuntimeConfig().getConfig("valid_flag"))) {
                    new HsAlertDialog.Builder(this).setTitle("提示").setMessage(R.string.pingce).setNegativeButton("取消").setPositiveButton("去评测", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ForwardUtils.forward(MyStockDetail53Activity.this, "4-6");
                            finish();
                        }
                    }).show();
                } else {
                    openWarningManager();
                }
            } else {
                openWarningManager();
            }

        } else {
            button_jump(6);
        }
    }

    private void openWarningManager() {
        Intent in = new Intent();
        in.putExtra("title", "预警合约管理");
        ForwardUtils.forward(this, "2-8-19", in);
    }

    private void forwardAfterRiskCheck(String pageCode) {
        // Logged in, it forwards only when RiskUtils.checkRiskTest() passes; logged out it goes to
        // button_jump(1).
        if (HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
            if (RiskUtils.checkRiskTest()) {
                forwardByPageCode(pageCode);
            }
        } else {
            button_jump(1);
        }
    }

    private void forwardByPageCode(String pageCode) {
        // Builds the intent for the four trade-menu pages: 止盈止损查询 with its URL and isview false,
        // 期权行权 and 放弃行权 with a pager extra, and 行权指令撤销. Any other code does nothing.
        Intent in;
        if ("2-8-17".equals(pageCode)) {
            in = new Intent();
            MobclickAgentUtils.onEvent(MyStockDetail53Activity.this, "trade_stop_by_profit_only");
            in.putExtra("title", "止盈止损查询");
            in.putExtra("isview", "false");
            in.putExtra("URL", Tool.getStopProfitLossUrl());
            ForwardUtils.forward(MyStockDetail53Activity.this, "2-8-17", in);
        } else if ("4-1".equals(pageCode)) {
            in = new Intent();
            in.putExtra("title", "期权行权");
            in.putExtra("pager", "exercise");
            ForwardUtils.forward(MyStockDetail53Activity.this, "4-1", in);
        } else if ("4-2".equals(pageCode)) {
            in = new Intent();
            in.putExtra("title", "放弃行权");
            in.putExtra("pager", "abandon");
            ForwardUtils.forward(MyStockDetail53Activity.this, "4-2", in);
        } else if ("4-3".equals(pageCode)) {
            in = new Intent();
            in.putExtra("title", "行权指令撤销");
            ForwardUtils.forward(MyStockDetail53Activity.this, "4-3", in);
        }
    }

    /**
     * Unticks each box; setChecked fires their change listeners, so unticking drawBuyCheck also
     * turns off the minute chart's draw-line mode.
     */
    public void resetOtherBtn(CheckBox... checkboxs) {
        for (int i = 0; i < checkboxs.length; i++) {
            checkboxs[i].setChecked(false);
        }
    }

    public void showHuaXianBuy() {
        // Opens or closes draw-line trading. Rejections mirror fast(), except that continuous
        // contracts are refused whether or not they are options. Logged out, isHuaXian is raised
        // and button_jump(9) leads to login; logged in, a failed risk test returns without
        // opening.
        if (Tool.isContinuousContract(mStock.getCodeInfo())) {
            Tool.showToast("连续合约不允许下单委托");
            drawBuyCheck.setChecked(false);
            return;
        }
        if (Tool.isForeignFuture(mStock.getmCodeInfoNew().stockTypeCode) || Tool.isOtherForeignMarket(mStock.getmCodeInfoNew().stockTypeCode)) {
            Tool.showToast("暂不支持该功能");
            drawBuyCheck.setChecked(false);
            return;
        }
        if (mStock == null || mStock.getCodeInfo() == null) {
            Tool.showToast("合约信息异常");
            drawBuyCheck.setChecked(false);
            return;
        }

        if (mStock.getmCodeInfoNew().getCode().contains("TAS")){
            Tool.showToast("暂不支持该功能");
            drawBuyCheck.setChecked(false);
            return;
        }

        if (HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
            if (!RiskUtils.checkRiskTest()) {
                return;
            }
        } else {
            isHuaXian = true;
            button_jump(9);
            return;
        }

        // Gesture page switching is turned off before the layout is touched.
        unRegisterGestureChangeActivity();
        // The layout is built once per activity, tied to the minute chart, with a listener that
        // passes hand, price, direction, readiness, redraw and line-visibility changes to the
        // chart.
        if (null == huaXianLayout) {
            huaXianLayout = new HuaXianBottomLayout(MyStockDetail53Activity.this, adapter.getFenshiView().getFenShiView());
            huaXianLayout.setDrawLineTradeListener(new StockDetialDrawLineTradeListener() {
                @Override
                public void onHandChanged(String hand) {
                    adapter.getFenshiView().getFenShiView().setDrawLineHand(hand);
                }

                @Override
                public void onPriceChanged(double price) {
                    adapter.getFenshiView().getFenShiView().setDrawLinePrice(price);
                }

                @Override
                public void onDirectionChanged(int first, int second) {
                    drawLineFirst = first;
                    drawLineSecond = second;
                    adapter.getFenshiView().getFenShiView().setDrawLineDirection(first, second);
                    if (huaXianLayout != null && huaXianLayout.isShowing()) {
                        huaXianLayout.setStock(mStock);
                        huaXianLayout.setInputPrice(holdState);
                        huaXianLayout.setTradeDirection(drawLineFirst, drawLineSecond);
                    }

                }

                @Override
                public void onDrawLineReady(boolean show) {
                    adapter.getFenshiView().getFenShiView().setIshxOk(show);
                }

                @Override
                public void onRedraw() {
                    adapter.getFenshiView().getFenShiView().redraw();
                }

                @Override
                public void onShowLineChanged(boolean isHx) {
                    adapter.getFenshiView().getFenShiView().setShowHXLine(isHx);
                }
            });
            // Closing the layout unticks the box, clears the chart's draw-line state, redraws and
            // asks for untriggered conditions again.
            huaXianLayout.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    drawBuyCheck.setChecked(false);
                    if (adapter != null && adapter.getFenshiView() != null) {
                        adapter.getFenshiView().getFenShiView().setIshx(false);
                        adapter.getFenshiView().getFenShiView().setIshxOk(false);
                        adapter.getFenshiView().getFenShiView().redraw();
                        DrawLineTradeUtils.queryNoTriggerConditions();
                    }
                }
            });
        }

        // initDone is raised while the layout receives the stock, holdState, direction and
        // long/short quantities.
        HsConfiguration.getInstance().setInitDone(true);
        huaXianLayout.setStockDetailActivity(MyStockDetail53Activity.this);
        huaXianLayout.setStock(mStock);
        huaXianLayout.setInputPrice(holdState);
        huaXianLayout.setTradeDirection(drawLineFirst, drawLineSecond);
        huaXianLayout.setLongPositionQty(longAmount);
        huaXianLayout.setShortPositionQty(shortAmount);

        DrawLineTradeUtils.setStock(mStock);

        // A showing layout keeps gestures off; a hidden one turns gestures back on, queries
        // conditions and lowers initDone, then the toggle below flips the display.
        if (huaXianLayout.showing) {
            unRegisterGestureChangeActivity();
        } else {
            registerGestureChangeActivity();
            DrawLineTradeUtils.queryNoTriggerConditions();
            HsConfiguration.getInstance().setInitDone(false);
        }
        huaXianLayout.toggleDisplay();
    }

    /**
     * 更多弹窗
     */
    protected void initPopuptWindow() {
        // Builds the more popup afresh each time. On any page but 5 it holds watch list, group,
        // condition order and settings buttons; on page 5 it holds the trade shortcuts. Both share
        // condition query, warning and bank buttons, each shown by its config URL.
        View contentView = null;
        if (currentPosition != 5) {
            contentView = LayoutInflater.from(this).inflate(R.layout.my_stock_more_pop, null);

            // 添加自选
            addMyStockBtn = (Button) contentView.findViewById(R.id.add_my_stock_layout);
            addMyStockBtn.setOnClickListener(this);

            addToGroupBtn = (Button) contentView.findViewById(R.id.add_to_group_layout);
            addToGroupBtn.setOnClickListener(this);
            // inMyStock is refreshed here and picks the watch-list button text.
            inMyStock = MyStockTool.isMyStock(mStock.getmCodeInfoNew());
            if (this.inMyStock) {
                addMyStockBtn.setText("删除自选");
            } else {
                addMyStockBtn.setText("添加自选");
            }
            //添加自选条件单 云
            yunbutton = (Button) contentView.findViewById(R.id.yun_button);
            yunbutton.setOnClickListener(this);
            if (Tool.isEmpty(HsConfiguration.getInstance().getParamConfig().getConfig("condition_bill_search_url"))) {
                yunbutton.setVisibility(View.GONE);

            } else {
                yunbutton.setVisibility(View.VISIBLE);
            }
            setttingPopBtn = (Button) contentView.findViewById(R.id.setting);
            setttingPopBtn.setOnClickListener(this);
        } else {
            contentView = LayoutInflater.from(this).inflate(R.layout.my_stock_more_trade_pop, null);
            zhiyingzhishun_button = (Button) contentView.findViewById(R.id.zhiyingzhishun_button);
            qiquanxingquan_button = (Button) contentView.findViewById(R.id.qiquanxingquan_button);
            fangqixingquan_button = (Button) contentView.findViewById(R.id.fangqixingquan_button);
            cancelxingquan_button = (Button) contentView.findViewById(R.id.cancelxingquan_button);
            yun_trade_button = (Button) contentView.findViewById(R.id.yun_trade_button);
            tradeSetting = (Button) contentView.findViewById(R.id.trade_setting);
            zhiyingzhishun_button.setOnClickListener(this);
            qiquanxingquan_button.setOnClickListener(this);
            fangqixingquan_button.setOnClickListener(this);
            cancelxingquan_button.setOnClickListener(this);
            yun_trade_button.setOnClickListener(this);
            tradeSetting.setOnClickListener(this);
        }
        SkinManager.getInstance().applySkin(contentView);

        yunQueryBtn = (Button) contentView.findViewById(R.id.yun_query);
        yunQueryBtn.setOnClickListener(this);

        // The trade-popup buttons are fields that stay null until that layout has been built once,
        // hence the null checks.
        if (!Tool.isEmpty(HsConfiguration.getInstance().getParamConfig().getConfig("condition_bill_url"))){
            if (null != yun_trade_button){
                yun_trade_button.setVisibility(View.VISIBLE);
            }
        } else {
            if(null != yun_trade_button) {
                yun_trade_button.setVisibility(View.GONE); }
        }

        if (Tool.isEmpty(HsConfiguration.getInstance().getParamConfig().getConfig("condition_bill_search_url"))) {
            yunQueryBtn.setVisibility(View.GONE);
        } else {
            yunQueryBtn.setVisibility(View.VISIBLE);
        }

        if (Tool.isEmpty(HsConfiguration.getInstance().getParamConfig().getConfig("stop_profit_loss_url"))){
            if (null != zhiyingzhishun_button){
                zhiyingzhishun_button.setVisibility(View.GONE);
            }
        } else {
            if (null != zhiyingzhishun_button){
                zhiyingzhishun_button.setVisibility(View.VISIBLE);
            }
        }

        yuJingQueryBtn = (Button) contentView.findViewById(R.id.yujing_query);
        yuJingBtn = (Button) contentView.findViewById(R.id.yujing_button);
        yuJingBtn.setOnClickListener(this);
        yuJingQueryBtn.setOnClickListener(this);

        if (Tool.isEmpty(HsConfiguration.getInstance().getParamConfig().getConfig("warning_base_url"))) {
            yuJingBtn.setVisibility(View.GONE);
            yuJingQueryBtn.setVisibility(View.GONE);
        } else {
            yuJingBtn.setVisibility(View.VISIBLE);
            yuJingQueryBtn.setVisibility(View.VISIBLE);
        }

        //期权
        if (Tool.isOption(mStock.getStockTypeCode())) {
            if (yunbutton != null ) {
                yunbutton.setVisibility(View.GONE);
            }
            if (yun_trade_button != null) {
                yun_trade_button.setVisibility(View.GONE);
            }
        }
        bankBtn = (Button) contentView.findViewById(R.id.bank_button);
        bankBtn.setOnClickListener(this);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        contentView.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Touching the popup's own content view dismisses and clears it; returning false leaves
        // the event unconsumed.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
        contentView.setBackgroundResource(ColorUtils.getPopupBackground());

        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                moreBtnCheck.setChecked(false);
            }
        });
        // Back while the popup has focus closes it and also finishes the activity.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    MyStockDetail53Activity.this.finish();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Reacts only to a tab being ticked. An accepted tab moves the pager, sets the title tools,
     * makes its page current and replaces selectedRadio; a refused tab toasts and unticks itself.
     */
    CompoundButton.OnCheckedChangeListener bottomTabListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (buttonView.getId() == R.id.bottom_news) {
                    MobclickAgentUtils.onEvent(MyStockDetail53Activity.this, "quote_f10");
                    // F10 hides every title tool. When unsupported, the toast names the reason in
                    // the order continuous, gold exchange, arbitrage, and otherwise foreign
                    // futures.
                    if (isSupportF10()) {
                        viewPager.setCurrentItem(1);
                        currentTitle = "F10";
                        setTitleBtnGone(ktimeButtonLayout, drawBuyLayout, moreBtnLayout, refreshButtonLayout, fastBuyLayout, transferButtonLayout);
                        hideDrawBuy();

                        hideFast();

                        changeStockDetailBaseView(F10View.class, 1);

                        changeTitle();

                        if (selectedRadio != null) {
                            selectedRadio.setChecked(false);
                            selectedRadio.setSelected(false);
                        }
                        selectedRadio = (RadioButton) buttonView;
                    } else {
                        if (Tool.isContinuousContract(mStock.getCodeInfo())) {
                            Tool.showToast("连续合约没有F10!");
                        } else if (Tool.isGoldExchange(mStock.getmCodeInfoNew().stockTypeCode)) {
                            Tool.showToast("黄金交易所合约暂不支持F10");
                        } else if (Tool.isArbitrage(mStock.getmCodeInfoNew().stockTypeCode)) {//判断是否套利合约
                            Tool.showToast("套利合约没有F10");
                        } else {
                            Tool.showToast("国外期货暂不支持F10");
                        }
                        newsRadio.setChecked(false);
                    }

                } else if (buttonView.getId() == R.id.bottom_pankou) {
                    MobclickAgentUtils.onEvent(MyStockDetail53Activity.this, "quote_trade_data");
                    // Order book shows fast buy and more, plus the transfer switch for options.
                    currentTitle = "详情报价";
                    viewPager.setCurrentItem(2);
                    setTitleBtnGone(ktimeButtonLayout, drawBuyLayout, refreshButtonLayout, transferButtonLayout);
                    setTitleBtnVisible(fastBuyLayout, moreBtnLayout);
                    hideDrawBuy();
                    transBtn();
                    changeTitle();
                    changeStockDetailBaseView(PanKouMingxi.class, 2);

                    if (selectedRadio != null) {
                        selectedRadio.setChecked(false);
                        selectedRadio.setSelected(false);
                    }
                    selectedRadio = (RadioButton) buttonView;

                } else if (buttonView.getId() == R.id.bottom_fenshi) {
                    MobclickAgentUtils.onEvent(MyStockDetail53Activity.this, "quote_minute_trend");
                    currentTitle = "分时图";
                    viewPager.setCurrentItem(3);
                    setTitleBtnGone(ktimeButtonLayout, refreshButtonLayout, transferButtonLayout);
                    // The draw-line tool joins the minute page only with drawline_url set;
                    // holdings are repainted for the new page.
                    if (Tool.isEmpty(HsConfiguration.getInstance().getParamConfig().getConfig("drawline_url"))) {
                        setTitleBtnVisible(fastBuyLayout, moreBtnLayout);
                    } else {
                        setTitleBtnVisible(fastBuyLayout, moreBtnLayout, drawBuyLayout);
                    }
                    transBtn();
                    changeStockDetailBaseView(StockFenshiView.class, 3);
                    paintHold();
                    changeTitle();
                    if (selectedRadio != null) {
                        selectedRadio.setChecked(false);
                        selectedRadio.setSelected(false);
                    }
                    selectedRadio = (RadioButton) buttonView;
                } else if (buttonView.getId() == R.id.bottom_trade) {
                    MobclickAgentUtils.onEvent(MyStockDetail53Activity.this, "quote_trade");

                    // Logged in, page 5 opens; logged out, a login page opens with this stock and
                    // quote_bottom_login, which runPendingClick later turns into ticking this tab
                    // again. Unsupported contracts toast a reason and untick.
                    if (isSupportTrade()) {
                        if (HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
                            currentTitle = "下单";
                            hideDrawBuy();
                            hideFast();
                            viewPager.setCurrentItem(5);
                            changeStockDetailBaseView(QuoteTradeView.class, 5);
                            setTitleBtnGone(ktimeButtonLayout, drawBuyLayout, fastBuyLayout, transferButtonLayout);
                            setTitleBtnVisible(refreshButtonLayout, moreBtnLayout);
                            if (selectedRadio != null) {
                                selectedRadio.setChecked(false);
                                selectedRadio.setSelected(false);
                            }
                            selectedRadio = (RadioButton) buttonView;
                        } else {

                            Intent loginIntent = new Intent();
                            loginIntent.putExtra("stock_key", mStock);
                            loginIntent.putExtra("quote_to_login", "quote_bottom_login");
                            ForwardUtils.forward(MyStockDetail53Activity.this, "1-21-1", loginIntent);
                            tradeRadio.setChecked(false);
                        }
                    } else {

                        if (Tool.isShanghaiShenzhen(mStock.getmCodeInfoNew().getStockTypeCode())) {
                            Tool.showToast("沪深市场不支持交易");
                        } else if (Tool.isForeignFuture(mStock.getmCodeInfoNew().getStockTypeCode())) {
                            Tool.showToast("国外期货不支持交易");
                        } else if (Tool.isContinuousContract(mStock.getCodeInfo())) {
                            Tool.showToast("连续合约不允许下单");
                        }

                        tradeRadio.setChecked(false);
                    }
                    changeTitle();
                }
            }

        }
    };

    /**
     * The checked period button's text is a period code such as 15m; it is applied to the chart
     * first and then to the title.
     */
    CompoundButton.OnCheckedChangeListener klineTimeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                String cycleCode = buttonView.getText().toString();
                changeKlineTime(cycleCode);
                chageNavTitle(cycleCode);
            }
        }
    };

    LazyViewPager.OnPageChangeListener pageListener = new LazyViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The scroll offset is kept in mPositionOffset.
            mPositionOffset = positionOffset;
        }

        @Override
        public void onPageSelected(int position) {
            // Turns the page into a bottom-tab click. With five tabs: pages 2 to 4 click tab page
            // − 1; page 5 clicks trade when supported and logged in, else F10, else order book;
            // page 1 clicks F10, or when unsupported trade or K-line; page 0 wraps to trade or
            // K-line; page 6 and up wraps to F10 or order book.
            currentPosition = position;
            // A swipe closes the period bar and restores the tab bar before the tab is clicked.
            bootomMenuBar.setVisibility(View.VISIBLE);
            bottomtime.setVisibility(View.GONE);
            ktimeCheck.setChecked(false);
            // 首尾两页用于循环切换，滑到时选中对应的底部tab
            if (currentPosition < radioButtons.size() + 1 && currentPosition > 0) {
                if (currentPosition == radioButtons.size()) {
                    if (isSupportTrade() && HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
                        radioButtons.get(currentPosition - 1).performClick();
                    } else if (isSupportF10()) {
                        radioButtons.get(0).performClick();
                    } else {
                        radioButtons.get(1).performClick();
                    }
                } else if (currentPosition == 1) {
                    if (!isSupportF10()) {
                        if (isSupportTrade() && HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
                            radioButtons.get(radioButtons.size() - 1).performClick();
                        } else {
                            radioButtons.get(radioButtons.size() - 2).performClick();
                        }
                    } else {
                        radioButtons.get(0).performClick();
                    }
                } else {
                    radioButtons.get(currentPosition - 1).performClick();
                }
            } else if (currentPosition <= 0) {
                if (isSupportTrade() && HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
                    radioButtons.get(radioButtons.size() - 1).performClick();
                } else {
                    radioButtons.get(radioButtons.size() - 2).performClick();
                }
            } else if (currentPosition >= radioButtons.size() + 1) {
                if (isSupportF10()) {
                    radioButtons.get(0).performClick();
                } else {
                    radioButtons.get(1).performClick();
                }
            }
            adapter.refreshLayout();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Same callbacks as the layout's own listener in showHuaXianBuy, registered with
     * DrawLineTradeUtils in onResume; each drives the minute chart's draw-line display, and
     * direction changes are also pushed into an open layout.
     */
    StockDetialDrawLineTradeListener drawLineListener = new StockDetialDrawLineTradeListener() {

        @Override
        public void onHandChanged(String hand) {
            adapter.getFenshiView().getFenShiView().setDrawLineHand(hand);
        }

        @Override
        public void onPriceChanged(double price) {
            adapter.getFenshiView().getFenShiView().setDrawLinePrice(price);
        }

        @Override
        public void onDirectionChanged(int first, int second) {
            drawLineFirst = first;
            drawLineSecond = second;
            adapter.getFenshiView().getFenShiView().setDrawLineDirection(first, second);
            if (huaXianLayout != null && huaXianLayout.isShowing()) {
                huaXianLayout.setStock(mStock);
                huaXianLayout.setInputPrice(holdState);
                huaXianLayout.setTradeDirection(drawLineFirst, drawLineSecond);
            }

        }

        @Override
        public void onDrawLineReady(boolean show) {
            adapter.getFenshiView().getFenShiView().setIshxOk(show);
        }

        @Override
        public void onRedraw() {
            adapter.getFenshiView().getFenShiView().redraw();
        }

        @Override
        public void onShowLineChanged(boolean isHx) {
            adapter.getFenshiView().getFenShiView().setShowHXLine(isHx);
        }
    };

    /**
     * Routes to login or account pages ahead of an action that needs a trade login. Callers here
     * pass 0 quick keyboard, 1 condition order and trade-menu pages, 2 bank transfer, 3 condition
     * query, 5 warning, 6 warning query and 9 draw-line. All tool boxes are unticked first.
     */
    public void button_jump(int which_button) {
        Intent in = new Intent();

        resetOtherBtn(fastBuyCheck, drawBuyCheck, ktimeCheck, moreBtnCheck);

        // Futures need product type "future"; otherwise a toast says futures trading is not
        // supported.
        if (Tool.isFuturesType(mStock.getStockTypeCode())) {
            if(HsConfiguration.getInstance().getRequirementConfig().getProductType().equals("future")){
                in.putExtra("stock_key", mStock);
                in.putExtra("toActivityId", "trade");

                in.putExtra("stock_key", mStock);

                // 条件单
                if (which_button == 1) {
                    in.putExtra("next_activity_id", "2-8-16");
                    in.putExtra("title", "条件单");
                    in.removeExtra("toActivityId");
                    in.putExtra("quote_to_login", "quote_condition_order_query");
                    in.putExtra("URL", Tool.getConditionOrderUrl(mStock.getCode()));
                } else if (which_button == 3) {
                    in.removeExtra("toActivityId");
                    in.putExtra("next_activity_id", "2-8-16");
                    in.putExtra("title", "条件单查询");
                    in.putExtra("URL",Tool.getConditionQueryUrl());
                }

                if (which_button == 0) {
                    in.putExtra("quote_to_login", "quote_title_fast");
                }

                if (which_button == 9) {
                    in.putExtra("quote_to_login", "quote_title_draw");
                }


                // Without mobile login the chained login page opens with next and next-next ids;
                // the final target follows the button (1 and 3 condition order, 2 bank, 6
                // warning).
                if (!HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                    in.putExtra("next_activity_id", "1-21-1");
                    in.putExtra("next_next_activity_id", "1-6");
                    if (which_button == 4) {
                        in.putExtra("curPosition", 4);
                    }

                    if (which_button == 1 || which_button == 3) {
                        in.putExtra("next_next_activity_id", "2-8-16");

                    }
                    if (which_button == 2) { //银期转账
                        in.putExtra("next_next_activity_id", "bank");
                    }
                    in.putExtra("stock_key", mStock);

                    if (which_button == 6) { //预警
                        in.putExtra("next_next_activity_id", "2-8-18");
                    }

                    ForwardUtils.forward(this, "1-50-4", in);
                    return;
                } else {

                    // With asset_view on or a trade login, the page opens clearing the activities
                    // above it.
                    if (HsConfiguration.getInstance().getParamConfig().getBoolean("asset_view") || HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
                        if (!HsConfiguration.getInstance().getParamConfig().getBoolean("asset_view") && HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
                            ForwardUtils.forwardClearTop(this,"1-4",in);
                        }
                        ForwardUtils.forwardClearTop(this,"1-4",in);

                    } else {
                        if (HsConfiguration.getInstance().getParamConfig().getBoolean("asset_view")) {
                            if (getisBaDi()) {
                                if (which_button != 1 && which_button != 3) {
                                    if (!hasFromActivity) {
                                        in.putExtra("from_activity_id", "1-6");
                                    }
                                    hasFromActivity = false;
                                }
                                ForwardUtils.forward(this, "1-21-1", in);
                                return;
                            } else {
                                ForwardUtils.forward(this, "1-49");
                                return;
                            }
                        } else {
                            // Buttons other than 1, 2, 3 and 6 return to the page given as
                            // next_activity_id; 2 and 6 set their own next id.
                            if (which_button != 1 && which_button != 2 && which_button != 3&& which_button != 6) {
                                if (!hasFromActivity) {
                                    in.putExtra("from_activity_id", "1-6");
                                }
                                hasFromActivity = false;
                                in.putExtra("next_activity_id", "1-6");
                            }

                            if (which_button == 4) {
                                in.putExtra("from_activity_id", "1-6");
                                in.putExtra("curPosition", 4);
                            }

                            if (which_button == 2) { //银期转账
                                in.putExtra("next_activity_id", "bank");
                            }
                            if (which_button == 6) { //预警
                                in.putExtra("next_activity_id", "2-8-18");
                            }

                            ForwardUtils.forward(this, "1-21-1", in);
                            return;
                        }
                    }
                }
            }else {
                Tool.showToast("本版本暂不支持期货交易");
                return;
            }
        } else if (!Tool.isForeignFuture(mStock.getStockTypeCode()) && !Tool.isOtherForeignMarket(mStock.getmCodeInfoNew().getStockTypeCode())) {
            if (mStock == null || mStock.getCodeInfo() == null) {
                Tool.showToast("合约信息异常");
                return;
            }
        } else {
            // Foreign contracts handle only 2 and 3, going straight to the target when
            // mobile-logged-in, otherwise through the login chain.
            if (which_button == 2) {
                if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                    in.putExtra("next_activity_id", "bank");
                    ForwardUtils.forward(this, "1-21-1", in);
                } else {
                    in.putExtra("next_activity_id", "1-21-1");
                    in.putExtra("next_next_activity_id", "bank");
                    ForwardUtils.forward(this, "1-50-4", in);
                }
            } else if (which_button == 3) {
                if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                    in.putExtra("next_activity_id", "2-8-16");
                    in.putExtra("URL", Tool.getConditionQueryUrl());
                    ForwardUtils.forward(this, "1-21-1", in);
                } else {
                    in.putExtra("next_activity_id", "1-21-1");
                    in.putExtra("next_next_activity_id", "2-8-16");
                    in.putExtra("URL", Tool.getConditionQueryUrl());
                    ForwardUtils.forward(this, "1-50-4", in);
                }
            }
        }
    }

    /**
     * True whenever client_id is present in runtime config, whatever its value.
     */
    public boolean getisBaDi() {
        if (HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id") != null) {
            return true;
        }
        return false;
    }

    public void yuJing() {
        // Continuous and gold exchange contracts get a toast; domestic ones open the warning
        // window when logged in or go through button_jump(5); foreign ones get a toast.
        if (Tool.isContinuousContract(mStock.getCodeInfo())) {
            Tool.showToast("连续合约不允许增加预警");
            return;
        }
        if (Tool.isGoldExchange(mStock.getStockTypeCode())) {
            Tool.showToast("金交所合约不允许增加预警");
        } else if (!Tool.isForeignFuture(mStock.getStockTypeCode()) && !Tool.isOtherForeignMarket(mStock.getStockTypeCode())) {
            if (HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
                if (warningWindow == null) {
                    warningWindow = new FutureWarningWindow(this, mStock, 0);
                }
                warningWindow.toggle();
            } else {
                button_jump(5);
            }
        } else {
            Tool.showToast("国外合约不允许增加预警");
        }
    }

    /**
     * 条件单查询
     */
    public void yunQuery() {
        // Same risk-test gate as openWarningQuery, ending in the condition query page; logged out
        // uses button_jump(3).
        if (HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
            if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("support_risk_test"))) {
                if ("".equals(HsConfiguration.getInstance().getRuntimeConfig().getConfig("corp_end_date"))) {
                    new HsAlertDialog.Builder(this).setTitle("提示").setMessage(R.string.pingcedaoqi).setNegativeButton("取消").setPositiveButton("去评测", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ForwardUtils.forward(MyStockDetail53Activity.this, "4-6");
                            finish();
                        }
                    }).show();
                } else if ("1".equals(HsConfiguration.getInstance().getRuntimeConfig().getConfig("valid_flag"))) {
                    new HsAlertDialog.Builder(this).setTitle("提示").setMessage(R.string.pingce).setNegativeButton("取消").setPositiveButton("去评测", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ForwardUtils.forward(MyStockDetail53Activity.this, "4-6");
                            finish();
                        }
                    }).show();
                } else {
                    openConditionQuery();
                }
            } else {
                openConditionQuery();
            }
        } else {
            button_jump(3);
        }
    }

    /**
     * 银期转账
     */
    public void bank() {

        // Same risk-test gate, ending in bank transfer; logged out uses button_jump(2).
        if (HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
            if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("support_risk_test"))) {
                if ("".equals(HsConfiguration.getInstance().getRuntimeConfig().getConfig("corp_end_date"))) {
                    new HsAlertDialog.Builder(this).setTitle("提示").setMessage(R.string.pingcedaoqi).setNegativeButton("取消").setPositiveButton("去评测", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ForwardUtils.forward(MyStockDetail53Activity.this, "4-6");
                            finish();
                        }
                    }).show();
                } else if ("1".equals(HsConfiguration.getInstance().getRuntimeConfig().getConfig("valid_flag"))) {
                    new HsAlertDialog.Builder(this).setTitle("提示").setMessage(R.string.pingce).setNegativeButton("取消").setPositiveButton("去评测", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ForwardUtils.forward(MyStockDetail53Activity.this, "4-6");
                            finish();
                        }
                    }).show();
                } else {
                    openBankTransfer();
                }
            } else {
                openBankTransfer();
            }


        } else {
            button_jump(2);
        }
    }

    private void openBankTransfer() {
        Intent in = new Intent();
        in.putExtra("title", "银期转账");
        ForwardUtils.forward(this, "bank", in);
    }

    /**
     * 条件单查询
     */
    private void openConditionQuery() {
        // Opens the condition query page with isview false and Tool.getConditionQueryUrl().
        Intent in = new Intent();
        in.putExtra("title", "条件单查询");
        in.putExtra("isview", "false");
        in.putExtra("URL", Tool.getConditionQueryUrl());
        ForwardUtils.forward(this, "2-8-16", in);
    }

    /**
     * 加自选分组
     */
    public void addToGroup() {
        // Lists custom group names in a single-choice dialog with nothing preselected; a pick adds
        // the contract unless it is already in that group, then closes the dialog. Width is fixed
        // at 300dp.
        ArrayList<String> items = MyStockTool.getCustomGroupNames();

        final String[] groups = items.toArray(new String[items.size()]);

        AlertDialog alert = new AlertDialog.Builder(MyStockDetail53Activity.this, R.style.MyAlertDialog)
                .setTitle("选择分组")
                .setSingleChoiceItems(
                        groups,
                        -1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String group = groups[which];
                                // 合约已经存在 提示用户已存在
                                if (MyStockTool.isInGroup(group, mStock.getmCodeInfoNew())) {
                                    Tool.showToast("合约已存在!");
                                } else {
                                    MyStockTool.addToGroup(group, mStock.getmCodeInfoNew());
                                    Tool.showToast(mStock.getStockName() + "添加成功");
                                }
                                dialog.dismiss();
                            }
                        }).create();

        alert.getWindow().setLayout(Tool.dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT);
        alert.show();
    }

    /**
     * 条件单
     */
    public void yun() {

        // Refuses a missing stock, continuous, foreign and arbitrage contracts; logged in, every
        // branch opens the condition order page for this code; logged out uses button_jump(1).
        if (mStock == null) {
            Tool.showToast("合约信息异常");
            return;
        }

        if (Tool.isContinuousContract(mStock.getCodeInfo())) {
            Tool.showToast("连续合约不允许添加条件单");
            return;
        }

        if (Tool.isForeignFuture(mStock.getmCodeInfoNew().stockTypeCode) || Tool.isOtherForeignMarket(mStock.getmCodeInfoNew().stockTypeCode)) {
            Tool.showToast("暂不支持该功能");
            return;
        }

        if (Tool.isArbitrage(mStock.getmCodeInfoNew().stockTypeCode)) {//套利合约没有云功能
            Tool.showToast("暂不支持该功能");
            return;
        }
        if (HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
            if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("support_risk_test"))) {
                if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getTradeTypeCode().equals("3")) {
                    openConditionOrderPage();
                } else {
                    String valid_flag = (String) HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getLoginInfo().get("corp_valid_flag");
                    openConditionOrderPage();
                }

            } else {
                openConditionOrderPage();
            }
        } else {
            button_jump(1);
        }
    }

    /**
     * Opens with the code-specific URL.
     */
    private void openConditionOrderPage() {
        openConditionOrder(true);
    }

    /**
     * stockinfo chooses between Tool.getConditionOrderUrl(code) and the general URL.
     */
    private void openConditionOrder(boolean stockinfo) {
        String code = mStock.getCode();
        Intent in = new Intent();
        in.putExtra("title", "条件单");
        if (stockinfo) {
            in.putExtra("URL", Tool.getConditionOrderUrl(code));
        } else {
            in.putExtra("URL", Tool.getConditionOrderUrl());
        }
        ForwardUtils.forward(this, "2-8-16", in);
    }

    /**
     * 添加自选
     */
    public void addMyStock() {
        // Toggles the contract in the watch list. With HsMsgManager enabled and a domestic market,
        // syncMyStock runs first with inMyStock as set in initPopuptWindow; its result is not used
        // here. The local list is then flipped, the button text and toast follow a successful
        // change, and update_my_stock_date is posted with the market.
        if (mStock == null) {
            return;
        }
        StockInfoNew sin = mStock.getmCodeInfoNew();

        if (HsMsgManager.getInstance().isEnabled() && !Tool.isForeignFuture(sin.stockTypeCode) && !Tool.isOtherForeignMarket(sin.stockTypeCode)) {

            HsMsgManager.getInstance().getMsgHandler().syncMyStock(this,mStock.getCode(),inMyStock,new HsCommonCallBack<String>(){

                @Override
                public void onSuccess(String result) {

                }

                @Override
                public void onFailure(String message, String errMessage) {

                }
            });

        }

        if (MyStockTool.isMyStock(sin)) {
            inMyStock = false;
            if (MyStockTool.removeMyStock(sin)) {
                addMyStockBtn.setText("添加自选");
                Tool.showToast(mStock.getStockName() + " 删除成功");

            }
        } else {
            inMyStock = true;
            if (MyStockTool.addMyStock(sin)) {
                addMyStockBtn.setText("删除自选");
                Tool.showToast(mStock.getStockName() + " 添加成功");


            }
        }

        String market = MyStockTool.getMarket(sin);

        EventAction event = new EventAction();
        event.setAction("update_my_stock_date");
        event.setData(market);
        EventBus.getDefault().post(event);
        popupWindow.dismiss();
    }

    private long currentTime = 0;
    private long lastAcceptedTime = 0;

    /**
     * Accepts a call only when more than 333 ms have passed since the last accepted one. E.g.
     * accepted at 10000 ms, a call at 10200 returns false, and one at 10400 returns true and
     * becomes the new mark.
     */
    public boolean timeSpace() {
        currentTime = new Date().getTime();
        if (currentTime - lastAcceptedTime > 333) {
            lastAcceptedTime = currentTime;
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void onPreviousButtonClicked(final Stock stock) {

        // Throttled by timeSpace. The page slides in from the top; on the order book with tick
        // detail selected the switch waits for the animation to end, otherwise it happens at once.
        // Draw-line direction resets to 1, 1 when the animation ends.
        if (!timeSpace()){
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.in_from_top);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                drawLineFirst = 1;
                drawLineSecond = 1;

                if (currentQuoteBaseView instanceof PanKouMingxi) {
                    if (((PanKouMingxi) currentQuoteBaseView).isMingxiSelected()) {
                        switchStock(stock);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ((View) currentQuoteBaseView).startAnimation(animation);

        if (currentQuoteBaseView instanceof PanKouMingxi) {
            if (((PanKouMingxi) currentQuoteBaseView).isMingxiSelected()) {
                return;
            }
        }

        switchStock(stock);
    }


    @Override
    protected List<String> getBroadFilters() {
        // Only the trade login success broadcast is listened for; onReceiverBroad handles it.
        List<String> filters = new ArrayList<String>();
        filters.add("com.wellebex.winner.qh.local.tradeloginsucceed");
        return filters;
    }

    /**
     * Replays the action that needed login, keyed by the quote_to_login value put on the login
     * intent: quick keyboard, trade tab, condition order, draw-line, bank or condition query.
     * Unknown or null codes do nothing.
     */
    private void runPendingClick(String pageCode) {
        if ("quote_title_fast".equals(pageCode)) {//快速交易
            fastBuyCheck.performClick();
        } else if ("quote_bottom_login".equals(pageCode)) {//登陆
            tradeRadio.setChecked(true);
        } else if ("quote_condition_order_query".equals(pageCode)) {//条件
            yunbutton.performClick();
        } else if ("quote_title_draw".equals(pageCode)) {//画线
            drawBuyCheck.performClick();
        } else if ("quote_bank".equals(pageCode)) {//银期转账
            bankBtn.performClick();
        } else if ("quote_condition_order_for_query".equals(pageCode)) {//查询
            yunQueryBtn.performClick();
        }
    }

    private void runAfterLogin(final String pageCode) {
        // Unticks the tools, then asks the message handler to check login and replays on success;
        // without a handler nothing happens.
        resetOtherBtn(fastBuyCheck, drawBuyCheck, ktimeCheck, moreBtnCheck);

        if (HsMsgManager.getInstance().getMsgHandler() == null) {
            return;
        }
        HsMsgManager.getInstance().getMsgHandler().checkLogin(this, new HsCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                runPendingClick(pageCode);
            }

            @Override
            public void onFailure(String message, String errMessage) {

            }
        });

    }

    @Override
    protected void onReceiverBroad(Intent intent) {
        // A login success broadcast carries the quote_to_login code that was set when the login
        // was started.
        String action = intent.getAction();
        if (action != null) {
            if (action
                    .equals("com.wellebex.winner.qh.local.tradeloginsucceed")) {//登陆成功
                final String pageCode = intent.getStringExtra("quote_to_login");
                runPendingClick(pageCode);
            }
        }
    }

    /**
     * 关掉快速交易键盘
     */
    public void hideFast() {
        // Unticks the box and dismisses the keyboard but keeps the object for fast() to reuse.
        fastBuyCheck.setChecked(false);
        if (mFastBuySellKeyBoardView != null) {
            mFastBuySellKeyBoardView.dismiss();
        }
    }

    private void switchStock(Stock stock) {
        // The current page is refreshed before mStock is replaced; the new stock becomes the
        // runtime current stock unless it is in an other foreign market.
        currentQuoteBaseView.refresh();
        this.mStock = stock;
        if (this.mStock != null && !Tool.isOtherForeignMarket(this.mStock.getStockTypeCode())) {
            HsConfiguration.getInstance().getRuntimeConfig().setCurrentStock(this.mStock);
        }

        DrawLineTradeUtils.setStock(this.mStock);
        if (HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
            DrawLineTradeUtils.queryNoTriggerConditions();
        }
        changeTitle();

        // Each page re-checks its tools: F10 falls back to order book and order entry to K-line
        // when the new contract lacks support.
        if (currentQuoteBaseView instanceof F10View) {
            if (!isSupportF10()) {
                pankouRadio.performClick();
            } else {
                setTitleBtnGone(fastBuyLayout, ktimeButtonLayout, drawBuyLayout, moreBtnLayout, refreshButtonLayout, transferButtonLayout);
                hideDrawBuy();

                hideFast();
            }
        } else if (currentQuoteBaseView instanceof PanKouMingxi) {
            ((PanKouMingxi) currentQuoteBaseView).refreshTab();
            setTitleBtnGone(ktimeButtonLayout, drawBuyLayout, refreshButtonLayout, transferButtonLayout);
            setTitleBtnVisible(fastBuyLayout, moreBtnLayout);
            hideDrawBuy();

            hideFast();
            transBtn();

        } else if (currentQuoteBaseView instanceof StockFenshiView) {
            setTitleBtnGone(ktimeButtonLayout, refreshButtonLayout, transferButtonLayout);
            if (Tool.isEmpty(HsConfiguration.getInstance().getParamConfig().getConfig("drawline_url"))) {
                setTitleBtnVisible(fastBuyLayout, moreBtnLayout);
                setTitleBtnGone(drawBuyLayout);
            } else {
                setTitleBtnVisible(fastBuyLayout, drawBuyLayout, moreBtnLayout);
            }
            transBtn();
            if (drawBuyCheck.isChecked()) {
                hideDrawBuy();
                StockFenshiView view = adapter.getFenshiView();
                if (view != null && view.getFenShiView() != null) {
                    view.getFenShiView().setIshx(false);
                    view.getFenShiView().setIshxOk(false);
                }
            }
            if (fastBuyCheck.isChecked()) {
                hideFast();
            }
        } else if (currentQuoteBaseView instanceof StockKlineView) {
            setTitleBtnGone(drawBuyLayout, refreshButtonLayout, transferButtonLayout);
            setTitleBtnVisible(fastBuyLayout, moreBtnLayout, ktimeButtonLayout);
            hideDrawBuy();
            hideFast();
            transBtn();
        } else if (currentQuoteBaseView instanceof QuoteTradeView) {
            if (!isSupportTrade()) {
                klineRadio.performClick();
            } else {
                setTitleBtnGone(ktimeButtonLayout, drawBuyLayout, fastBuyLayout, transferButtonLayout);
                setTitleBtnVisible(refreshButtonLayout, moreBtnLayout);
                hideDrawBuy();
                hideFast();
            }
        }

        // Push is re-registered after mStock changes, then the adapter, period dialog and quote
        // follow the new contract.
        AutoPushUtil.unregisterListener(this);
        AutoPushUtil.registerListener(this);

        this.adapter.setStock(this.mStock);

        if (this.bottomDialog != null) {
            bottomDialog.updateStock(this.mStock);
        }
        refreshTabKeys();
    }

    @Override
    protected void onNextButtonClicked(final Stock stock) {

        // Mirror of onPreviousButtonClicked, with the page sliding in from the bottom.
        if (!timeSpace()){
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.in_from_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                drawLineFirst = 1;
                drawLineSecond = 1;

                if (currentQuoteBaseView instanceof PanKouMingxi) {
                    if (((PanKouMingxi) currentQuoteBaseView).isMingxiSelected()) {
                        switchStock(stock);
                    }
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ((View) currentQuoteBaseView).startAnimation(animation);

        if (currentQuoteBaseView instanceof PanKouMingxi) {
            if (((PanKouMingxi) currentQuoteBaseView).isMingxiSelected()) {
                return;
            }
        }
        switchStock(stock);
    }

    /**
     * 普通下单更新持仓数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCharContent(EventAction event) {
        // Runs on the main thread. event_quote_refresh_hold repaints holdings and feeds an open
        // draw-line layout and the keyboard; update_trade_hold goes to the order page;
        // requestlayout refreshes the adapter; event_cjhb_receiver with a matching upper-case code
        // closes an open draw-line layout, else asks for conditions again.
        if ("event_quote_refresh_hold".equals(event.getAction())) {
            paintHold();
            if (huaXianLayout != null && huaXianLayout.isShowing()) {
                huaXianLayout.setStock(mStock);
                huaXianLayout.setInputPrice(holdState);
                huaXianLayout.setTradeDirection(drawLineFirst, drawLineSecond);
                huaXianLayout.setLongPositionQty(longAmount);
                huaXianLayout.setShortPositionQty(shortAmount);
            }
            if (mFastBuySellKeyBoardView != null) {
                mFastBuySellKeyBoardView.setTradeQuery(holdQuery);
            }
        } else if ("update_trade_hold".equals(event.getAction())) {
            if (currentQuoteBaseView instanceof QuoteTradeView) {
                ((QuoteTradeView) currentQuoteBaseView).handleEvent("update_trade_hold");
            }
        }
        else if("requestlayout".equals(event.getAction())){
            adapter.refreshLayout();
        }
        else if("event_cjhb_receiver".equals(event.getAction())) {
            if (event.getData() == null){
                return;
            }

            final Intent data = (Intent) event.getData();
            String code = data.getStringExtra("code");
            if (StringUtils.isNotEmpty(code) && mStock.getmCodeInfoNew() != null &&
                            code.toUpperCase().equals(mStock.getmCodeInfoNew().getCode())) {
                if (null != huaXianLayout && huaXianLayout.isShowing()) {
                    huaXianLayout.dismiss();
                } else {
                    DrawLineTradeUtils.queryNoTriggerConditions();
                }
            }
        }
    }

    /**
     * 销毁资源
     */
    @Override
    protected void onDestroy() {

        // Releases each page that was built and closes the popups, then sets destroyed and nulls
        // the adapter and current page so a waiting thread from changeStockDetailBaseView stops.
        // Skin and EventBus registrations end last.
        super.onDestroy();
        if (adapter.getF10View() != null) {
            adapter.getF10View().onDestroy();
        }

        if (adapter.getPanKouView() != null) {
            adapter.getPanKouView().cancelTickRequests();
        }
        if (adapter.getFenshiView() != null) {
            adapter.getFenshiView().release();
        }
        if (adapter.getKlineView() != null) {
            adapter.getKlineView().unregisterEvents();
        }

        if (adapter.getTradeView() != null) {
            adapter.getTradeView().pause();
            adapter.getTradeView().release();
        }

        if (mFastBuySellKeyBoardView != null) {
            mFastBuySellKeyBoardView.dismiss();
        }
        if (null != huaXianLayout) {
            huaXianLayout.dismiss();
        }
        destroyed = true;
        viewPager.setAdapter(null);
        DrawLineTradeUtils.reset();
        adapter = null;
        currentQuoteBaseView = null;

        SkinManager.getInstance().unregister(this);
        EventBus.getDefault().unregister(MyStockDetail53Activity.this);
    }

    /**
     * 发消息 更新持仓图标
     */
    public void upTradeChiCang() {
        // Posts event_quote_refresh_hold; updateCharContent reacts by repainting holdings.
        EventAction event = new EventAction("trade_module", "event_quote_refresh_hold");
        EventBus.getDefault().post(event);
    }

    @Override
    public void saveFanShouInfo(Intent intent) {
        // Hands the intent to the order page when it exists.
        if (adapter != null)
            if (adapter.getTradeView() != null) {
                adapter.getTradeView().saveFanShouInfo(intent);
            }
    }

    /**
     * A new intent to a running instance is ignored, so the contract shown stays the one read in
     * onWellebexInitPage.
     */
    @Override
    protected void onNewIntent(Intent intent) {

    }

    /**
     * Public access to registerGestureChangeActivity.
     */
    public void registerGestor() {
        registerGestureChangeActivity();
    }

}
