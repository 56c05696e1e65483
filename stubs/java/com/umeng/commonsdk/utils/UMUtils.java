// Stand-in for the Umeng common SDK's UMUtils (com.umeng.commonsdk, not available).
package com.umeng.commonsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class UMUtils {

    private UMUtils() {
    }

    /** The manifest meta-data UMENG_CHANNEL, or null when there is none. */
    public static String getChannelByXML(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
            return channel == null ? null : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
