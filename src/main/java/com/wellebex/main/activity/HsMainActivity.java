/*
 * Hosts the app's main screen. At page init it uses param config flags to pick which view class
 * each page key ("1-4", "1-18", "2-30-1") maps to. It then gives UiManager the upper container,
 * adds BottomManager as its observer and sets up a locked-closed left drawer that lists market
 * items. Main-thread EventBus actions toggle the drawer, open the soft keyboard, or show the left
 * or right market guide overlay, and any of its three clickable views hides it again. Lifecycle
 * callbacks pass show, hide and reload to UiManager's current view, and the back key tries
 * keyboard, drawer, home page, then a two-press exit.
 */
package com.wellebex.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.base.BaseView;
import com.wellebex.business.center.CenterControlUtils;
import com.wellebex.business.center.dialog.data.CenterControlPopupAboutPacket;
import com.wellebex.business.center.dialog.utils.CenterControlPopupAboutHelper;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.home.manager.ViewMapping;
import com.wellebex.business.utils.BaseModuleTools;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.event.NetStatusChangeEvent;
import com.wellebex.common.model.MoreItem;
import com.wellebex.business.utils.UnPushMsgUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.main.ad.AdvertiseManager;
import com.wellebex.main.baseView.home.HomeConfigView;
import com.wellebex.main.baseView.home.HomeWebConfigView;
import com.wellebex.main.baseView.mainInfo.HybridBrowserView;
import com.wellebex.main.baseView.mainInfo.InfoWebConfigView;
import com.wellebex.main.baseView.mainInfo.WebBrowserView;
import com.wellebex.main.baseView.userinfo.UserInfoView;
import com.wellebex.main.baseView.userinfo.UserWebConfigView;
import com.wellebex.main.holder.MainMarketHolder;
import com.wellebex.main.manager.BottomManager;
import com.wellebex.main.receiver.NetStatusReceiver;
import com.wellebex.main.view.MainMarketDecoration;
import com.wellebex.widget.adapter.RAdapter;
import com.wellebex.widget.adapter.RAdapterDelegate;
import com.wellebex.widget.toast.HsToast;
import com.wellebex.widget.view.RViewHolder;
import com.wellebex.winner.skin_module.SkinManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主入口
 *
 */
public class HsMainActivity extends AbstractBaseActivity implements DrawerLayout.DrawerListener {

    public static final int MSG_SET_ALIAS = 1001;
    public static final int MSG_SET_TAGS = 1002;

    /**
     * upLayout is the container UiManager shows pages in, activityLayout is shifted sideways while
     * the drawer slides, and menuContent is the drawer body, given a status-bar-high top margin
     * and a left padding that shrinks as the drawer opens.
     */
    private DrawerLayout drawerLayout;
    private LinearLayout upLayout;
    private LinearLayout activityLayout;
    private LinearLayout menuContent;

    private RecyclerView marketView;
    private RAdapter<MoreItem> marketAdapter;

    /**
     * Views of the guide overlay: contractLayout is its root, and marketGuideLeft/marketGuideRight
     * toggle the circle, line and picture views inside it.
     */
    private LinearLayout contractLayout;
    private TextView circleLeftText;
    private TextView circleRightText;
    private TextView lineLeftText;
    private TextView lineRightText;
    private TextView pictureView;
    private TextView contentClick;


    private TextView titleText;

    private NetStatusReceiver netStatusReceiver;

