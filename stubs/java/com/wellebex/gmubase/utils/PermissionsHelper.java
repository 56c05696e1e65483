// Stand-in for the hybrid framework's PermissionsHelper (com.wellebex.gmubase, not available):
// asks for runtime permissions through a headless fragment and reports the outcome.
package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public final class PermissionsHelper {

    private PermissionsHelper() {
    }

    /**
     * Reports success at once when every permission is held; otherwise asks the user (only a
     * FragmentActivity can ask) and reports on the main thread.
     */
    public static void checkPermission(final Activity activity, final String[] permissions, final PermissionCallBack callback) {
        int[] results = new int[permissions.length];
        boolean all = true;
        for (int i = 0; i < permissions.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
            all &= results[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (all || !(activity instanceof FragmentActivity) || activity.isFinishing()) {
            report(callback, permissions, results);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RequestFragment fragment = new RequestFragment();
                fragment.permissions = permissions;
                fragment.callback = callback;
                ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                        .add(fragment, RequestFragment.class.getName()).commitAllowingStateLoss();
            }
        });
    }

    static void report(PermissionCallBack callback, String[] permissions, int[] results) {
        if (callback == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putStringArray("permissions", permissions);
        bundle.putIntArray("grantResults", results);
        boolean all = results.length == permissions.length;
        for (int result : results) {
            all &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (all) {
            callback.onSucessed(bundle);
        } else {
            callback.onFailed(bundle);
        }
    }

    /** Asks once, reports, and removes itself. */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 0x7e01;
        String[] permissions;
        PermissionCallBack callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // recreated without its request: nothing to ask
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            report(callback, permissions, grantResults);
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
