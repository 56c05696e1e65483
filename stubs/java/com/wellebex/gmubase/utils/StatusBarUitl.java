// Stand-in for the hybrid framework's StatusBarUitl (com.wellebex.gmubase, not available):
// status bar height and dark/light status bar text.
package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class StatusBarUitl {

    private StatusBarUitl() {
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** dark: dark text and icons for a light status bar; otherwise light ones. */
    @SuppressWarnings("deprecation")
    public static void setStatusTextColor(boolean dark, Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
