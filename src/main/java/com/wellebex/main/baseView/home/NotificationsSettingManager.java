/*
 * Asks for notification permission before the privacy flow continues. check() goes straight to
 * onContinue when push is disabled in MainApplication or notifications are already enabled.
 * Otherwise it shows a non-cancelable dialog: one button reports onRefused, and the other opens
 * the system notification settings and reports onContinue.
 */
package com.wellebex.main.baseView.home;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import androidx.core.app.NotificationManagerCompat;

import com.wellebex.common.constant.IntentTools;
import com.wellebex.main.R;
import com.wellebex.main.application.MainApplication;
import com.wellebex.widget.dialog.HsAlertDialog;

public class NotificationsSettingManager {

    /**
     * Callback when the notification permission dialog is over.
     */
    public interface NotificationsSettingCallback {
        void onContinue();
        void onRefused();
    }

    /**
     * Entrance method.
     * @param context UI context.
     * @param callback Callback when the process done.
     */
    public static void check(Context context, NotificationsSettingCallback callback) {
        // The callback is called without a null check on every path, so callers must pass one.
        if (!MainApplication.pushEnabled) {
            callback.onContinue();
            return ;
        }
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        boolean areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
        if (areNotificationsEnabled) {
            callback.onContinue();
        } else {
            showNotificationDialog(context, callback);
        }
    }

    /**
     * Show the dialog to notify user of enabling notification preference.
     *
     * @param context UI context.
     */
    private static void showNotificationDialog(Context context, NotificationsSettingCallback callback) {
        new HsAlertDialog.Builder(context).setCancelable(false).setTitle(String.format("“%s”想给您发送通知", context.getString(R.string.app_name)))
                .setMessage("“通知”可能包括提醒、声音和图标标记。这些可在“设置”中配置。", Gravity.START)
                .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusing leaves the notification settings untouched and reports only
                        // onRefused.
                        callback.onRefused();
                        dialog.dismiss();
                    }
                }).setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onContinue fires right after the settings screen is opened, without
                        // waiting to see whether the user actually enables notifications.
                        IntentTools.openNotificationSettings(context);
                        callback.onContinue();
                        dialog.dismiss();
                    }
                }).show();
    }

}
