/*
 * Robolectric test that drives the whole app from launch: it starts the launcher, accepts its
 * first dialog, waits for the main screen, opens the mine tab, then the settings hub, then the
 * push page. The push switch is tapped off and on, and after each tap HsPushProxy.isPushStopped
 * and a freshly opened push page must agree with it. The servers that AppLauncher.prepare returns
 * in setUp are stopped in tearDown. The two public static helpers let other tests reach pages
 * under the mine tab the same way.
 */
package com.wellebex.main.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.main.R;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.main.control.messagecenter.SwitchView;
import com.wellebex.push.HsPushProxy;
import com.wellebex.setting.activity.UserSetActivity;
import com.wellebex.setting.activity.UserSetActivityTest;
import com.wellebex.standin.StandInServers;
import com.wellebex.winner.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push on/off: the settings hub (我的 → 系统设置) opens the page whose switch stops and resumes push. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivityTest {
    private Application app;
    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppLauncher.prepare(app);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** Launches the app and taps the entry of the mine tab, as a user does. */
    public static void tapInMineTab(Application app, int entry) throws Exception {
        AppLauncher.startLauncher(app);
        // Answers the dialog shown at launch with its confirming choice so that start-up goes on
        // to the main screen.
        AppLauncher.tapDialog(AppLauncher.latestDialog(), true);
        HsMainActivity main = AppLauncher.runUntil(app, HsMainActivity.class, 60_000);
        // The mine tab button is looked up by its view tag in the bottom bar; the assert fails
        // early if no view carries that tag.
        View mine = ((ViewGroup) main.findViewById(R.id.main_bottom_layout)).findViewWithTag("2-30-1");
        assertNotNull(mine);
        mine.performClick();
        AppLauncher.step();
        main.findViewById(entry).performClick();
    }

    /** The settings hub (我的 → 系统设置). */
    public static UserSetActivity openSettingsHub(Application app) throws Exception {
        tapInMineTab(app, R.id.system_seeting);
        return AppLauncher.runUntil(app, UserSetActivity.class, 10_000);
    }

    private SwitchView openPushSwitch(UserSetActivity hub) throws Exception {
        UserSetActivityTest.tap(hub, "push_notification_set");
        NotificationSettingActivity page = AppLauncher.runUntil(app, NotificationSettingActivity.class, 10_000);
        assertEquals("1-20-16", page.getIntent().getStringExtra("activity_id"));
        return page.findViewById(R.id.notificationSwitchView);
    }

    /**
     * Sends a touch down and, 50 ms later, a touch up at (5, 5) inside the view, so the switch
     * gets a touch sequence as from a finger rather than a click call.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void pushIsSwitchedOffAndOnFromTheSettingsHub() throws Exception {
        UserSetActivity hub = openSettingsHub(app);
        SwitchView push = openPushSwitch(hub);
        assertFalse(HsPushProxy.isPushStopped(app));
        assertTrue(push.getStates());

        tap(push);
        assertTrue(HsPushProxy.isPushStopped(app));
        assertFalse(push.getStates());
        // Opening the page again from the hub builds a new switch, so its off state has to come
        // from what was stored, not from the view that was tapped.
        push = openPushSwitch(hub);
        assertFalse(push.getStates());

        tap(push);
        assertFalse(HsPushProxy.isPushStopped(app));
        assertTrue(openPushSwitch(hub).getStates());
    }
}