    // 点击事件
    protected View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each listed id only hides the whole guide overlay; bindViews attaches this listener
            // to exactly these three views.
            int id = v.getId();
            if (id == R.id.main_circle_left_tv) {
                contractLayout.setVisibility(View.GONE);

            } else if (id == R.id.main_circle_right_tv) {
                contractLayout.setVisibility(View.GONE);

            } else if (id == R.id.main_content_click) {
                contractLayout.setVisibility(View.GONE);

            }
        }
    };

    /**
     * Every market row uses MainMarketHolder whatever the viewType.
     */
    RAdapterDelegate<MoreItem> marketDelegate = new RAdapterDelegate<MoreItem>() {
        @Override
        public Class<? extends RViewHolder> getViewHolderClass(int viewType) {
            return MainMarketHolder.class;
        }
    };

    @Override
    protected void onSetContentView(Context context, ViewGroup mainLayout) {
        // Inflates into getMainLayout() rather than the mainLayout parameter, then registers the
        // activity with SkinManager; the skin tags set later in onWellebexInitPage use the same
        // skin_tag_id key.
        View.inflate(this, R.layout.hs_main_activity_layout, getMainLayout());
        SkinManager.getInstance().register(HsMainActivity.this);
    }


    // 状态栏高度保存
    private void saveStatusBarHeight() {
        // Stores the height in the shared WinnerDataManager cache under "status_bar_height"; the
        // same value later becomes the drawer menu's top margin.
        int statusBarHeight = getBaseLayout().getStatusBarHeight();
        HsConfiguration.getInstance().getWinnerDataManager().getCache().put("status_bar_height", statusBarHeight);
    }

    @Override
    protected void onWellebexInitPage() {
        // 状态栏高度保存
        saveStatusBarHeight();
        // 屏幕宽高保存
        saveScreenSize();

        // Each page key gets exactly one view class, registered before the bottom navigation is
        // initialised and refreshed; the flags only choose which class.
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_web_home")) {
            ViewMapping.getInstance().register("1-4", "\u9996\u9875", HomeWebConfigView.class);
        } else {
            ViewMapping.getInstance().register("1-4", "\u9996\u9875", HomeConfigView.class);
        }

        if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_info_home")) {
            ViewMapping.getInstance().register("1-18", "\u8d44\u8baf", InfoWebConfigView.class);
        } else {
            // With is_info_home false, info_model_type "1" selects HybridBrowserView, and any
            // other value, including a missing one, selects WebBrowserView.
            if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("info_model_type"))) {
                ViewMapping.getInstance().register("1-18", "\u8d44\u8baf", HybridBrowserView.class);
            } else {
                ViewMapping.getInstance().register("1-18", "\u8d44\u8baf", WebBrowserView.class);
            }
        }

        if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_web_user")) {
            ViewMapping.getInstance().register("2-30-1", "\u6211\u7684", UserWebConfigView.class);
        } else {
            ViewMapping.getInstance().register("2-30-1", "\u6211\u7684", UserInfoView.class);
        }

        upLayout = (LinearLayout) findViewById(R.id.main_up_layout);
        activityLayout = (LinearLayout) findViewById(R.id.hs_main_activity_layout);
        menuContent = (LinearLayout) findViewById(R.id.menu_content);

        // 绑定控件
        bindViews();

        // 事件监听
        if (!EventBus.getDefault().isRegistered(this)) {
            // The isRegistered check matters because EventBus throws if the same subscriber is
            // registered twice.
            EventBus.getDefault().register(this);
        }

        // 注册广播
        if (netStatusReceiver == null) {
            // The null check keeps a single receiver instance, which onDestroy unregisters.
            netStatusReceiver = new NetStatusReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(netStatusReceiver, filter);
        }

        //UI管理器，视图管理器
        UiManager.getInstance().setContainer(upLayout);
        //底部导航管理器
        BottomManager.getInstance().init(HsMainActivity.this);
        //添加观察者(BottomManager)
        UiManager.getInstance().addObserver(BottomManager.getInstance());
        //刷新导航
        BottomManager.getInstance().refresh();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        marketView = (RecyclerView) findViewById(R.id.market_view);
        titleText = (TextView) findViewById(R.id.title_text);
        //主题风格设置
        if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))) {
            // For app_theme_style "1" the title and rl_menu get a skin background tag; other
            // values keep the layout's own backgrounds.
            titleText.setTag(R.id.skin_tag_id, "skin:bg_home_title_gtja:background");
            findViewById(R.id.rl_menu).setTag(R.id.skin_tag_id, "skin:bg_home_title_gtja:background");
        }

        marketView.setLayoutManager(new LinearLayoutManager(this, LinearLayout.VERTICAL, false));
        marketView.addItemDecoration(new MainMarketDecoration(this));
        // Rows come from the quote item config's MoreItem list, laid out vertically and not
        // reversed.
        marketAdapter = new RAdapter<MoreItem>(this, HsConfiguration.getInstance().getQuoteItemConfig().getMoreItems(), marketDelegate);
        marketView.setAdapter(marketAdapter);

        drawerLayout.addDrawerListener(this);
        // A transparent scrim leaves the content undimmed. LOCKED_CLOSED blocks opening by swipe,
        // so the drawer opens only through the openDrawer call in drawerEvent.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // The cast assumes menuContent sits in a LinearLayout; the top margin moves the menu below
        // the status bar.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) menuContent.getLayoutParams();
        params.topMargin = getBaseLayout().getStatusBarHeight();
        menuContent.setLayoutParams(params);

        // Login is restored through UnPushMsgUtils only when user_auto_login is the string "true"
        // and the channel id equals the one literal checked.
        if (HsConfiguration.getInstance().getRuntimeConfig().getConfig("user_auto_login").equals("true")) {
            if ("yaqhhq".equals(Tool.getChannelId())) {
                UnPushMsgUtils.getInstance().restoreLogin();
            }

        }

    }

    /**
     * Runs on the main thread. Both drawer actions toggle the drawer without animation,
     * "change_skin" redraws the market rows, and unrecognised actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void drawerEvent(EventAction action) {
        if ("open_softkeyboard".equals(action.getAction())) {
            handleSoftKeyBoard(getWindow().getDecorView());

        } else if ("main_drawer_event".equals(action.getAction()) ||
                "main_drawer_click_event".equals(action.getAction())) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START, false);
            } else {
                drawerLayout.openDrawer(Gravity.START, false);
            }
        } else if ("show_trade_guide".equals(action.getAction())) {
            marketGuideRight();
        } else {
            if ("show_quote_guide".equals(action.getAction())) {
                marketGuideLeft();
            } else if ("change_skin".equals(action.getAction())) {
                marketAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 网络变化类监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetStateChangeEvent(NetStatusChangeEvent event) {
        // A null event counts as disconnected; only a connected event triggers
        // Tool.onNetworkAvailable.
        if (event == null || !event.isConnected()) {
            // 没有网络
        } else {
            // 网络变化
            Tool.onNetworkAvailable();
        }
    }


    /**
     * Must run after the layout is inflated. The line views and the picture get no click listener,
     * so only the two circles and the content area close the guide.
     */
    private void bindViews() {
        contractLayout = (LinearLayout) findViewById(R.id.main_contract_ly);
        circleLeftText = (TextView) findViewById(R.id.main_circle_left_tv);
        circleRightText = (TextView) findViewById(R.id.main_circle_right_tv);
        lineLeftText = (TextView) findViewById(R.id.main_line_left_tv);
        lineRightText = (TextView) findViewById(R.id.main_line_right_tv);
        pictureView = (TextView) findViewById(R.id.main_picture);
        contentClick = (TextView) findViewById(R.id.main_content_click);
        //监听
        circleLeftText.setOnClickListener(onClickListener);
        circleRightText.setOnClickListener(onClickListener);
        contentClick.setOnClickListener(onClickListener);
    }


    /**
     * 市场页面左划引导
     */
    public void marketGuideLeft() {
        // Hides the right-hand circle and line so they do not stay visible if a right guide was
        // shown before.
        pictureView.setBackgroundResource(R.drawable.ya_picture_market);
        contractLayout.setVisibility(View.VISIBLE);

        circleLeftText.setVisibility(View.VISIBLE);
        circleRightText.setVisibility(View.GONE);
        lineLeftText.setVisibility(View.VISIBLE);
        lineRightText.setVisibility(View.GONE);
        pictureView.setVisibility(View.VISIBLE);
        contentClick.setVisibility(View.VISIBLE);
    }


    /**
     * 市场页面右划提示
     */
    public void marketGuideRight() {
        // Right guide shows only the right circle and line together with the picture and the
        // click-through area.
        pictureView.setBackgroundResource(R.drawable.ya_turn_monney);
        contractLayout.setVisibility(View.VISIBLE);
        circleLeftText.setVisibility(View.GONE);
        circleRightText.setVisibility(View.VISIBLE);
        lineLeftText.setVisibility(View.GONE);
        lineRightText.setVisibility(View.VISIBLE);
        pictureView.setVisibility(View.VISIBLE);
        contentClick.setVisibility(View.VISIBLE);
    }


    private void saveScreenSize() {
        // Caches the sizes under "screen_width" and "screen_height" next to the status bar height.
        int screenWidth = Tool.getScreenWidth(this);
        int screenHeight = Tool.getScreenHeight(this);

        HsConfiguration.getInstance().getWinnerDataManager().getCache().put("screen_width", screenWidth);
        HsConfiguration.getInstance().getWinnerDataManager().getCache().put("screen_height", screenHeight);
    }

    @Override
    public void pageOut() {

    }

    @Override
    public void createTitleView() {
        // Hides the standard header and fill view, then uses immersive mode or system bar tint
        // depending on BaseModuleTools.
        getHeader().removeAllViews();
        getHeader().setVisibility(View.GONE);
        getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
        if (BaseModuleTools.isImmersiveEnabled()) {
            setImmersiveMode(true);
        } else {
            setSystemBarTint(false);
        }
    }

    @Override
    public void handleSoftKeyBoard(View view) {
        // The superclass may leave mSoftKeyBoard null. When it exists, closing it calls the
        // current page's onShow again.
        super.handleSoftKeyBoard(view);
        if (null != mSoftKeyBoard) {
            mSoftKeyBoard.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    BaseView view = UiManager.getInstance().getCurrentView();
                    if (null != view)
                        view.onShow();
                }
            });
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // A pending advertise is handled at most once: it goes to CenterControlUtils and is then
        // cleared, so later onStart calls skip it.
        if (!AdvertiseManager.getInstance().hasAdvertise()) {
            return;
        }
        CenterControlUtils.handleIconClick(AdvertiseManager.getInstance().getAdvertise(), this);
        AdvertiseManager.getInstance().clearAdvertise();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseView view = UiManager.getInstance().getCurrentView();
        if (null != view) {
            // A page that needs a reload gets reload(true) instead of onShow, never both.
            if (view.needReload()) {
                view.reload(true);
            } else {
                view.onShow();
            }
        }

        // With the trade tab selected but no current trade session, navigation falls back to the
        // default tab.
        if (BottomManager.getInstance().currentTab != null && "trade".equals(BottomManager.getInstance().currentTab.getTag())) {
            if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() == null)
                BottomManager.getInstance().switchToDefaultTab();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseView view = UiManager.getInstance().getCurrentView();
        if (null != view)
            view.onHide();
    }

    /**
     * Created during construction, so it posts to the main thread's looper.
     */
    private Handler handler = new Handler();

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // needShow is a static flag. Existing popups are dismissed first, and 600 ms later the
        // popup is shown and the flag cleared.
        if (hasFocus && CenterControlPopupAboutPacket.needShow) {
            CenterControlPopupAboutHelper.dismissPopups();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CenterControlPopupAboutHelper.show(HsMainActivity.this);
                    CenterControlPopupAboutPacket.needShow = false;
                }
            }, 600);
        }

    }

    /**
     * Starts at 0, so the first back press on the home page always shows the toast, since the
     * elapsed time is far above 2000.
     */
    private long lastBackTime = 0L;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back handling order: close the soft keyboard, else close the drawer, else on home page
        // "1-4" apply the two-press exit, else go to the home page. Example: a press at t=10000
        // shows the toast, and a second press at 11500 (1500 ms later, within 2000) exits. A
        // second press at 12500 would show the toast again instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (closeMySoftKeyBoard()) {
                return true;
            }
            if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
                return true;
            }
            if (UiManager.getInstance().getCurrentView() != null && UiManager.getInstance().getCurrentView().getPageName().equals("1-4")) {
                long currentBackTime = System.currentTimeMillis();
                if (currentBackTime - lastBackTime > 2000) {
                    HsToast.makeText(this, "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f", Toast.LENGTH_SHORT).show();
                    lastBackTime = currentBackTime;
                    return true;
                } else {
                    BaseModuleTools.exitApp();
                }
            } else {
                // Any other page, or no current page, goes back to the home page instead of
                // leaving.
                UiManager.getInstance().openPage("1-4", null);
                return true;
            }


            // The back event is consumed even after exitApp is called.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Moves the content right by drawerWidth*slideOffset and shrinks the menu's left padding
        // from 0.382*width when closed to 0 when open. Example: width 1000 and offset 0.5 give a
        // translation of 500 and a padding of (int)191.0 = 191.
        int drawerWidth = drawerView.getWidth();
        activityLayout.setTranslationX(drawerWidth * slideOffset);
        menuContent.setPadding((int) (0.382 * drawerWidth * (1 - slideOffset)), 0, 0, 0);
    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only if onWellebexInitPage created it.
        EventBus.getDefault().unregister(this);
        if (netStatusReceiver != null) {
            unregisterReceiver(netStatusReceiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Every new intent is marked isFromNotifacation=true before reaching super, and a null one
        // is replaced with a fresh Intent.
        if (intent == null) {
            intent = new Intent();
            intent.putExtra("isFromNotifacation", true);
            super.onNewIntent(intent);
        } else {
            intent.putExtra("isFromNotifacation", true);
            super.onNewIntent(intent);
        }

    }

}
