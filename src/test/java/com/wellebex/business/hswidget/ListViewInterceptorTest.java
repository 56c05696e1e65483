/*
 * Robolectric test of dragging rows in a ListViewInterceptor by a handle. setUp lays out four rows
 * of ROW height in a 400 by 400 list, each row holding a 300 px name on the left and a 100 px
 * handle with id dragId on the right, and records each drag and drop callback as a string in
 * moves. touch() sends one synthesized MotionEvent through dispatchTouchEvent; one test drags from
 * the handle and one from the name.
 */
package com.wellebex.business.hswidget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.business.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListViewInterceptorTest {

    /**
     * Row height in pixels; with a divider of 0, row i spans y from 100i to 100i + 99.
     */
    private static final int ROW = 100;
    private final List<String> moves = new ArrayList<>();
    private ListViewInterceptor list;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new ListViewInterceptor(activity);
        final List<String> names = Arrays.asList("rb2910", "cu2908", "au2910", "m2909");
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return names.size();
            }

            @Override
            public Object getItem(int position) {
                return names.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = new LinearLayout(parent.getContext());
                TextView name = new TextView(parent.getContext());
                name.setText(names.get(position));
                row.addView(name, new LinearLayout.LayoutParams(300, ROW));
                ImageView handle = new ImageView(parent.getContext());
                // The handle carries R.id.dragId and covers x from 300 to 399 of each row.
                handle.setId(R.id.dragId);
                row.addView(handle, new LinearLayout.LayoutParams(100, ROW));
                return row;
            }
        });
        list.setOnDragListener(new ListViewInterceptor.OnDragListener() {
            @Override
            public void onDrag(int from, int to) {
                moves.add("drag " + from + ">" + to);
            }
        });
        list.setDropListener((from, to) -> moves.add("drop " + from + ">" + to));
        // No divider, plus an exact 400 by 400 measure and layout, lets all four rows tile the
        // list without gaps or scrolling, so a y value maps straight to a row.
        list.setDividerHeight(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4 * ROW, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 4 * ROW);
    }

    /**
     * Down time and event time are the same instant; the event is recycled once dispatched.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aRowDraggedByItsHandleMovesStepByStepAndIsDroppedWhereReleased() {
        // Down at (350, 50) is on row 0's handle; moving to y 150 enters row 1 and gives drag 0>1,
        // y 160 stays in row 1 and adds nothing, y 250 enters row 2 and gives drag 1>2, and the
        // release reports drop 0>2, from the start row to the end row.
        touch(MotionEvent.ACTION_DOWN, 350, 50);
        touch(MotionEvent.ACTION_MOVE, 350, 150);
        touch(MotionEvent.ACTION_MOVE, 350, 160);
        touch(MotionEvent.ACTION_MOVE, 350, 250);
        touch(MotionEvent.ACTION_UP, 350, 250);

        assertEquals(Arrays.asList("drag 0>1", "drag 1>2", "drop 0>2"), moves);
    }

    @Test
    public void aTouchBesideTheHandleDoesNotDrag() {
        // x 100 lies on the name view, not the handle, so crossing to row 2 produces no callbacks.
        touch(MotionEvent.ACTION_DOWN, 100, 50);
        touch(MotionEvent.ACTION_MOVE, 100, 250);
        touch(MotionEvent.ACTION_UP, 100, 250);

        assertEquals(new ArrayList<String>(), moves);
    }
}
