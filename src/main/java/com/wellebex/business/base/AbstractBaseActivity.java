/*
 * Provides the base activity for business pages on top of PageBaseActivity. Page setup runs in
 * onInitPage: it restarts the app after a restore, stops on a recorded crash, and builds the
 * header before the subclass's onWellebexInitPage fills the page. pageIn adds each page to
 * HsActivityManager's stack, and finish removes it along with its hybrid fragments. The
 * application walks this stack to update each page's network status window. Touches and resumes
 * restart the shared idle-lock timer while a trade login is active. The class also manages a
 * shared progress dialog, a custom soft keyboard, local broadcasts, and a fixed font scale.
 */
package com.wellebex.business.base;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellebex.business.R;
import com.wellebex.business.hswidget.header.WinnerHeaderView;
import com.wellebex.business.hswidget.popwindow.FutureTradeBackPopupWIndow;
import com.wellebex.business.hswidget.softkeyboard.MySoftKeyBoard;
import com.wellebex.business.utils.BaseModuleTools;
import com.wellebex.business.utils.DialogUtils;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.business.utils.MyCount;
import com.wellebex.business.utils.MyUnCatchExceptionHandler;
import com.wellebex.business.view.FutureNetStateWIndow;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.utils.DisplayUtil;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.UserLogUtils;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageManager;
import com.wellebex.gmubase.utils.StatusBarUitl;
import com.wellebex.gmubase.widget.IHybridPage;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.widget.toast.HsToast;
import com.wellebex.winner.skin_module.SkinManager;

import java.util.List;

/**
 *
 *         主板的所有页面的基础Activity
 *
 */
