/*
 * Checks that PullDownScrollView calls onRefresh only for a downward drag longer than its header,
 * and stays silent on an upward drag while load-more is off. It also checks that the refreshing
 * text stays until finishRefresh, which restores the pull-to-refresh text and shows the given
 * update time. Drags are built from touch events dispatched to the view.
 */
package com.wellebex.widget.pullable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellebex.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullDownScrollViewTest {
    /**
     * Kept in a field so that touch can dispatch events to it.
     */
    private PullDownScrollView view;

    @Test
    public void pullingPastTheHeaderRefreshesUntilFinished() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PullDownScrollView(activity);
        ScrollView content = new ScrollView(activity);
        content.addView(new TextView(activity));
        view.addView(content);
        List<String> calls = new ArrayList<>();
        view.setRefreshListener(new PullDownScrollView.RefreshListener() {
            @Override
            public void onRefresh(PullDownScrollView v) {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore(PullDownScrollView v) {
                calls.add("more");
            }
        });
        // setPullDownElastic is called before the view is shown; the state and time views are
        // looked up in the view afterwards.
        view.setPullDownElastic(activity);
        view.setLoadMoreEnabled(false);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        TextView state = view.findViewById(R.id.pull_down_state);

        drag(100, 160);      // too short: springs back
        drag(100, 700);      // past the header: refresh
        drag(400, 100);      // pulling up with load-more off
        // Of the three drags only the 600 px one called back, and only once. The state text stays
        // at refreshing until finishRefresh.
        assertEquals(List.of("refresh"), calls);
        assertEquals(activity.getString(R.string.pull_down_refreshing), state.getText().toString());

        // finishRefresh resets the state text and writes the given time after the 最后更新： prefix.
        view.finishRefresh("05-20 10:00:00");
        assertEquals(activity.getString(R.string.pull_down_to_refresh), state.getText().toString());
        assertEquals("最后更新：05-20 10:00:00",
                ((TextView) view.findViewById(R.id.pull_down_time)).getText().toString());
    }

    /**
     * Sends a down at fromY, a move a quarter of the way, a move to toY and an up there. For
     * example, drag(100, 700) moves to 250 and then 700.
     */
    private void drag(float fromY, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromY);
        touch(MotionEvent.ACTION_MOVE, fromY + (toY - fromY) / 4);
        touch(MotionEvent.ACTION_MOVE, toY);
        touch(MotionEvent.ACTION_UP, toY);
    }

    /**
     * The current uptime is used as both down time and event time, with x fixed at 50. The event
     * is recycled after dispatch because obtain takes it from a pool.
     */
    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
