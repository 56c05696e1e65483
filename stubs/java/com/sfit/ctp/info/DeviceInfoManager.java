// Stand-in for the SFIT CTP terminal-information SDK (com.sfit.ctp.info, not available): the
// device description for the CTP login as UTF-8 bytes, read from android.os.Build, Settings and
// the display: "Android@<version>@<maker> <model>@<android id>@<w>x<h>".
package com.sfit.ctp.info;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.nio.charset.StandardCharsets;

public final class DeviceInfoManager {

    private DeviceInfoManager() {
    }

    public static byte[] getDeviceInfo(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        String info = "Android@" + Build.VERSION.RELEASE
                + "@" + (Build.MANUFACTURER + " " + Build.MODEL).trim()
                + "@" + (id == null ? "" : id)
                + "@" + dm.widthPixels + "x" + dm.heightPixels;
        return info.getBytes(StandardCharsets.UTF_8);
    }
}
