// Stand-in for the hybrid framework's AppConfig (com.wellebex.gmubase, not available): the
// device id and the framework's sandbox folder, set when HybridCore is initialised.
package com.wellebex.gmubase.manager;

import android.content.Context;

import java.io.File;

public final class AppConfig {

    /** App-private folder (with a trailing '/') that holds the GMU files: files/gmu/. */
    public static String QII__LOCAL_FILEPATH_TRANSFER;

    private static String sDeviceId;

    private AppConfig() {
    }

    static void init(Context context) {
        QII__LOCAL_FILEPATH_TRANSFER = new File(context.getFilesDir(), "gmu").getAbsolutePath() + File.separator;
    }

    public static void setDeviceID(String deviceId) {
        sDeviceId = deviceId;
    }
}
