// Stand-in for the Kingstar terminal-information SDK (com.kingstar.info, not available): the
// device description a futures counter asks for, read from android.os.Build and Settings:
// "OS=Android <version>;DEVICE=<maker> <model>;ID=<android id>".
package com.kingstar.info;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class infomanager {

    private infomanager() {
    }

    public static String getSystemInfo(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "OS=Android " + Build.VERSION.RELEASE
                + ";DEVICE=" + (Build.MANUFACTURER + " " + Build.MODEL).trim()
                + ";ID=" + (id == null ? "" : id);
    }
}
