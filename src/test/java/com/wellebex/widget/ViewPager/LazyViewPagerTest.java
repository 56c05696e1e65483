/*
 * Checks that a LazyViewPagerAdapter calls createItem for a page only when that page is about to
 * show, and reuses the cached view when the page is shown again. The anonymous adapter records
 * each position it builds in built. The pager is driven by a drag and by unanimated setCurrentItem
 * calls, with the main looper idled so layout runs before each check.
 */
package com.wellebex.widget.ViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LazyViewPagerTest {

    @Test
    public void pagesAreBuiltOnlyWhenShownAndThenReused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> built = new ArrayList<>();
        // Each createItem call appends its position, so built lists every build in order; a page
        // built twice would appear twice.
        LazyViewPagerAdapter adapter = new LazyViewPagerAdapter() {
            @Override
            protected Object createItem(ViewGroup container, int position) {
                built.add(position);
                TextView page = new TextView(container.getContext());
                page.setText("page " + position);
                return page;
            }

            @Override
            public int getPageCount() {
                return 5;
            }
        };
        LazyViewPager pager = new LazyViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        // pages 0 and 1 are laid out, only the shown one is built
        assertEquals(Arrays.asList(0), built);

        // dragging towards page 1 builds it before it settles
        pager.beginFakeDrag();
        // A 40 px leftward drag moves toward page 1. The next check shows page 1 was built during
        // the drag, before endFakeDrag.
        pager.fakeDragBy(-40);
        assertEquals(Arrays.asList(0, 1), built);
        pager.endFakeDrag();

        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0, 1, 3), built);
        assertEquals("page 3", ((TextView) adapter.getCurrentView()).getText().toString());

        // Going back to page 0 adds nothing to built, and the current view is the very object held
        // in cachedViews at 0, so the first build is reused.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0, 1, 3), built);
        assertSame(adapter.cachedViews.get(0), adapter.getCurrentView());
    }
}
