/*
 * Checks that routing code 2-61-1 starts YuanYouActivity and that the shortcuts in its base and
 * added function grids start their screens when clicked. setUp starts the servers from
 * ScreenTestSupport and writes both shortcut lists into the parameter config. The activity is
 * built only inside the test, after those values are set, so the grids can show exactly these
 * entries. The item helper walks the built view tree, and each adapter's rows, to find the view to
 * click.
 */
package com.wellebex.main.oil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.main.R;
import com.wellebex.main.activity.MonneyCalendarActivity;
import com.wellebex.main.activity.ScreenTestSupport;
import com.wellebex.standin.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YuanYouActivityTest {

    private Application app;
    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = ScreenTestSupport.start();
        // Each comma-separated entry pairs a routing code with the label that item looks up later.
        HsConfiguration.getInstance().getParamConfig().setValue("yuanyou_base_function", "2-39:期货日历,1-22:消息中心");
        HsConfiguration.getInstance().getParamConfig().setValue("yuanyou_added_function", "2-16:期货开户");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** The grid item (its own view or one of its grid's rows) whose name is the text. */
    private static View item(View view, String name) {
        // A matching TextView gives back its parent, so the click lands on the whole cell and not
        // just the label.
        if (view instanceof TextView && name.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        // Adapter rows are not searched as children here; each row is built fresh with getView(i,
        // null, grid). An AdapterView with no adapter falls to the ViewGroup branch below and has
        // its children searched.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> grid = (AdapterView<?>) view;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                View found = item(grid.getAdapter().getView(i, null, grid), name);
                if (found != null) {
                    return found;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = item(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no TextView in the subtree has the text. The search is depth-first, so the
        // first match in child order wins.
        return null;
    }

    @Test
    public void theGridOpensItsShortcuts() {
        ForwardUtils.forward(app, "2-61-1");
        // forward only starts the activity, so the started intent is captured and passed to
        // buildActivity to keep its extras.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(YuanYouActivity.class.getName(), intent.getComponent().getClassName());
        YuanYouActivity zone = Robolectric.buildActivity(YuanYouActivity.class, intent).setup().get();

        View calendar = item(zone.findViewById(R.id.base_function), "期货日历");
        assertNotNull(calendar);
        calendar.performClick();
        // getNextStartedActivity consumes the recorded start, so the next check sees only what the
        // next click starts.
        assertEquals(MonneyCalendarActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        View open = item(zone.findViewById(R.id.added_function), "期货开户");
        assertNotNull(open);
        open.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Checked by simple-name suffix, so the package of the opened activity does not matter to
        // this test.
        assertTrue(opened.getComponent().getClassName().endsWith("FuturesOpenAccountActivity"));
    }
}
