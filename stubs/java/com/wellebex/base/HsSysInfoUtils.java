// Stand-in for the terminal-information collector (com.wellebex.base, not available): reads the
// device's details from android.os.Build, Settings, the display and the network interfaces.
// sysInfo: "Android|<os version>|<maker model>|<android id>|<w>x<h>|<ipv4>" (empty where unknown);
// integrity: one '1' or '0' per field; abnormal type: "0" all collected, "2" some missing,
// "1" none collected, "3" collection failed.
package com.wellebex.base;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class HsSysInfoUtils {

    private static final HsSysInfoUtils INSTANCE = new HsSysInfoUtils();

    private String sysInfo = "";
    private String sysInfoIntegrity = "";
    private String abnormalType = "1";

    public static HsSysInfoUtils getInstance() {
        return INSTANCE;
    }

    public synchronized void collect(Context context) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            String[] fields = {
                    "Android",
                    Build.VERSION.RELEASE,
                    (Build.MANUFACTURER + " " + Build.MODEL).trim(),
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                    dm.widthPixels > 0 ? dm.widthPixels + "x" + dm.heightPixels : null,
                    localIpv4(),
            };
            StringBuilder info = new StringBuilder();
            StringBuilder integrity = new StringBuilder();
            int found = 0;
            for (int i = 0; i < fields.length; i++) {
                boolean has = fields[i] != null && !fields[i].isEmpty();
                found += has ? 1 : 0;
                info.append(i == 0 ? "" : "|").append(has ? fields[i] : "");
                integrity.append(has ? '1' : '0');
            }
            sysInfo = info.toString();
            sysInfoIntegrity = integrity.toString();
            abnormalType = found == fields.length ? "0" : found == 0 ? "1" : "2";
        } catch (RuntimeException e) {
            sysInfo = "";
            sysInfoIntegrity = "";
            abnormalType = "3";
        }
    }

    public synchronized String getSysInfo() {
        return sysInfo;
    }

    public synchronized String getSysInfoIntegrity() {
        return sysInfoIntegrity;
    }

    public synchronized String getAbnormalType() {
        return abnormalType;
    }

    private static String localIpv4() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
            // no interface list: the field stays unknown
        }
        return null;
    }
}
