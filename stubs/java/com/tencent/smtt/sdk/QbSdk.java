// Stand-in for the Tencent X5 web core SDK entry (com.tencent.smtt.sdk.QbSdk, not available): no
// X5 core is loaded, pages use the system WebView. It keeps the privacy switches the app sets.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.Log;

public final class QbSdk {

    private static boolean coreInited;
    private static boolean canGetAndroidId = true;
    private static boolean canGetDeviceId = true;
    private static boolean canGetSubscriberId = true;
    private static boolean sensitiveApiDisabled;

    public interface PreInitCallback {
        void onCoreInitFinished();

        /** isX5: whether the X5 core serves web views (never, here). */
        void onViewInitFinished(boolean isX5);
    }

    private QbSdk() {
    }

    public static synchronized boolean isTbsCoreInited() {
        return coreInited;
    }

    public static synchronized void canGetAndroidId(boolean allowed) {
        canGetAndroidId = allowed;
    }

    public static synchronized void canGetDeviceId(boolean allowed) {
        canGetDeviceId = allowed;
    }

    public static synchronized void canGetSubscriberId(boolean allowed) {
        canGetSubscriberId = allowed;
    }

    public static synchronized void disableSensitiveApi() {
        sensitiveApiDisabled = true;
    }

    /** Marks the web core ready (the system WebView) and reports that no X5 core is used. */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        synchronized (QbSdk.class) {
            coreInited = true;
            Log.i("QbSdk", "system WebView in use; androidId=" + canGetAndroidId + " deviceId=" + canGetDeviceId
                    + " subscriberId=" + canGetSubscriberId + " sensitiveApiDisabled=" + sensitiveApiDisabled);
        }
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
