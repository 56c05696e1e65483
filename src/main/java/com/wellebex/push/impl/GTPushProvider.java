/*
 * Implements PushService on top of the Getui SDK. It initialises through GTInitUtil, and each
 * on/off, status and client-id call goes to PushManager's singleton. setPushNotification stores
 * custom layout view ids in a GTNotificationContentInfo that getNotificationContentInfo hands out.
 * That value stays null until setPushNotification has run. Tag, alias and notification-clearing
 * requests do nothing in this provider.
 */
package com.wellebex.push.impl;

import android.app.Application;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.wellebex.common.utils.HsLog;
import com.wellebex.getui.GTNotificationContentInfo;
import com.wellebex.getui.utils.GTInitUtil;
import com.wellebex.push.HsTagAliasCallback;
import com.wellebex.push.PushService;
import com.igexin.sdk.PushManager;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * 个推推送
 */
@Keep
public class GTPushProvider implements PushService {
    private static final String TAG = "GTMessageService";

    /**
     * Null until setPushNotification runs, and replaced on each later call.
     */
    private GTNotificationContentInfo mNotificationContentInfo;

    @Override
    public boolean initPushService(Application application, boolean debuggable) {
        GTInitUtil.initGTSdk(application, debuggable);
        return true;
    }

    @Override
    public void setPushNotification(Context context, int layoutId, int iconViewId, int titleViewId,
                                    int textViewId, int iconTipId, int layoutIconDrawable,
                                    int notificationFlags, int notificationDefaults, int builderId) {
        HsLog.debug(TAG,"setPushNotification");
        // The built info carries only the layout and view ids; the drawable, flag, defaults and
        // builderId arguments are not stored in it.
        mNotificationContentInfo = new GTNotificationContentInfo.Builder()
                .setLayoutId(layoutId)
                .setIconId(iconViewId)
                .setIconTipId(iconTipId)
                .setTextId(textViewId)
                .setTitleId(titleViewId)
                .build();


    }

    public GTNotificationContentInfo getNotificationContentInfo() {
        return mNotificationContentInfo;
    }

    @Override
    public void clearNotificationById(Context context, int id) {

    }

    @Override
    public String getRegistrationID(Context context) {
        // Getui's client id serves as the registration id.
        return PushManager.getInstance().getClientid(context);
    }

    @Override
    public boolean isPushStopped(Context context) {
        // The SDK reports whether push is on, so the result is negated to answer "stopped".
        return !PushManager.getInstance().isPushTurnedOn(context);
    }

    @Override
    public void resumePush(Context context) {
        PushManager.getInstance().turnOnPush(context);
    }

    @Override
    public void stopPush(Context context) {
        PushManager.getInstance().turnOffPush(context);
    }

    @Override
    public String getKeyForRegistrationID() {
        // Name under which this provider's registration id is stored or reported, which differs
        // from JPush's key.
        return "gt_client_id";
    }

    @Override
    public void init(@NonNull @NotNull Context context) {

    }

    @Override
    public void setAliasAndTags(Context context, String alias, Set<String> tags, HsTagAliasCallback callback) {

    }
}
