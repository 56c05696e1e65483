/*
 * Checks that BottomWheelDialog's OK button reports the item at the middle of the wheel after a
 * drag. The dialog stays open while the OK listener returns true and closes when it returns false.
 * Cancel closes the dialog without calling the OK listener. The drag is built from touch events
 * whose times the test sets itself.
 */
package com.wellebex.widget.view.wheel.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.wellebex.widget.R;
import com.wellebex.widget.view.wheel.base.WheelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BottomWheelDialogTest {

    @Test
    public void okReportsTheItemInTheMiddleOfTheWheel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // show is called first; the title, buttons and wheels are then set on the showing dialog.
        BottomWheelDialog<WheelItem> dialog = new BottomWheelDialog<>(activity);
        List<String> picked = new ArrayList<>();
        dialog.show();
        dialog.setTitle("保持在线时长");
        dialog.setCancelButton("取消", null);
        dialog.setOkButton("确定", (view, item) -> {
            picked.add(item.getText());
            return picked.size() == 1; // the first confirmation keeps the dialog open
        });
        dialog.setWheels(new WheelItem[]{new WheelItem("1分钟"), new WheelItem("5分钟"), new WheelItem("15分钟")});
        // The wheel starts at index 1 (5分钟). After the 90 px upward drag, the expected middle item
        // is 15分钟, the last one.
        dialog.setSelectedIndex(1);
        // drag the wheel up by two rows (44 px each), slowly enough not to fling
        View wheel = dialog.findViewById(R.id.wheel_dialog_wheel);
        // Event times of 0, 1000, 2000 and 3000 ms spread the 90 px over three seconds, which
        // keeps the drag slow.
        touch(wheel, MotionEvent.ACTION_DOWN, 0, 150);
        touch(wheel, MotionEvent.ACTION_MOVE, 1000, 100);
        touch(wheel, MotionEvent.ACTION_MOVE, 2000, 60);
        touch(wheel, MotionEvent.ACTION_UP, 3000, 60);

        dialog.findViewById(R.id.wheel_dialog_ok).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.wheel_dialog_ok).performClick();
        assertEquals(List.of("15分钟", "15分钟"), picked);
        assertFalse(dialog.isShowing());

        // Cancel, set with a null listener, still closes the dialog, and picked stays at two
        // entries.
        dialog.show();
        dialog.findViewById(R.id.wheel_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, picked.size());
    }

    /**
     * Every event has down time 0 and the given event time, so the caller, not the clock, sets the
     * gesture's speed.
     */
    private static void touch(View view, int action, long time, float y) {
        MotionEvent event = MotionEvent.obtain(0, time, action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
