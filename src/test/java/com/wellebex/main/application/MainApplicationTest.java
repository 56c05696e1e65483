/*
 * Launches the app to its main screen the way the launch example does, then checks the push
 * registration id through HsPushProxy. The id must not be empty, its key must be the push SDK's
 * preference name, and the same id must be stored under regId in the shared preferences of that
 * name.
 */
package com.wellebex.main.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.push.HsPushProxy;
import com.wellebex.standin.StandInServers;
import com.wellebex.winner.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push at the start: the manifest names the push SDK, whose registration id the app keeps. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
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

    @Test
    public void theRegistrationIdIsStoredUnderThePushSdksKeyAfterLaunch() throws Exception {
        AppLauncher.startLauncher(app);
        AppLauncher.tapDialog(AppLauncher.latestDialog(), true);
        // Reaching the main screen, within a 60-second bound, means start-up has run before the id
        // is read.
        AppLauncher.runUntil(app, HsMainActivity.class, 60_000);

        // The id must be non-empty, so a missing entry below cannot match it by both being empty.
        String id = HsPushProxy.getRegistrationID(app);
        assertFalse(id.isEmpty());
        assertEquals("cn.jpush.android.REGISTRATION_ID", HsPushProxy.getKeyForRegistrationID());
        // where the price warnings read their user id
        assertEquals(id, app.getSharedPreferences("cn.jpush.android.REGISTRATION_ID", 0).getString("regId", ""));
    }
}
