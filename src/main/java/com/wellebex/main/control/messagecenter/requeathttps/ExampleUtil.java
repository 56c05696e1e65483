/*
 * Static connectivity check. It reads the active network from the system ConnectivityManager
 * through the application context and returns true only when such a network exists and is
 * connected.
 */
package com.wellebex.main.control.messagecenter.requeathttps;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 推送设置的辅助方法。
 */
public class ExampleUtil {

    /** 当前是否有可用的网络连接（别名、标签设置超时后据此决定是否重试）。 */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and a missing active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
