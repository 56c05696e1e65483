// Stand-in for the GMU base library's LogUtils (com.wellebex.gmubase, not available): only the
// member the app calls, written to android.util.Log.
package com.wellebex.gmubase.utils;

import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
