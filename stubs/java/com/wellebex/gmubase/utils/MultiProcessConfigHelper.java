// Stand-in for the hybrid framework's MultiProcessConfigHelper (com.wellebex.gmubase, not
// available): settings shared by the app's processes, kept in a SharedPreferences file that is
// re-read on every access. There is no service process behind it.
package com.wellebex.gmubase.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class MultiProcessConfigHelper {

    private static final String PREFS = "gmu_multi_process_config";

    public interface OnConfigReadListener {
        void onConfigRead(String[] values);
    }

    private MultiProcessConfigHelper() {
    }

    /** Reports the values of keys (null for a missing key), in order. */
    public static void readConfig(Context context, OnConfigReadListener listener, String... keys) {
        SharedPreferences prefs = prefs(context);
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = prefs.getString(keys[i], null);
        }
        if (listener != null) {
            listener.onConfigRead(values);
        }
    }

    public static void setConfig(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    /** Nothing runs in another process, so there is nothing to stop. */
    public static void stopService(Context context) {
    }

    @SuppressWarnings("deprecation")
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
    }
}
