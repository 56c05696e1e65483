// Stand-in for the hybrid framework's NetworkManager (com.wellebex.gmubase, not available):
// connectivity as the system's ConnectivityManager reports it.
package com.wellebex.gmubase.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellebex.gmubase.manager.HybridCore;

public class NetworkManager {

    private static final NetworkManager INSTANCE = new NetworkManager();

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    /** False also when the framework has no context yet. */
    @SuppressWarnings("deprecation")
    public boolean isNetworkConnected() {
        HybridCore core = HybridCore.getInstance();
        if (core == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) core.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
