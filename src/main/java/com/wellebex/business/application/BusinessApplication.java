/*
 * Keeps the business module's app-wide reactions to session and network events in one place, set
 * up once by init. Token expiry shows a dialog whose only button logs the user out. A kick-out
 * first tries to log the futures session back in, up to three sends, and only sends the user back
 * to login when no session is stored. Quote-network state changes are pushed to the status window
 * of every open AbstractBaseActivity, walking HsActivityManager's stack. The remaining methods
 * start or stop the share/analytics helper and prepare the X5 web engine.
 */
package com.wellebex.business.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Message;
import android.view.View;

import com.wellebex.armo.sdk.common.busi.trade.futures.FutsLoginPacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.R;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.open.OpenDialogSubscriber;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.business.utils.QuoteNetTimeoutHelper;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.PageConfig;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.inter.HsMsgManager;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.Session;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.network.HsHandler;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.tencent.smtt.sdk.QbSdk;

import java.util.Stack;

import org.greenrobot.eventbus.EventBus;

public class BusinessApplication {

    /**
     * Makes repeated init calls do nothing: it is set before any listener is registered, so only
     * the first call wires them up.
     */
    private volatile static boolean initialized;

    /**
     * Counts automatic futures re-login attempts for the current kick-out event; only this class
     * touches it and each kick-out starts it again from zero.
     */
    private volatile static int reconnectCount = 0;

