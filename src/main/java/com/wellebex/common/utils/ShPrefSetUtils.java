/*
 * Keeps trading settings under keys the caller chooses, in a private preferences file of their
 * own. The one instance is created lazily from the application context, so no activity is held.
 * Writes use apply(), which updates memory at once and stores to disk later, so a read right after
 * a write already sees the new value.
 */
package com.wellebex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Trading preferences the user sets per contract, such as the default order lots.
 */
public class ShPrefSetUtils {

    private static final String PREFS_NAME = "winner_set_pref";
    private static ShPrefSetUtils instance;

    private final SharedPreferences prefs;

    private ShPrefSetUtils(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ShPrefSetUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ShPrefSetUtils(context.getApplicationContext());
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
