// Stand-in for the account-opening SDK's NetworkUtils (com.beldavia.common, not available).
package com.beldavia.common.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** Every non-loopback address of the device (IPv6 without its zone), comma-separated. */
    public static String getAllLocalIp() {
        StringBuilder ips = new StringBuilder();
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return "";
            }
            for (NetworkInterface nif : Collections.list(interfaces)) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    String ip = address.getHostAddress();
                    int zone = ip.indexOf('%');
                    ips.append(ips.length() == 0 ? "" : ",").append(zone >= 0 ? ip.substring(0, zone) : ip);
                }
            }
        } catch (SocketException ignored) {
            // no interface list: what was found so far
        }
        return ips.toString();
    }
}
