/*
 * Checks how HsAlertDialog.Builder places its buttons. A negative and a positive button go to the
 * left and right buttons, and a positive button alone goes to the single bottom button. A positive
 * listener with null text gets the text 确定. The tests also check which taps close the dialog and
 * that a dialog without a title hides the title view.
 */
package com.wellebex.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.wellebex.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HsAlertDialogTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets its own activity and an
     * empty clicks list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> clicks = new ArrayList<>();

    @Test
    public void negativeAndPositiveButtonsShowSideBySide() {
        HsAlertDialog dialog = new HsAlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("需要开启存储权限")
                .setNegativeButton("取消")
                .setPositiveButton("去开启", (d, which) -> clicks.add("open"))
                .setCancelableOutSide(false)
                .show();
        shadowOf(Looper.getMainLooper()).idle();

        TextView left = dialog.findViewById(R.id.dialog_trade_alert_bottom_left);
        TextView right = dialog.findViewById(R.id.dialog_trade_alert_bottom_right);
        assertEquals("取消", left.getText().toString());
        assertEquals("去开启", right.getText().toString());
        // setCancelableOutSide(false) is checked through the shadow's cancel-on-touch-outside
        // flag.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());

        // Tapping the positive button, which has a listener, runs it and leaves the dialog
        // showing. Tapping the negative button, which has none, dismisses the dialog.
        right.performClick();
        assertEquals(List.of("open"), clicks);
        assertTrue(dialog.isShowing());
        left.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void positiveButtonAloneUsesTheSingleButton() {
        HsAlertDialog dialog = new HsAlertDialog.Builder(activity)
                .setMessage("委托提交失败")
                .setPositiveButton("我知道了")
                .show();
        shadowOf(Looper.getMainLooper()).idle();

        TextView single = dialog.findViewById(R.id.dialog_trade_alert_bottom);
        assertEquals("我知道了", single.getText().toString());
        // setTitle is not called here, so the title view must be GONE.
        assertEquals(View.GONE, dialog.findViewById(R.id.hs_alert_dialog_title).getVisibility());
        // A positive button given without a listener dismisses the dialog when tapped.
        single.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void positiveListenerWithoutTextRunsOnTheSingleButton() {
        HsAlertDialog dialog = new HsAlertDialog.Builder(activity)
                .setMessage("委托提交失败")
                .setPositiveButton((CharSequence) null, (d, which) -> clicks.add("ok"))
                .show();
        shadowOf(Looper.getMainLooper()).idle();

        TextView single = dialog.findViewById(R.id.dialog_trade_alert_bottom);
        assertEquals("确定", single.getText().toString());
        single.performClick();
        assertEquals(List.of("ok"), clicks);
    }
}
