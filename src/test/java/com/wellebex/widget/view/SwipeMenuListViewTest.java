/*
 * Checks SwipeMenuListView in two ways. The menu creator is called per row with that row's view
 * type, and each menu button's click reports the row position and button index. A left swipe opens
 * a row's menu, and a touch on another row closes it, with onSwipeStart, onSwipeEnd and
 * onSwipeReset logged in that order. setUp builds a three-row list in which row 1 has view type 1,
 * attaches listeners that write into events, and lays the list out.
 */
package com.wellebex.widget.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {
    /**
     * Both listeners append to this list in call order. JUnit makes a new instance per test, so it
     * starts empty each time.
     */
    private final List<String> events = new ArrayList<>();
    private SwipeMenuListView listView;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        listView = new SwipeMenuListView(activity);
        // like the message list: view type 1 rows offer "取消置顶" instead of "置顶"
        listView.setMenuCreator(menu -> {
            SwipeMenuItem top = new SwipeMenuItem(activity);
            // The two buttons are 80 px each, so an open menu is 160 px wide, which is the
            // translation the swipe test expects.
            top.setWidth(80);
            top.setTitle(menu.getViewType() == 0 ? "置顶" : "取消置顶");
            menu.addMenuItem(top);
            SwipeMenuItem delete = new SwipeMenuItem(activity);
            delete.setWidth(80);
            delete.setTitle("删除");
            menu.addMenuItem(delete);
        });
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c")) {
            @Override
            public int getItemViewType(int position) {
                // Only row 1 has type 1. ListView needs each type below getViewTypeCount, hence
                // the count of 2.
                return position == 1 ? 1 : 0;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }
        });
        // Logs "menu position index title", with the title read from the menu by index.
        listView.setOnMenuItemClickListener((position, menu, index) -> {
            events.add("menu " + position + " " + index + " " + menu.getMenuItems().get(index).getTitle());
            return true;
        });
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                events.add("start " + position);
            }

            @Override
            public void onSwipeReset() {
                events.add("reset");
            }

            @Override
            public void onSwipeEnd(int position) {
                events.add("end " + position);
            }
        });
        activity.setContentView(listView);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuButtonsComeFromTheCreatorAndReportTheirIndex() {
        // Buttons are found by their text within a row. Row 1's first button must read 取消置顶 and
        // row 2's second must read 删除.
        findText(listView.getChildAt(1), "取消置顶").performClick();
        findText(listView.getChildAt(2), "删除").performClick();

        assertEquals(Arrays.asList("menu 1 0 取消置顶", "menu 2 1 删除"), events);
    }

    @Test
    public void swipingLeftOpensTheRowMenuAndTouchingAnotherRowClosesIt() {
        View row = listView.getChildAt(0);
        // Touches go to the vertical middle of row 0, so the list hits that row.
        int y = row.getTop() + row.getHeight() / 2;
        // The x runs from 300 through 250 to 180, 120 px left. After a second of looper time the
        // row content sits at -160, fully open.
        touch(MotionEvent.ACTION_DOWN, 300, y);
        touch(MotionEvent.ACTION_MOVE, 250, y);
        touch(MotionEvent.ACTION_MOVE, 180, y);
        touch(MotionEvent.ACTION_UP, 180, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View content = findText(row, "a");
        assertEquals(-160f, content.getTranslationX(), 0.5f);

        View other = listView.getChildAt(2);
        // A down on row 2 alone closes the open row. The log shows start, end and reset, with no
        // swipe start for row 2.
        touch(MotionEvent.ACTION_DOWN, 100, other.getTop() + other.getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(0f, content.getTranslationX(), 0.5f);
        assertEquals(Arrays.asList("start 0", "end 0", "reset"), events);
    }

    /**
     * Events go to the list itself rather than to a row, so its own touch handling picks the row.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        listView.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given text, or null
     * when none matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
