package com.wellebex.quote.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.wellebex.quote.R;
import com.wellebex.widget.dialog.HsAlertDialog;

import org.robolectric.shadows.ShadowDialog;

/** The app's alert (HsAlertDialog) on top: its message, and its confirming button pressed. */
final class Shown {

    private Shown() {
    }

    static HsAlertDialog alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof HsAlertDialog && dialog.isShowing() ? (HsAlertDialog) dialog : null;
    }

    /** The message of the alert showing, or null. */
    static String message() {
        HsAlertDialog dialog = alert();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.dialog_trade_alert_message)).getText().toString();
    }

    /** Presses the right-hand (or only) button of the alert showing. */
    static void confirm() {
        HsAlertDialog dialog = alert();
        View right = dialog.findViewById(R.id.dialog_trade_alert_bottom_right);
        if (right == null || right.getVisibility() != View.VISIBLE) {
            right = dialog.findViewById(R.id.dialog_trade_alert_bottom);
        }
        right.performClick();
    }
}