    @SuppressLint("HandlerLeak")
    public static void init(Application application)
    {
        // Everything below runs once per process; a later call with another Application object
        // changes nothing.
        if(!initialized) {
            initialized = true;
            PageConfig.getInstance(application).loadConfig(R.raw.biz_page_config);
            initMobclick(application);
            // 网页 JS openDialog 请求的弹框
            EventBus.getDefault().register(new OpenDialogSubscriber());

            // 强制登出
            MacsNetManager.setDotokenErrorListener(new MacsNetManager.DotokenError(){
                @Override
                public void onTokenExpired(INetworkEvent event) {
                    // The dialog needs a live activity to attach to; with none in front or it
                    // finishing, the expiry is dropped without a dialog.
                    final Activity activity = HsActivityManager.getInstance().getCurrentActivity();

                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The second argument is View.VISIBLE only for an AbstractBaseActivity
                            // whose id is "1-6"; every other activity gets View.GONE.
                            if (activity instanceof AbstractBaseActivity) {

                                if ("1-6".equals(((AbstractBaseActivity) activity).getActivityId())) {
                                    FutureTradeDialog.getInstance().createDialog(activity, View.VISIBLE, "连接断开\n" + event.getErrorInfo());

                                } else {
                                    FutureTradeDialog.getInstance().createDialog(activity, View.GONE, "连接断开\n" + event.getErrorInfo());
                                }
                            } else {
                                FutureTradeDialog.getInstance().createDialog(activity, View.GONE, "连接断开\n" + event.getErrorInfo());
                            }

                            // With the cancel button hidden, the confirm button is the only way
                            // out, and it always logs out to the login page.
                            FutureTradeDialog.getInstance().hideCancelButton();
                            FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    FutureTradeDialog.getInstance().dismiss();
                                    MacsNetManager.logoutToLogin();
                                }
                            });
                            FutureTradeDialog.getInstance().show();
                        }
                    });

                }

                @Override
                public void onKickedOut(INetworkEvent event) {
                    final Activity activity = HsActivityManager.getInstance().getCurrentActivity();
                    if (activity == null)
                        return;

                    // A kick-out is handled only while HsMsgManager has no current message;
                    // otherwise it is ignored.
                    if (HsMsgManager.getInstance().getCurrentMessage() == null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                final Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
                                if (session != null) {
                                    FutsLoginPacket futsLoginPacket = session.getFutsLoginPacket();
                                    // Each kick-out restarts the count: reset to 0, then 1 for the
                                    // send below.
                                    reconnectCount = 0;
                                    reconnectCount++;
                                    RequestAPI.sendRequest(futsLoginPacket, new HsHandler() {

                                        @Override
                                        public void handleResponse(Message msg) {

                                            // A response whose obj is not an INetworkEvent leaves
                                            // the session number and kicked-out flag unchanged.
                                            if (msg.obj instanceof INetworkEvent) {
                                            INetworkEvent event = (INetworkEvent) msg.obj;
                                            String sc = event.getSessionNo();
                                            // A blank session number is not stored, so the
                                            // previous one stays in MacsNetManager.
                                            if (!Tool.isTrimEmpty((CharSequence) sc)) {
                                                MacsNetManager.setSessionNo(sc);
                                            }
                                            MacsNetManager.setKickedOut(false);
                                            handleLoginResult(event);
                                        }
                                        }

                                        @Override
                                        public void onFinish() {
                                            // Trace: first send leaves the count at 1, so onFinish
                                            // resends (2), resends again (3), then stops at 3;
                                            // three sends in all. After that, a
                                            // "trade_login_invalid" event is posted only if the
                                            // visible page is "trade".
                                            if (reconnectCount >= 3) {//尝试3次
                                                if (UiManager.getInstance().getCurrentView().getPageName().equals("trade")) {
                                                    EventAction event = new EventAction("trade_login_invalid");
                                                    EventBus.getDefault().post(event);
                                                }

                                            } else {

                                                // The kicked-out flag is cleared before each resend,
                                                // and the same handler object is passed so its
                                                // onFinish keeps the count going.
                                                MacsNetManager.setKickedOut(false);
                                                // 断线 自动重连一次
                                                RequestAPI.sendRequest(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getFutsLoginPacket(),
                                                                this);

                                                reconnectCount++;
                                            }

                                        }
                                    });


                                } else {

                                    // No session means nothing to log back in with: leave the
                                    // trade page, close every activity, forward to "1-21-1", and
                                    // only then clear the stored sessions.
                                    if (UiManager.getInstance().getCurrentView().getPageName().equals("trade")) {
                                        EventAction event = new EventAction("trade_login_invalid");
                                        EventBus.getDefault().post(event);
                                    }

                                    UiManager.getInstance().openPage("1-4", null);
                                    HsActivityManager.getInstance().finishAllActivities();

                                    // 进登录页面 增加强制登出到登出页
                                    ForwardUtils.forward(activity, "1-21-1");

                                    // 清除登录信息
                                    HsConfiguration.getInstance().getTradeInfoConfig().clearSessionList();
                                }
                            }
                        });

                    }

                }
            });


        /*
         * 当外盘行情不通时，切换节点的时候弹窗
         */
            H5DataCenter.setStateListener(new H5DataCenter.QuoteNetStateListener() {

                @Override
                public void onNetworkError() {
                    // The UI update is skipped when no live activity is in front, but the failure
                    // is still recorded below.
                    final Activity activity = HsActivityManager.getInstance().getCurrentActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                Stack<Activity> activitys = HsActivityManager.getInstance().getActivityStack();
                                int size = activitys.size();
                                // Walks from the top of the stack down, updating the status window
                                // of each non-finishing AbstractBaseActivity; other activity types
                                // are skipped.
                                for (int i = size - 1; i >= 0; i--) {
                                    if (activitys.get(i) instanceof AbstractBaseActivity) {
                                        if (!(activitys.get(i)).isFinishing()
                                                && !activity.isFinishing()) {
                                            ((AbstractBaseActivity) activitys
                                                    .get(i)).getFutureNetStateWIndow()
                                                    .showDisconnected();
                                        }
                                    }
                                }
                            }
                        });
                    }
                    // Runs outside the activity check, so every error is counted even when no
                    // window could be updated.
                    QuoteNetTimeoutHelper.getInstance().recordFailure();
                }

                @Override
                public void onLoginSuccess() {
                    final Activity activity = HsActivityManager.getInstance().getCurrentActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Stack<Activity> activitys = HsActivityManager.getInstance().getActivityStack();
                                int size = activitys.size();
                                for (int i = size - 1; i >= 0; i--) {
                                    if (activitys.get(i) instanceof AbstractBaseActivity) {
                                        if (!(activitys.get(i)).isFinishing()
                                                && !activity.isFinishing()) {
                                            ((AbstractBaseActivity) activitys
                                                    .get(i)).getFutureNetStateWIndow().showConnected();
                                        }
                                    }
                                }
                            }
                        });
                    }
                    // A successful login clears the failure count kept by QuoteNetTimeoutHelper,
                    // whether or not any window was updated.
                    QuoteNetTimeoutHelper.getInstance().resetFailures();
                }

                @Override
                public void onConnecting(int connectCount) {
                    // Only the windows change to "connecting"; the failure count is not touched
                    // here.
                    final Activity activity = HsActivityManager.getInstance().getCurrentActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Stack<Activity> activitys = HsActivityManager.getInstance().getActivityStack();
                                int size = activitys.size();
                                for (int i = size - 1; i >= 0; i--) {
                                    if (activitys.get(i) instanceof AbstractBaseActivity) {
                                        if (!(activitys.get(i)).isFinishing()
                                                && !activity.isFinishing()) {
                                            ((AbstractBaseActivity) activitys
                                                    .get(i)).getFutureNetStateWIndow().showConnecting();
                                        }

                                    }
                                }

                            }
                        });
                    }
                }
            });

        }
    }

    /**
     * Starts the social share and analytics helper for the given application.
     */
    public static void initMobclick(Application application) {
        MobclickAgentUtils.initSocialShare(application);
    }

    /**
     * Stops the same helper that initMobclick started.
     */
    public static void stopMobclick(Application application) {
        MobclickAgentUtils.onFinish(application);
    }

    /**
     * Returns at once if the X5 core is already set up. Otherwise it turns off Android ID, device
     * ID, subscriber ID and other sensitive API access before initX5Environment, so those settings
     * are in place when the engine starts.
     */
    public static void initTbsSdk(Application application) {
        if (QbSdk.isTbsCoreInited()) {
            return;
        }

        QbSdk.canGetAndroidId(false);
        QbSdk.canGetDeviceId(false);
        QbSdk.canGetSubscriberId(false);
        QbSdk.disableSensitiveApi();

        // 预先初始化x5内核
        QbSdk.initX5Environment(application, null);
    }
}
