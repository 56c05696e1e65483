/*
 * Static helpers that act on the whole app rather than on one page. onSessionTimeout drops the
 * trade session only when one exists: it clears the network session number and the stored session
 * list, then forwards to the trade login page. restartApp starts the package's launch intent in a
 * fresh task and then calls exitApp. exitApp finishes every activity the activity manager tracks
 * and kills the process, so code after a restartApp call does not run.
 */
package com.wellebex.business.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import androidx.core.content.ContextCompat;

import com.wellebex.business.hswidget.popwindow.FutureTradeBackPopupWIndow;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.utils.ForwardUtils;

/**
 * 各模块共用的应用级操作：沉浸式状态栏、成交提示、会话超时、重启与退出应用。
 */
public class BaseModuleTools {

    /** 状态栏可设为透明（沉浸式）时为 true */
    public static boolean isImmersiveEnabled() {
        // Window.setStatusBarColor exists from API 21 (Lollipop), so setStatusBarColor below does
        // nothing on older devices.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void setStatusBarColor(int colorRes, Activity activity) {
        if (isImmersiveEnabled()) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }

    /** 非 AbstractBaseActivity 页面上的成交回报提示 */
    public static void showTradeBackPopup(Activity activity, String message) {
        new FutureTradeBackPopupWIndow(activity).showMessage(message);
    }

    /** 应用在后台超过会话时限后回到前台：交易会话作废，从当前页面转到交易登录 */
    public static void onSessionTimeout(Activity activity) {
        // Without a current session there is nothing to invalidate, so the user stays on the
        // current page and no login page is opened.
        if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() == null) {
            return;
        }
        MacsNetManager.setSessionNo(null);
        HsConfiguration.getInstance().getTradeInfoConfig().clearSessionList();
        ForwardUtils.forward(activity, ForwardUtils.TRADE_LOGIN_PAGE);
    }

    public static void restartApp() {
        restartApp(HsConfiguration.getInstance().getContext());
    }

    /** 关闭所有页面，从启动页重新开始，并结束当前进程 */
    public static void restartApp(Context context) {
        // getLaunchIntentForPackage can return null; then no new task is started, but exitApp
        // below still ends the process.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK is required when starting from a non-activity context such as the
            // application context; CLEAR_TASK drops the old back stack so the launch page is the
            // only one left.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        exitApp();
    }

    public static void exitApp() {
        HsActivityManager.getInstance().finishAllActivities();
        Process.killProcess(Process.myPid());
    }
}
