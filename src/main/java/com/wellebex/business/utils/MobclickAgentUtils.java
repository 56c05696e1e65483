/*
 * Starts social sharing and analytics when configured, and passes page, lifecycle, event and
 * sign-in calls unchanged to JTSocialEventProxy.
 */
package com.wellebex.business.utils;

import android.content.Context;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.router.JTRouter;
import com.wellebex.common.utils.HsLog;
import com.wellebex.social.JTSocialEventProxy;
import com.wellebex.social.JTSocialInitProxy;

import java.util.Map;

/**
 * 统计上报Utils
 */
public class MobclickAgentUtils {

    public static void initSocialShare(Context context) {
        // Runs only when the information-sharing flag or the mobclick_agent flag is on. Both
        // provider classes are looked up by name under the same route, each in its own try, so a
        // missing class is logged at debug level and the other still registers.
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("isneed_infomation_share")|| HsConfiguration.getInstance().getParamConfig().getBoolean("mobclick_agent")) {
            try {
                JTRouter.registerProviderClass("/social/init", (Class) Class.forName("com.wellebex.social.umeng.UMSocialInitProvider"));
            } catch (Exception e) {
                HsLog.debug(e.getMessage());
            }
            try {
                JTRouter.registerProviderClass("/social/init", (Class) Class.forName("com.wellebex.social.lin.LinSocialInitProvider"));
            } catch (Exception e) {
                HsLog.debug(e.getMessage());
            }
            // Pre-initialisation runs after the registrations, with false as its second argument,
            // even if neither class was found.
            JTSocialInitProxy.preInitSocial(context, false);
        }
    }

    /**
     * Full initialisation, separate from the flag-guarded pre-initialisation above.
     */
    public static void initSocial(Context context) {
        JTSocialInitProxy.initSocial(context);
    }

    public static void onEvent(Context context, String eventId) {
        JTSocialEventProxy.onEvent(context, eventId);
    }

    public static void onEventWithParams(Context context, String eventId, Map<String, String> map) {
        JTSocialEventProxy.onEventWithParams(context, eventId, map);
    }

    public static void onResume(Context context) {
        JTSocialEventProxy.onResume(context);

    }

    public static void onPause(Context context) {
        JTSocialEventProxy.onPause(context);
    }

    public static void onPageStart(String pageName) {
        JTSocialEventProxy.onPageStart(pageName);
    }


    /**
     * The finish call maps to onKillProcess on the proxy.
     */
    public static void onFinish(Context context) {
        JTSocialEventProxy.onKillProcess(context);
    }

    public static void onPageEnd(String pageName) {
        JTSocialEventProxy.onPageEnd(pageName);
    }

    public static void signIn(String userId) {
        JTSocialEventProxy.onProfileSignIn(userId);
    }
}
