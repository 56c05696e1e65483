// Stand-in for the Umeng common SDK's UMConfigure (com.umeng.commonsdk, not available): keeps the
// app key, channel and the user's consent; nothing is sent.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public final class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;
    private static final String TAG = "UMConfigure";

    private static boolean logEnabled;
    private static String appKey;
    private static String channel;
    private static boolean policyGranted;
    private static boolean initialized;

    private UMConfigure() {
    }

    public static synchronized void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static synchronized void preInit(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
        log("preInit " + key + " " + channelName);
    }

    public static synchronized void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
        log("policy granted " + granted);
    }

    /** Takes effect only after the user's consent was submitted. */
    public static synchronized void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        // The context and pushSecret arguments are ignored here, while the Umeng SDK hands the
        // push secret on to its push service.
        if (!policyGranted) {
            log("init refused: no consent");
            return;
        }
        appKey = key;
        channel = channelName;
        initialized = true;
        log("init " + appKey + " " + channel + " type " + deviceType);
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.d(TAG, message + (initialized ? " (initialized)" : ""));
        }
    }
}
