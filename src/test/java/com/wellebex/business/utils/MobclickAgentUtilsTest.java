/*
 * Robolectric test that prepares the app with AppLauncher and turns on the mobclick_agent
 * parameter. It then opens the settings hub and checks that tapping the trade_success_popupwindow
 * entry logs the event message under the MobclickAgent tag. Messages are read back through
 * ShadowLog, so the check sees only what was logged under that tag.
 */
package com.wellebex.business.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.wellebex.common.config.ParamConfig;
import com.wellebex.main.notification.NotificationSettingActivityTest;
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
import org.robolectric.shadows.ShadowLog;

/** Analytics: started with the app once the user agrees, a tap that reports an event is recorded. */
@RunWith(RobolectricTestRunner.class)
public class MobclickAgentUtilsTest {
    private Application app;
    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // prepare returns the servers so that tearDown can stop them.
        servers = AppLauncher.prepare(app);
        ParamConfig params = new ParamConfig(app);
        params.initConfig();
        params.setValue("mobclick_agent", "true");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** Whether the analytics stand-in recorded the message. */
    private static boolean recorded(String message) {
        // Matches the whole message exactly; a longer or shorter text does not count.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aTapInTheSettingsHubIsRecordedAsAnEvent() throws Exception {
        UserSetActivity hub = NotificationSettingActivityTest.openSettingsHub(app);
        // Checked before the tap, so opening the hub alone is shown not to log the event.
        assertFalse(recorded("event userCenter_return_tips"));

        UserSetActivityTest.tap(hub, "trade_success_popupwindow");
        assertTrue(recorded("event userCenter_return_tips"));
    }
}
