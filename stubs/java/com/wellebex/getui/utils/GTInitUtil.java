// Stand-in for the Getui glue's start-up helper (com.wellebex.getui, not available): starts the
// Getui SDK stand-in for the application.
package com.wellebex.getui.utils;

import android.app.Application;
import android.util.Log;

import com.igexin.sdk.PushManager;

public final class GTInitUtil {

    private GTInitUtil() {
    }

    public static void initGTSdk(Application application, boolean debug) {
        PushManager.getInstance().initialize(application);
        if (debug) {
            Log.d("GTInitUtil", "client id " + PushManager.getInstance().getClientid(application));
        }
    }
}
