/*
 * Exercises the activity stack of HsActivityManager, filled through addActivity. The most recently
 * added activity is the current one, backToMainActivity finishes all but the first, finishActivity
 * finishes by class name, and removeActivity drops an entry. The manager comes from getInstance,
 * so tearDown calls finishAllActivities after each test to keep activities out of the next one.
 */
package com.wellebex.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HsActivityManagerTest {

    /**
     * A second Activity subclass, so that finishing by class name has a type to tell apart from
     * plain Activity.
     */
    public static class OtherActivity extends Activity {
    }

    private final HsActivityManager manager = HsActivityManager.getInstance();

    private Activity open(Class<? extends Activity> type) {
        // Robolectric takes the activity through onCreate, and the test adds it to the manager by
        // hand, so the stack holds exactly what the test opened.
        Activity activity = Robolectric.buildActivity(type).create().get();
        manager.addActivity(activity);
        return activity;
    }

    @After
    public void tearDown() {
        manager.finishAllActivities();
    }

    @Test
    public void backToMainFinishesEverythingAboveTheFirstActivity() {
        // Two entries share the class Activity, so main survives only because it sits at the
        // bottom of the stack, not because of its type.
        Activity main = open(Activity.class);
        Activity web = open(Activity.class);
        Activity detail = open(OtherActivity.class);
        assertSame(detail, manager.getCurrentActivity());

        manager.backToMainActivity();

        assertTrue(web.isFinishing());
        assertTrue(detail.isFinishing());
        assertFalse(main.isFinishing());
        assertSame(main, manager.getCurrentActivity());
    }

    @Test
    public void finishingByClassNameLeavesTheOthers() {
        Activity main = open(Activity.class);
        Activity other = open(OtherActivity.class);

        manager.finishActivity(OtherActivity.class.getName());

        assertTrue(other.isFinishing());
        assertFalse(main.isFinishing());
        // One entry is left, so a finished activity is also taken off the stack.
        assertEquals(1, manager.getActivityStack().size());

        manager.removeActivity(main);
        // With the last entry removed the stack is empty, and getCurrentActivity gives null
        // instead of throwing.
        assertNull(manager.getCurrentActivity());
    }
}
