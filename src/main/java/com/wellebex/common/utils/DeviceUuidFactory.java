package com.wellebex.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A stable device id: made once from ANDROID_ID (or at random where that is missing or the known
 * shared value) and kept in preferences, so it survives restarts.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    /** The ANDROID_ID that many devices of one old model share. */
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

    private static DeviceUuidFactory instance;

    private final String uuid;

    @SuppressLint("HardwareIds")
    private DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String stored = prefs.getString(PREFS_DEVICE_ID, null);
        if (stored == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId) && !SHARED_ANDROID_ID.equals(androidId)) {
                stored = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
            } else {
                stored = UUID.randomUUID().toString();
            }
            prefs.edit().putString(PREFS_DEVICE_ID, stored).apply();
        }
        uuid = stored;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DeviceUuidFactory(context.getApplicationContext());
        }
    }

    public static synchronized DeviceUuidFactory getInstance(Context context) {
        init(context);
        return instance;
    }

    public String getDeviceUuid() {
        return uuid;
    }
}
