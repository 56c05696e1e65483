/*
 * Groups Android runtime permissions into fixed arrays and checks or requests a group as a whole.
 * Each request method picks an array and passes it to requestPermissions, which adds a
 * PermissionsFragment to the activity to do the asking. Each check method passes to
 * hasPermissions, which requires every permission in the array to be granted. getNoticeMessage
 * maps a group name to the text shown to the user before asking.
 */
package com.wellebex.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;

/**
 * Runtime permissions: checks, and requests through a PermissionsFragment added to the activity,
 * which reports to the callback and removes itself.
 */
public final class PermissionUtils {
    private static final String[] MOBILE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The camera group also includes storage access, so checkCameraPermissions is false while
     * storage is refused.
     */
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PermissionUtils() {
    }

    public static void requestPermissions(FragmentActivity activity, String[] permissions,
                                          IPermissionsCallback callback) {
        // commitAllowingStateLoss avoids the exception that commit throws once the activity has
        // saved its state; the added fragment then makes the request and reports to the callback.
        activity.getSupportFragmentManager().beginTransaction()
                .add(PermissionsFragment.newInstance(permissions, callback), "PermissionsFragment")
                .commitAllowingStateLoss();
    }

    public static void requestLocationPermissions(FragmentActivity activity, IPermissionsCallback callback) {
        requestPermissions(activity, LOCATION_PERMISSIONS, callback);
    }

    /** The phone group, then location, as the trade login's notice names them. */
    public static void requestMobileAndLocationPermissions(FragmentActivity activity, IPermissionsCallback callback) {
        // Copies the phone array into a longer one and appends location after it: 1 + 2 entries
        // give READ_PHONE_STATE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION in that order.
        String[] both = Arrays.copyOf(MOBILE_PERMISSIONS, MOBILE_PERMISSIONS.length + LOCATION_PERMISSIONS.length);
        System.arraycopy(LOCATION_PERMISSIONS, 0, both, MOBILE_PERMISSIONS.length, LOCATION_PERMISSIONS.length);
        requestPermissions(activity, both, callback);
    }

    public static void requestCameraPermissions(FragmentActivity activity, IPermissionsCallback callback) {
        requestPermissions(activity, CAMERA_PERMISSIONS, callback);
    }

    public static void requestExternalStoragePermissions(FragmentActivity activity, IPermissionsCallback callback) {
        requestPermissions(activity, STORAGE_PERMISSIONS, callback);
    }

    public static boolean checkMobilePermissions(Context context) {
        return hasPermissions(context, MOBILE_PERMISSIONS);
    }

    public static boolean checkLocationPermissions(Context context) {
        return hasPermissions(context, LOCATION_PERMISSIONS);
    }

    public static boolean checkCameraPermissions(Context context) {
        return hasPermissions(context, CAMERA_PERMISSIONS);
    }

    /**
     * Photo access is checked as the storage group.
     */
    public static boolean checkPhotoPermissions(Context context) {
        return hasPermissions(context, STORAGE_PERMISSIONS);
    }

    private static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            // Stops at the first permission not granted; an empty array would return true.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Text telling the user why a group is needed: a four-character name on the first line (shown
     * in bold by callers), then the purpose. Empty for an unknown group.
     */
    public static String getNoticeMessage(String group) {
        // The constant is compared with equals, so a null group falls through to the empty string.
        if ("MobilePermissions".equals(group)) {
            return "电话权限\n用于读取设备识别码，完成交易登录时的终端信息报送。\n";
        } else if ("LocationPermissions".equals(group)) {
            return "位置信息\n用于获取设备所在位置，完成交易登录时的终端信息报送。\n";
        }
        return "";
    }
}
