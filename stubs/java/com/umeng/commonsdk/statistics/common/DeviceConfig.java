// Stand-in for the Umeng common SDK's DeviceConfig (com.umeng.commonsdk, not available): the
// cached device identifiers the app overwrites by reflection.
package com.umeng.commonsdk.statistics.common;

public class DeviceConfig {

    private static String sImei = "";
    private static String sSecondImei = "";
    private static String sWifiMac = "";

    private DeviceConfig() {
    }
}
