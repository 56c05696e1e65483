/*
 * Checks PermissionUtils against Robolectric's permission shadows on a bare FragmentActivity. Each
 * callback report is appended as text to results, so a test compares the whole sequence of
 * reports. One test grants camera and storage first and expects a granted report with no system
 * request. The other leaves location ungranted and answers the system request with fine location
 * denied and coarse granted. It expects only the denied permission reported and the helper
 * fragment removed.
 */
package com.wellebex.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    private final List<String> results = new ArrayList<>();
    private final IPermissionsCallback callback = new IPermissionsCallback() {
        @Override
        public void granted() {
            results.add("granted");
        }

        @Override
        public void denied(String[] permissions) {
            // The denied names are joined by commas, such as "denied
            // android.permission.ACCESS_FINE_LOCATION".
            results.add("denied " + String.join(",", permissions));
        }
    };

    @Test
    public void grantedPermissionsAreReportedWithoutAsking() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        PermissionUtils.requestCameraPermissions(activity, callback);
        // Runs what the request posted to the main looper before the results are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("granted"), results);
        // No recorded request shows that the system dialog was never asked for.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void refusalFromTheSystemDialogIsReportedAsDenied() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertEquals(false, PermissionUtils.checkLocationPermissions(activity));

        PermissionUtils.requestLocationPermissions(activity, callback);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);

        // The result is fed back by hand, in the order of requestedPermissions: fine location
        // denied, coarse location granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("denied " + Manifest.permission.ACCESS_FINE_LOCATION), results);
        // Once a result is delivered, no fragment tagged PermissionsFragment is left in the
        // activity.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PermissionsFragment"));
    }
}
