/*
 * Checks that RAdapter picks a holder class per position from the delegate it is given, and
 * inflates the layout named by that class's RLayout annotation. It also checks that data is bound
 * through bindAppItem and that row clicks are reported with their position. Three strings are laid
 * out in a RecyclerView: positions 0 and 2 use PlainHolder, and position 1 uses ProgressHolder.
 */
package com.wellebex.widget.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.widget.R;
import com.wellebex.widget.view.RViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RAdapterTest {

    /**
     * bindAppItem casts itemView itself, so the root of hs_toast_layout must be a TextView. The
     * test reads row 0's text straight off the child view for the same reason.
     */
    @RLayout(layoutName = "hs_toast_layout")
    public static class PlainHolder extends RViewHolder<String> {
        public PlainHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindAppItem() {
            ((TextView) itemView).setText(data);
        }
    }

    /**
     * The message view is looked up once in the constructor. bindAppItem writes the data and
     * position into it, so row 1 reads "loading@1".
     */
    @RLayout(layoutName = "dialog_custom_progress")
    public static class ProgressHolder extends RViewHolder<String> {
        private final TextView message;

        public ProgressHolder(View itemView) {
            super(itemView);
            message = itemView.findViewById(R.id.custom_progress_message);
        }

        @Override
        public void bindAppItem() {
            message.setText(data + "@" + position);
        }
    }

    @Test
    public void rowsUseTheDelegatesHolderLayoutAndReportClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The delegate maps position 1 to ProgressHolder and every other position to PlainHolder.
        RAdapter<String> adapter = new RAdapter<>(activity, null,
                position -> position == 1 ? ProgressHolder.class : PlainHolder.class);
        List<String> clicks = new ArrayList<>();
        adapter.setOnItemClickListener((view, position) -> clicks.add("click " + position));
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.setDataList(Arrays.asList("IF2406", "loading", "rb2410"));
        // The data change is announced and the looper idled, so all three rows are laid out before
        // the list's children are read.
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, list.getChildCount());
        assertEquals("IF2406", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("loading@1",
                ((TextView) list.getChildAt(1).findViewById(R.id.custom_progress_message)).getText().toString());
        // Rows 0 and 2 share a holder class, so they must report the same view type.
        assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(2));
        // A click on the third child must reach the listener as position 2.
        list.getChildAt(2).performClick();
        assertEquals(List.of("click 2"), clicks);
    }
}
