package com.wellebex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The app's own settings in a preferences file: the parameter values the user or the app
 * changed, kept over the built-in and downloaded ones.
 */
public class ShPrefUtils {

    private static final String PREFS_NAME = "winner_config_pref";
    private static ShPrefUtils instance;

    private final SharedPreferences prefs;

    private ShPrefUtils(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ShPrefUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ShPrefUtils(context.getApplicationContext());
        }
        return instance;
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
