/*
 * Contract that a push provider implements so that HsPushProxy can reach it through JTRouter. It
 * covers initialisation, registration id lookup, notification layout setup, clearing one
 * notification, alias and tag binding with a result callback, and stopping or resuming push.
 */
package com.wellebex.push;

import android.app.Application;
import android.content.Context;

import androidx.annotation.LayoutRes;

import com.wellebex.common.router.template.IProvider;

import java.util.Set;

public interface PushService extends IProvider {

    boolean initPushService(Application app, boolean isProduction);

    String getKeyForRegistrationID();

    String getRegistrationID(Context context);

    /**
     * HsPushProxy matches these parameters by position: builderId goes to viewId, notifSmallIcon
     * to notifSmallIconId, and so on through settingSound to notificationSoundId.
     */
    void setPushNotification(Context context, @LayoutRes int viewId, int notifSmallIconId, int contentViewId,
                             int titleViewId, int iconViewId, int timeViewId, int textViewId, int notificationRingTypeId,
                             int notificationSoundId);

    void clearNotificationById(Context context, int notificationId);

    void setAliasAndTags(Context context, String alias, Set<String> tags, HsTagAliasCallback callback);

    public boolean isPushStopped(Context ctx);
    public void resumePush(Context ctx);
    public void stopPush(Context ctx);

}
