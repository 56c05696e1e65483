/*
 * Stores one advertisement model as a JSON string under a single key in a private preferences
 * file, so each save replaces the previous one. load reverses saveConfig with fastjson and turns a
 * missing, empty or unparsable value into null; clearConfig removes the key.
 */
package com.wellebex.main.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.wellebex.common.utils.HsLog;

/**
 * Keeps the launch-screen advertisement for the next start (written by AdvertiseConfigService,
 * read by the launch screen).
 */
public final class AdvertiseConfig {
    private static final String PREFS = "advertise_config";
    private static final String KEY = "open_page";

    private AdvertiseConfig() {
    }

    /** The stored advertisement, or null when there is none. */
    public static AdvertiseConfigModel load(Context context) {
        String json = prefs(context).getString(KEY, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // A stored value that no longer parses is logged and treated as absent instead of failing
        // the caller.
        try {
            return JSON.parseObject(json, AdvertiseConfigModel.class);
        } catch (Exception e) {
            HsLog.error(e);
            return null;
        }
    }

    public static void saveConfig(Context context, AdvertiseConfigModel model) {
        // commit writes synchronously before returning, so a load right after sees the new value.
        prefs(context).edit().putString(KEY, JSON.toJSONString(model)).commit();
    }

    public static void clearConfig(Context context) {
        prefs(context).edit().remove(KEY).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
