// Stand-in for the hybrid framework's ResUtil (com.wellebex.gmubase, not available): unique ids
// from android.view.View.generateViewId.
package com.wellebex.gmubase.utils;

import android.view.View;

public final class ResUtil {

    private ResUtil() {
    }

    public static int generateId() {
        return View.generateViewId();
    }
}
