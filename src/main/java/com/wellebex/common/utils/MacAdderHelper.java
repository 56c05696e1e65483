/*
 * Reads the Wi-Fi MAC address by scanning network interfaces for wlan0 and formatting its hardware
 * bytes, then by asking WifiManager, and returns "" when both give nothing. Each attempt catches
 * and logs its own exceptions, so a failed interface scan still lets the WifiManager fallback run.
 */
package com.wellebex.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The Wi-Fi MAC address as "aa:bb:cc:dd:ee:ff": from the wlan0 interface, else from WifiManager
 * (which newer systems answer with a fixed placeholder), else "".
 */
public final class MacAdderHelper {

    private MacAdderHelper() {
    }

    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                // An interface without a hardware address does not end the search; the loop goes
                // on and may fall through to WifiManager.
                if (mac != null && mac.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        if (sb.length() > 0) {
                            sb.append(':');
                        }
                        // Formatting a Byte with %x treats it as unsigned, so byte -86 gives "aa"
                        // and byte 10 gives "0a".
                        sb.append(String.format("%02x", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            HsLog.error(e);
        }
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A missing service or connection info leads to the empty-string result, not an
            // exception.
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            HsLog.error(e);
        }
        return "";
    }
}
