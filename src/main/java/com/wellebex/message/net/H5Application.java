/*
 * Holds one process-wide Android Context in an eagerly created singleton and uses it to register
 * receivers for connectivity changes and to check whether an active network is available.
 * setContext must be called first: register and unregister return silently while the context is
 * null, but isNetworkAvailable requires it.
 */
package com.wellebex.message.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class H5Application {
    private static H5Application instance = new H5Application();
    private Context context;

    public static H5Application getInstance() {
        return instance;
    }

    public void setContext(Context ctx) {
        context = ctx;
    }

    public void registerNetworkReceiver(BroadcastReceiver receiver) {
        if (context == null)
            return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
    }

    public void unregisterNetworkReceiver(BroadcastReceiver receiver) {
        if (context == null)
            return;
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered; it is
            // caught here and only logged.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null, which reports false.
        return networkInfo != null && networkInfo.isAvailable();
    }

    public Context getContext() {
        return context;
    }

}
