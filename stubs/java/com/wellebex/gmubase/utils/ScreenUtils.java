// Stand-in for the hybrid framework's ScreenUtils (com.wellebex.gmubase, not available).
package com.wellebex.gmubase.utils;

import android.content.Context;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