public abstract class AbstractBaseActivity extends PageBaseActivity implements
        LifecycleOwner, WinnerHeaderView.OnWinnerHeaderListener {

    /**
     * Set in createTitleView, so it is null until onInitPage has built the header.
     */
    protected WinnerHeaderView mHeaderView;
    /**
     * Created on first use by showFutureTradeBackPopupWIndow and dismissed in onDestroy if
     * showing.
     */
    private FutureTradeBackPopupWIndow futureTradeBackPopupWIndow;
    /**
     * Created in createNetStateWindow or on first call to getFutureNetStateWIndow; the
     * application's network listener drives it through that getter.
     */
    private FutureNetStateWIndow futureNetStateWIndow;
    /**
     * True between onResume and onPause.
     */
    protected boolean isResume;

    /**
     * Supplied by subclasses; onDestroy clears its queue and sets it to null, so getHandler
     * returns null afterwards.
     */
    protected Handler mHandler;

    /**
     * Registered only when getBroadFilters returns actions; each matching local broadcast is
     * passed to onReceiverBroad.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiverBroad(intent);
        }
    };

    /**
     * True when the activity was recreated from saved state or the hybrid framework could not be
     * started; onInitPage then restarts the app instead of building the page.
     */
    protected boolean isRestart;
    protected boolean isInterceptTouch = false;
    protected MySoftKeyBoard mSoftKeyBoard; // 通用键盘
    /**
     * Built once and reused: the text given at first creation stays even if a later call passes
     * another message.
     */
    protected Dialog mProgressDialog;

    /**
     * Puts this page on HsActivityManager's stack, which the application walks for network status
     * and which finish undoes.
     */
    @Override
    public void pageIn() {
        overridePendingTransition(R.anim.activity_in_right,
                R.anim.activity_in_immobility);

        HsActivityManager.getInstance().addActivity(this);
    }

    /**
     * Layout resource IDs are ignored; content goes into getMainLayout instead.
     */
    @Override
    @Deprecated
    public void setContentView(int layoutResID) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Density scaling is applied before super.onCreate, and the restart decision (saved state,
        // then hybrid framework check) is made before it as well.
        DisplayUtil.INSTANCE.applyDensityScale(this);
        isRestart = (savedInstanceState != null);
        resetInitGUM();

        super.onCreate(savedInstanceState);
        registerCJHB();
    }


    /**
     * Lets the layout extend under the status bar and asks for the light-status-bar style.
     */
    protected void handStatusBar() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Registers the listener unless the intent extra "isview" is exactly "true"; a missing extra
     * still registers.
     */
    private void registerCJHB() {
        if(!"true".equals(getIntent().getStringExtra("isview"))){
            MacsNetManager.registerCjhbListener();
        }
    }

    /**
     * Any exception from starting the hybrid framework is swallowed; if it is still missing
     * afterwards, the page is marked for restart.
     */
    protected void resetInitGUM(){
        try {
            if (HybridCore.getInstance() == null) {
                HybridCore.initHybridFramework(getApplicationContext());
            }
        } catch (Exception e) {
        }

        if (HybridCore.getInstance() == null) {
            isRestart = true;
        }
    }

    /**
     * Order matters: the restart and crash checks return early so nothing else is built, and the
     * header exists before onWellebexInitPage runs.
     */
    @Override
    protected void onInitPage() {
        if(restartApp()){
            return;
        }
        modifyPageLayout();
        if(checkUncaughtExceptionHandler()){
            return;
        }
        setScreenPixels();
        registerBroadcast();
        createTitleView();
        onWellebexInitPage();
        createNetStateWindow();
    }

    private void modifyPageLayout() {
        mLayout.getContent().setOrientation(LinearLayout.VERTICAL);
        // On Lollipop and later the navigation bar is set to black; on older versions the status
        // bar colour is set to black instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.BLACK);
        } else {
            setStausBarColor(Color.BLACK);
        }
    }

    /**
     * 页面被恢复重建或混合框架未初始化时重启应用
     */
    private boolean restartApp() {
        // When true, the app is restarted and onInitPage stops building this page.
        if(isRestart) {
            BaseModuleTools.restartApp(this);
            return true;
        }
        return false;
    }

    protected void createNetStateWindow() {
        futureNetStateWIndow = new FutureNetStateWIndow(this);
    }

    public WinnerHeaderView getHeaderView() {
        return mHeaderView;
    }

    /**
     * 创建头部
     */
    protected void createTitleView() {
        // Hides the base header and its filler view so only the inflated title bar shows.
        preCreateTitleView();

        View descView = getLayoutInflater().inflate(R.layout.winner_title_layout, null);
        // Index 0 puts the title bar above any content added later. Adding it also gives the view
        // layout params, which setImmersive needs.
        getMainLayout().addView(descView, 0);
        mHeaderView = (WinnerHeaderView) descView.findViewById(R.id.winner_title_header);
        mHeaderView.setOnWinnerHeaderListener(this);
        setImmersive(descView);
        mHeaderView.setTitle(getCustomeTitle());
    }

    protected void preCreateTitleView() {
        getHeader().removeAllViews();
        getHeader().setVisibility(View.GONE);
        getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
    }

    /**
     * Height starts at 44dp. In immersive mode the status bar height is added and used as top
     * padding, so the title sits below the status bar. For example, if 44dp is 132px and the
     * status bar is 72px, the bar is 204px tall with 72px padding.
     */
    protected void setImmersive(View headView){
        int hight = Tool.dpToPx(44.0f);
        if(BaseModuleTools.isImmersiveEnabled()){
            setImmersiveMode(true);
            int statusBarHeight = getBaseLayout().getStatusBarHeight();
            if(statusBarHeight > 0){
                hight = hight + statusBarHeight;
                headView.setPadding(0, statusBarHeight, 0, 0);
            }

            // Passes true only for the "day" skin; every other skin passes false.
            if (SkinManager.getInstance().getCurrentSkinName().equals("day")) {
                StatusBarUitl.setStatusTextColor(true, this);
            } else {
                StatusBarUitl.setStatusTextColor(false, this);
            }
        }else{
            setSystemBarTint(false);
        }
        ViewGroup.LayoutParams layoutParams = headView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = hight;
        headView.setLayoutParams(layoutParams);
    }

    /**
     * 设置屏宽和屏高
     */
    private void setScreenPixels() {
        // Sizes are measured and cached only while the no-argument getter reports 0.
        if (Tool.getScreenWidth() == 0) {
            int width = Tool.getScreenWidth(this);
            int height = Tool.getScreenHeight(this);

            // Stores the measured sizes in the shared data cache under "screen_width" and
            // "screen_height".
            HsConfiguration.getInstance().getWinnerDataManager().getCache().put("screen_width", width);
            HsConfiguration.getInstance().getWinnerDataManager().getCache().put("screen_height", height);
        }
    }

    /**
     * Subclasses fill the page here; it runs after the header exists and before the network status
     * window is created.
     */
    protected abstract void onWellebexInitPage();

    /**
     * 获取主内容布局
     */
    public LinearLayout getMainLayout() {
        return mLayout.getContent();
    }

    /**
     * Only "head_btn_back" is handled, by calling exit; other button IDs are ignored.
     */
    @Override
    public void onHeaderClick(String buttonId) {
        if (buttonId.equals("head_btn_back")) {
            exit();
        }
    }

    /**
     * 显示ProgressDialog
     */
    public void showProgressDialog() {
        // Posted to the UI thread so it can be called from any thread; failures are only logged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgressDialog == null) {
                        mProgressDialog = DialogUtils.createProgressDialog(AbstractBaseActivity.this, "加载数据,请稍候……");
                    }

                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                } catch (Exception e) {
                    HsLog.error("showProgressDialog error");
                }
            }
        });
    }

    /**
     * 显示ProgressDialog
     */
    public void showProgressDialog(final String message) {
        // The message is used only if no dialog exists yet; an existing dialog keeps its first
        // text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgressDialog == null) {
                        mProgressDialog = DialogUtils.createProgressDialog(AbstractBaseActivity.this, message);
                    }

                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                } catch (Exception e) {
                    HsLog.error("showProgressDialog error");
                }
            }
        });
    }

    /**
     * 隐藏ProgressDialog
     */
    public void dismissProgressDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    HsLog.error("showProgressDialog error");
                }
            }
        });
    }

    /**
     * Dismisses the popup windows, drops pending handler work, unregisters broadcasts, releases
     * the keyboard and hides the progress dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserLogUtils.getInstance().onPageDestroy(getActivityId());

        if (futureTradeBackPopupWIndow != null
                && futureTradeBackPopupWIndow.isShowing()) {
            futureTradeBackPopupWIndow.dismiss();

        }

        if (futureNetStateWIndow != null && futureNetStateWIndow.isShowing()) {

            futureNetStateWIndow.dismiss();
        }

        clearHandler();

        unregisterBroadcast();
        finishMySoftKeyBoard();
        dismissProgressDialog();
    }

    /**
     * Shared exit path for the header back button and the back key; subclasses can override it.
     */
    protected void exit() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserLogUtils.getInstance().onPageStart(getActivityId());
        MobclickAgentUtils.onResume(this);

        // 主板器增加用户无操作时间超过指定时间锁屏功能
        resetMyCount();
        isResume = true;
    }

    /**
     * Because && binds tighter than ||, this returns when page "5-1" is shown with lockRequired
     * set, or when the activity is the lock activity itself. With a trade login, an expired timer
     * that is not yet locked opens "5-1" once and sets lockRequired so later resumes skip it;
     * otherwise the timer restarts.
     */
    private void resetMyCount() {
        if ("5-1".equals(getActivityId()) &&
                MyCount.getInstance().lockRequired || "com.wellebex.trade.lock.LockActivity".equals(getClass().getName())) {
            return;
        }

        if (HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
            if (MyCount.getInstance().expired && !MyCount.getInstance().lockRequired && !MyCount.isLocked()) {
                Intent intent = new Intent();
                intent.putExtra("activity_id", "5-1");
                ForwardUtils.forward(this, "5-1", intent);
                MyCount.getInstance().lockRequired = true;
            } else {
                MyCount.getInstance().start();
                MyCount.getInstance().expired = false;
            }
        }
    }

    @Override
    protected void onPause() {
        // The keyboard is closed before the page pauses.
        closeMySoftKeyBoard();
        super.onPause();
        UserLogUtils.getInstance().onPageEnd(getActivityId());
        MobclickAgentUtils.onPause(this);
        isResume = false;
    }

    /**
     * 某些时候，需要拦截返回事件
     */
    @Override
    public void onBackPressed() {
        // left blank intentionally
    }

    /**
     * Back first closes an open custom keyboard; only when none was open does it call exit. Back
     * is always consumed here; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (closeMySoftKeyBoard()) {
                return true;
            }
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 用户有操作时重置无操作锁屏计时
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Every touch restarts the idle timer while a trade login exists and its session is not
        // locked; the event is always dispatched afterwards.
        if (HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
            if (!HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().isLocked()) {
                MyCount.getInstance().start();
                MyCount.getInstance().expired = false;
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * 获取该Activity的id
     */
    public String getActivityId() {

        // Falls back to "unknown_id" when the "activity_id" extra is missing or empty; the
        // application and the lock logic compare this against "1-6" and "5-1".
        String activityId = getIntent().getStringExtra("activity_id");

        return TextUtils.isEmpty(activityId) ? "unknown_id" : activityId;
    }

    protected CharSequence getCustomeTitle() {

        // Uses the "title_name" extra, or the app name when it is missing or empty.
        String titleName = getIntent().getStringExtra("title_name");

        return (!TextUtils.isEmpty(titleName)) ? titleName : getString(R.string.app_name);
    }

    @Override
    public void finish() {
        super.finish();
        // Pops every hybrid fragment page that belongs to this activity. Walking from the last
        // index down means a removal by popPage cannot shift an index not yet visited.
        PageManager pageManager = HybridCore.getInstance().getPageManager();
        if (pageManager != null) {
            for (int i = pageManager.getPageCount() - 1; i >= 0; i--) {
                Object o = pageManager.getPageAt(i);
                if (o instanceof Fragment) {
                    if (o instanceof IHybridPage
                            && ((Fragment) o).getActivity() == this) {
                        HybridCore.getInstance().getPageManager()
                                .popPage((IHybridPage) o);
                    }
                }
            }
        }
        // Takes the page off HsActivityManager's stack so the application no longer updates or
        // targets it.
        HsActivityManager.getInstance().removeActivity(this);
    }

    @Override
    public void pageOut() {
        // Plays the slide-out-right animation on exit.
        overridePendingTransition(0, R.anim.activity_out_right);
    }

    /**
     * Does nothing in this class.
     */
    public void saveFanShouInfo(Intent intent) {

    }

    /**
     * 激活键盘
     */
    public void handleSoftKeyBoard() {
        handleSoftKeyBoard(null);
    }

    /**
     * Creates the keyboard on first call. Later calls reapply the anchor, type and refresh only
     * when the keyboard is not showing, so a showing keyboard keeps its old anchor.
     */
    public void handleSoftKeyBoard(View anchorView) {
        if (mSoftKeyBoard == null) {
            mSoftKeyBoard = new MySoftKeyBoard(this, 2);
            mSoftKeyBoard.setAnchorView(anchorView);
            setSoftKeyBoardType();
            mSoftKeyBoard.refreshKeyboard();
        } else {
            if (!mSoftKeyBoard.isKeyboardShowing()) {
                mSoftKeyBoard.setAnchorView(anchorView);
                setSoftKeyBoardType();
                mSoftKeyBoard.refreshKeyboard();
            }
        }
    }

    /**
     * The flag is static, so the setting applies to every keyboard, not just this activity's.
     */
    protected void setSoftKeyBoardType() {
        MySoftKeyBoard.isDarkTheme = false;
    }

    /**
     * Returns true only when it actually closed a showing keyboard, which lets onKeyDown consume
     * back without exiting.
     */
    public boolean closeMySoftKeyBoard() {
        if (mSoftKeyBoard != null && mSoftKeyBoard.isKeyboardShowing()) {
            mSoftKeyBoard.closeAndReset();
            return true;
        }

        return false;
    }

    /**
     * Dropping the reference makes the next handleSoftKeyBoard call build a new keyboard.
     */
    protected void finishMySoftKeyBoard(){
        closeMySoftKeyBoard();
        if(mSoftKeyBoard != null){
            mSoftKeyBoard = null;
        }
    }

    /**
     * After a recorded crash, the notification is cancelled and the app exits; true makes
     * onInitPage stop.
     */
    private boolean checkUncaughtExceptionHandler() {
        if (MyUnCatchExceptionHandler.hasCrashed(getApplicationContext())) {
            closeNotifation();
            BaseModuleTools.exitApp();
            return true;
        }
        return false;
    }

    private void closeNotifation() {
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        // The drawable resource ID is used as the notification ID.
        notificationManager.cancel(R.drawable.app_icon);
    }

    /**
     * Subclasses opt in by returning actions from getBroadFilters; null or an empty list registers
     * nothing.
     */
    private void registerBroadcast() {

        List<String> broadFilters = getBroadFilters();
        if (broadFilters != null && broadFilters.size() > 0) {
            IntentFilter intentFilter = new IntentFilter();
            for(String filter: broadFilters) {
                intentFilter.addAction(filter);
            }

            LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }

    /**
     * Checks the same condition as registration, so getBroadFilters must give the same answer at
     * destroy time as at init.
     */
    private void unregisterBroadcast() {

        List<String> broadFilters = getBroadFilters();
        if (broadFilters != null && broadFilters.size() > 0) {
            IntentFilter intentFilter = new IntentFilter();
            for(String filter: broadFilters) {
                intentFilter.addAction(filter);
            }

            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        }
    }

    protected List<String> getBroadFilters() {
        return null;
    }

    protected void onReceiverBroad(Intent intent) {
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * A null token removes all pending callbacks and messages.
     */
    private void clearHandler() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    public void showFutureTradeBackPopupWIndow(String message) {
        getFutureTradeBackPopupWIndow().showMessage(message);
    }

    public void showHSToast(String message) {

        HsToast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Built on first use and kept until onDestroy dismisses it.
     */
    private FutureTradeBackPopupWIndow getFutureTradeBackPopupWIndow() {
        if (this.futureTradeBackPopupWIndow == null) {
            futureTradeBackPopupWIndow = new FutureTradeBackPopupWIndow(this);
        }
        return this.futureTradeBackPopupWIndow;
    }

    /**
     * Created here when missing, so the application's network listener can reach a window even
     * before createNetStateWindow has run.
     */
    public FutureNetStateWIndow getFutureNetStateWIndow() {
        if (this.futureNetStateWIndow == null) {
            futureNetStateWIndow = new FutureNetStateWIndow(this);
        }
        return this.futureNetStateWIndow;
    }

    /**
     * 设置touchEvent是否拦截
     * @param isInterceptTouch
     */
    public void setInterceptTouch(boolean isInterceptTouch) {
        this.isInterceptTouch = isInterceptTouch;
    }
    
    /**
     * Forces font scale back to 1, so the system font-size setting is ignored. For example, a user
     * scale of 1.3 is reset to 1 and the configuration updated; it is left alone when already 1.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1) {
            configuration.fontScale = 1;
            DisplayMetrics dm = resources.getDisplayMetrics();
            resources.updateConfiguration(configuration, dm);
        }

        return resources;
    }
}
