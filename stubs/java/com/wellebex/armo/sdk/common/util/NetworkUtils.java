// Stand-in for the armo network SDK: network availability and connect-time measurement.
package com.wellebex.armo.sdk.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellebex.armo.sdk.common.config.DtkConfig;
import com.wellebex.armo.sdk.common.config.NetworkAddr;
import com.wellebex.armo.sdk.interfaces.net.NetworkMeasureListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

public class NetworkUtils {
    /** True when the device has a connected network (needs DtkConfig.setApplication). */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable() {
        Context context = DtkConfig.getInstance().getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Measures, one address after the other on the calling thread, how long a TCP connect takes,
     * and reports each result (millis, or -1 with error set when the connect fails).
     */
    public static void measure(List<NetworkAddr> addresses, NetworkMeasureListener listener) {
        for (NetworkAddr addr : addresses) {
            int timeout = addr.getTimeout() > 0 ? addr.getTimeout() : DtkConfig.getInstance().getTimeout();
            long start = System.nanoTime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(addr.getHost(), addr.getPort()), timeout);
                long millis = (System.nanoTime() - start) / 1000000L;
                listener.onMeasured(addr, millis, false);
            } catch (IOException | IllegalArgumentException e) {
                listener.onMeasured(addr, -1, true);
            }
        }
    }
}
