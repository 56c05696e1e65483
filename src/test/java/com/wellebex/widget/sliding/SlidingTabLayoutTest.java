/*
 * Checks that tapping a tab in SlidingTabLayout makes it the current tab and gives it the select
 * colour, while the tab left gets the unselect colour. onTabReselect is called for the tab left
 * and then onTabSelect for the tab picked, and tapping the current tab again reports nothing. It
 * also checks that setView with fewer models makes the first tab current again.
 */
package com.wellebex.widget.sliding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.wellebex.widget.listener.OnTabSelectListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlidingTabLayoutTest {

    @Test
    public void tappingATabMakesItCurrentAndReportsTheTabLeftAndTheTabPicked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlidingTabLayout tabs = new SlidingTabLayout(activity);
        activity.setContentView(tabs);
        List<SlidingModel> models = new ArrayList<>();
        for (String name : new String[]{"我的自选", "期货", "期权"}) {
            SlidingModel model = new SlidingModel();
            model.setName(name);
            models.add(model);
        }
        tabs.setView(models);
        tabs.setTextSelectColor(0xFFEB3349);
        tabs.setTextUnselectColor(0xFF333333);
        List<String> events = new ArrayList<>();
        // This callback is logged as "left" because, as the expected events show, the layout calls
        // it with the tab being left.
        tabs.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position, View tabView) {
                events.add("select " + position + " " + ((TextView) tabView).getText());
            }

            @Override
            public void onTabReselect(int position, View tabView) {
                events.add("left " + position + " " + ((TextView) tabView).getText());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        TextView first = (TextView) tabs.getmCurrentView();
        assertEquals("我的自选", first.getText().toString());

        // The tab views are the children of the layout's first child; index 2 is 期权.
        TextView third = (TextView) ((android.view.ViewGroup) tabs.getChildAt(0)).getChildAt(2);
        third.performClick();
        // The second tap is on the tab that is already current, and it adds no event, since the
        // expected list holds only two.
        third.performClick();

        assertEquals(Arrays.asList("left 0 我的自选", "select 2 期权"), events);
        assertEquals(third, tabs.getmCurrentView());
        assertEquals(0xFFEB3349, third.getCurrentTextColor());
        assertEquals(0xFF333333, first.getCurrentTextColor());

        // After resetting with two models, the current view must be the first tab again, not the
        // tapped 期权.
        tabs.setView(models.subList(0, 2));
        assertEquals("我的自选", ((TextView) tabs.getmCurrentView()).getText().toString());
    }
}
