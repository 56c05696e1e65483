/*
 * Counts failed quote requests and checks the network on every fifth failure. If the device
 * reports an available network, it sends a probe GET request. A failed probe opens a dialog that
 * leads to system settings, while any response opens a dialog that offers an app restart. Both
 * dialogs share one field, so only one is tracked at a time, and dismissing either one clears it.
 */
package com.wellebex.business.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class QuoteNetTimeoutHelper {
    private static QuoteNetTimeoutHelper instance;
    private final int threshold = 5; //连续超时次数阙值
    /**
     * Counts every failure since the last reset or trigger, so it reflects consecutive timeouts
     * only if callers call resetFailures between them.
     */
    private int failureCount = 0; //累总超时次数
    private AlertDialog dialog;

    private QuoteNetTimeoutHelper() {
    }

    public static QuoteNetTimeoutHelper getInstance() {
        if (instance == null) {
            instance = new QuoteNetTimeoutHelper();
        }
        return instance;
    }

    /**
     * 重置累积失败次数
     */
    public void resetFailures() {
        failureCount = 0;
    }

    public synchronized void recordFailure() {
        failureCount++;
        // Together, the equality test and the reset below make every fifth call trigger a check.
        // Calls 1 to 4 only count, and call 5 checks and returns the count to 0.
        if (failureCount == threshold) {
            checkNetwork();
            failureCount = 0;
        }
    }

    /**
     * 累计校正重置网络
     */
    private void checkNetwork() {
        final Activity currentActivity = HsActivityManager.getInstance().getCurrentActivity();
        // Without a live foreground activity no dialog can be shown, so the check ends here, and
        // the failures already counted are still discarded by the caller's reset.
        if (null == currentActivity || currentActivity.isFinishing() || Tool.isAppInBackground()) {
            return;
        }

        ConnectivityManager cm = (ConnectivityManager) currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A missing or unavailable local network ends the check here, so the probe below runs only
        // when the device reports a usable network.
        if (info == null || !info.isAvailable()) {
            return;
        }
        // 本地网络正常,通知用户校正重置网络
        OkHttpUtils.get("https://www.baidu.com/", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Exceptions from the dialog attempt are swallowed so they never propagate out of
                // the network callback.
                try {
                    showSettingsDialog();
                } catch (Exception e1) {
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    showRestartDialog();
                } catch (Exception e) {
                } finally {
                    // Closing the response in finally releases its body even if showing the dialog
                    // throws.
                    response.close();
                }

            }
        });
    }

    /**
     * A null field means no dialog was created or the last one was dismissed. A non-null dialog
     * that is no longer showing also counts as closed.
     */
    private boolean isDialogClosed(AlertDialog dialog) {
        return null == dialog || !dialog.isShowing();
    }

    private void showSettingsDialog() {
        final Activity activity = HsActivityManager.getInstance().getCurrentActivity();
        if (null == activity || activity.isFinishing() || Tool.isAppInBackground()) {
            return;
        }
        if (isDialogClosed(dialog)) {
            // This method is reached from the probe callback, and the dialog has to be built and
            // shown on the activity's UI thread, hence runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(true)
                            .setTitle("网络不可用")
                            .setMessage("网络状态异常请调整网络");

                    DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button opens the system settings screen. The negative
                            // button only dismisses, which clears the field through the dismiss
                            // listener.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                                ForwardUtils.startActivity(activity, intent);
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                dialog.dismiss();
                            }
                        }
                    };
                    builder.setPositiveButton("设置", buttonListener);
                    builder.setNegativeButton(android.R.string.cancel, buttonListener);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Clearing the field lets the next threshold hit show a new dialog.
                            QuoteNetTimeoutHelper.this.dialog = null;
                        }
                    });
                    QuoteNetTimeoutHelper.this.dialog = builder.create();
                    QuoteNetTimeoutHelper.this.dialog.show();
                }
            });
        }
    }

    private void showRestartDialog() {
        final Activity activity = HsActivityManager.getInstance().getCurrentActivity();
        if (null == activity || activity.isFinishing() || Tool.isAppInBackground()) {
            return;
        }
        if (isDialogClosed(dialog)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(true)
                            .setTitle("网络不可用")
                            .setMessage("网络状态异常请重现启动程序");

                    DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                BaseModuleTools.restartApp(activity);
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                dialog.dismiss();
                            }
                        }
                    };
                    builder.setPositiveButton("确定", buttonListener);
                    builder.setNegativeButton(android.R.string.cancel, buttonListener);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            QuoteNetTimeoutHelper.this.dialog = null;
                        }
                    });
                    QuoteNetTimeoutHelper.this.dialog = builder.create();
                    QuoteNetTimeoutHelper.this.dialog.show();
                }
            });
        }
    }

}
