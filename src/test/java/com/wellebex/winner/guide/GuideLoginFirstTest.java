package com.wellebex.winner.guide;

import android.app.Application;

import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.main.activity.ScreenTestSupport;
import com.wellebex.main.activity.UserLoginActivity;
import com.wellebex.standin.StandInServers;
import com.wellebex.winner.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With is_login_first the first-run guide leads to the user login, and the login to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class GuideLoginFirstTest {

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
    public void theGuideOpensTheLoginWhichOpensTheMainScreen() throws Exception {
        // This is set before startLauncher so that the launch which follows sees it.
        servers.counter.getCounter().setParameter(1, "is_login_first", "true");
        AppLauncher.startLauncher(app);
        AppLauncher.tapDialog(AppLauncher.latestDialog(), true);
        // runUntil returns the activity typed, so the login screen can be driven directly.
        UserLoginActivity login = AppLauncher.runUntil(app, UserLoginActivity.class, 60_000);
        ScreenTestSupport.logIn(login, ScreenTestSupport.MOBILE, ScreenTestSupport.PASSWORD);
        AppLauncher.runUntil(app, HsMainActivity.class, 10_000);
    }
}
