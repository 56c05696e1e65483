/*
 * Shows one popup bar per activity that reports the quote connection state. All three public show
 * methods go through showState. It sets the text and colour and, if the bar is not up yet, shows
 * it below the status bar plus 44 dp. For the connected state it also schedules an auto-hide. All
 * states share one main-thread Handler and one hide Runnable, so each new state cancels any
 * pending auto-hide before it may post a new one.
 */
package com.wellebex.business.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.business.R;
import com.wellebex.common.utils.Tool;

/**
 * Bar under a page's title that tells the state of the quote connection: disconnected and
 * connecting stay up, connected shows briefly and closes itself.
 */
public class FutureNetStateWIndow extends PopupWindow {

    /**
     * How many milliseconds the connected message stays before hide runs dismiss.
     */
    static final long CONNECTED_SHOW_MS = 2000;

    private final Activity activity;
    private final TextView stateText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance is reused so that removeCallbacks can find and cancel a pending hide.
     */
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public FutureNetStateWIndow(Activity activity) {
        super(activity);
        this.activity = activity;
        View content = activity.getLayoutInflater().inflate(R.layout.net_state_window, null);
        stateText = (TextView) content.findViewById(R.id.net_state_text);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bar neither takes key focus nor closes on taps outside it.
        setFocusable(false);
        setOutsideTouchable(false);
    }

    public void showDisconnected() {
        showState(R.string.bizwidgets_net_disconnected, R.color.bizwidgets_net_bad, false);
    }

    public void showConnecting() {
        showState(R.string.bizwidgets_net_connecting, R.color.bizwidgets_net_connecting, false);
    }

    public void showConnected() {
        // only replaces a bar that is up; nothing was missed if none is showing
        if (isShowing()) {
            showState(R.string.bizwidgets_net_connected, R.color.bizwidgets_net_good, true);
        }
    }

    private void showState(int textRes, int colorRes, boolean autoHide) {
        // Cancelling first means a disconnected state arriving within two seconds of connected
        // keeps the bar up instead of letting the earlier hide close it.
        handler.removeCallbacks(hide);
        stateText.setText(textRes);
        stateText.setBackgroundColor(activity.getResources().getColor(colorRes));
        // No bar is shown over a finishing activity; if the bar is already showing, only its text
        // and colour change.
        if (!isShowing() && !activity.isFinishing()) {
            try {
                showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0,
                        Tool.getStatusBarHeight() + Tool.dpToPx(44));
            } catch (RuntimeException e) {
                // the page has no window yet
                return;
            }
        }
        // When showing fails, the method has already returned above, so no auto-hide is posted for
        // a bar that never appeared.
        if (autoHide) {
            handler.postDelayed(hide, CONNECTED_SHOW_MS);
        }
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(hide);
        super.dismiss();
    }
}
