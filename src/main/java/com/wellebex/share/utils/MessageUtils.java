/*
 * Shows a short toast near the screen centre, and an alert dialog with one button, of which at
 * most one is open at a time across all callers. The static mAlertDialog marks the open dialog:
 * showDialog does nothing while it is set. It is cleared either when the button is pressed or when
 * the dialog's window view detaches.
 */
package com.wellebex.share.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * 提示消息
 */

public class MessageUtils {
    /**
     * Shared by every caller. Non-null means a dialog from showDialog is still on screen, and it
     * keeps that dialog and its context reachable until cleared.
     */
    private static AlertDialog mAlertDialog;

    /**
     * present toast with gravity = Gravity.CENTER
     */
    public static void showToast(Context mContext, String message) {
        Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 20);
        toast.show();
    }

    public static void showDialog(Context mContext, String message, final DialogInterface.OnClickListener listener, String title, String buttonText) {
        // A request made while another dialog is tracked is dropped silently, and its listener is
        // never called.
        if (mAlertDialog != null) {
            return;
        }
        if (ActivityUtils.isActivityFinished(mContext)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(title).setMessage(message);
        builder.setNegativeButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The field is cleared before the listener runs, so the listener can open the next
                // dialog itself.
                mAlertDialog = null;
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        });
        // The dialog is not cancelable, so the button is the only way to close it. The button
        // handler resets mAlertDialog, and so does removal of the dialog window (e.g. when the
        // activity is destroyed).
        builder.setCancelable(false);
        final AlertDialog shownDialog = builder.show();
        mAlertDialog = shownDialog;
        mAlertDialog.setCanceledOnTouchOutside(false);
        shownDialog.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The identity check stops a late detach of an older dialog from clearing the
                // reference to a newer one.
                if (mAlertDialog == shownDialog) {
                    mAlertDialog = null;
                }
            }
        });
    }

}
