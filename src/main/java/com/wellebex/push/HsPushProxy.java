/*
 * Static front for the push provider. Each method fetches the PushService from JTRouter at call
 * time and forwards its arguments unchanged. When no service is registered, the methods return a
 * fixed fallback instead of failing: false from init, an empty string for the registration key and
 * id, true from isPushStopped, null for notification info, and nothing at all for the void calls.
 */
package com.wellebex.push;

import android.app.Application;
import android.content.Context;

import androidx.annotation.LayoutRes;

import com.wellebex.common.router.JTRouter;
import com.wellebex.getui.GTNotificationContentInfo;
import com.wellebex.push.impl.GTPushProvider;

import java.util.Set;

/**
 * 推送相关接口代理
 */
public final class HsPushProxy {

    /**
     * False means either that no PushService is registered or that the provider itself reported
     * failure.
     */
    public static boolean initPushService(Application app, boolean isProduction) {
        PushService pushService = getPushService();
        if (pushService == null) {
            return false;
        }
        return pushService.initPushService(app, isProduction);
    }

    public static String getKeyForRegistrationID() {
        PushService pushService = getPushService();
        if (pushService == null) {
            return "";
        }

        return pushService.getKeyForRegistrationID();
    }

    public static String getRegistrationID(Context context) {
        PushService pushService = getPushService();
        if (pushService == null) {
            return "";
        }

        return pushService.getRegistrationID(context);
    }

    /**
     * The resource ids pass through in the same order, even though PushService names these
     * parameters differently.
     */
    public static void setPushNotification(Context context, @LayoutRes int builderId, int notifSmallIcon,
                                           int layoutContentId, int layoutTitleId, int layoutIconId,
                                           int layoutTimeId, int layoutTextId, int settingRing, int settingSound) {
        PushService pushService = getPushService();
        if (pushService == null) {
            return;
        }

        pushService.setPushNotification(context, builderId, notifSmallIcon, layoutContentId, layoutTitleId,
                layoutIconId, layoutTimeId, layoutTextId, settingRing, settingSound);
    }

    public static void clearNotificationById(Context context, int notificationId){
        PushService pushService = getPushService();
        if (pushService == null) {
            return;
        }

        pushService.clearNotificationById(context, notificationId);
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, HsTagAliasCallback callback) {
        PushService pushService = getPushService();
        if (pushService == null) {
            return;
        }

        pushService.setAliasAndTags(context,alias,tags,callback);
    }

    /**
     * With no provider, push is reported as stopped, so callers treat it as off.
     */
    public static boolean isPushStopped(Context ctx){
        PushService pushService = getPushService();
        if (pushService == null) {
            return true;
        }

        return pushService.isPushStopped(ctx);
    }

    public static void resumePush(Context ctx){
        PushService pushService = getPushService();
        if (pushService == null) {
            return;
        }

        pushService.resumePush(ctx);
    }

    public static void stopPush(Context ctx){
        PushService pushService = getPushService();
        if (pushService == null) {
            return;
        }

        pushService.stopPush(ctx);
    }

    private static PushService getPushService() {
        return JTRouter.getInstance().getService(PushService.class);
    }

    /**
     * Only a GTPushProvider exposes notification content info; for any other provider, or none,
     * this returns null.
     */
    public static GTNotificationContentInfo getNotificationContentInfo() {
        PushService pushService = getPushService();
        if (pushService == null) {
            return null;
        }
        if (pushService instanceof GTPushProvider) {
            GTPushProvider provider = (GTPushProvider) pushService;
            return provider.getNotificationContentInfo();
        } else {
            return null;
        }
    }


}
