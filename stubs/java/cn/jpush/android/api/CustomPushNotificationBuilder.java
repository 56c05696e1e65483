// Stand-in for the JPush SDK's CustomPushNotificationBuilder (cn.jpush.android.api, not
// available): the layout and options for the SDK's own notifications, kept as given.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {

    public final int layoutId;
    public final int iconViewId;
    public final int titleViewId;
    public final int textViewId;
    public int statusBarDrawable;
    public int layoutIconDrawable;
    public int notificationFlags;
    public int notificationDefaults;
    public String developerArg0;

    public CustomPushNotificationBuilder(Context context, int layoutId, int iconViewId, int titleViewId, int textViewId) {
        this.layoutId = layoutId;
        this.iconViewId = iconViewId;
        this.titleViewId = titleViewId;
        this.textViewId = textViewId;
    }
}
