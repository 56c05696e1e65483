// Stand-in for the hybrid framework's PermissionCallBack (com.wellebex.gmubase, not available).
// The bundle holds "permissions" (String[]) and "grantResults" (int[]).
package com.wellebex.gmubase.utils;

import android.os.Bundle;

public interface PermissionCallBack {
    void onSucessed(Bundle bundle);

    void onFailed(Bundle bundle);
}
