/*
 * Launches the app through AppLauncher against fresh StandInServers, logs the test user in with
 * ScreenTestSupport, taps the mine tab's header and waits until the profile screen shows the
 * user's nickname. setUp must run first so that servers exist, and tearDown stops them so the next
 * test can start its own.
 */
package com.wellebex.main.activity;

import android.app.Application;
import android.widget.TextView;

import com.wellebex.main.R;
import com.wellebex.standin.StandInServers;
import com.wellebex.winner.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profile (1-50-6-3) of the user logged in from the mine tab, run from the launch example. */
@RunWith(RobolectricTestRunner.class)
public class NewPersonalInformationAfterLoginTest {

    private Application app;
    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // prepare hands back the servers that tearDown has to stop.
        servers = AppLauncher.prepare(app);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void theProfileOpenedFromTheMineTabShowsTheLoggedInUser() throws Exception {
        HsMainActivity main = ScreenTestSupport.launchAndLogIn(app);
        main.findViewById(R.id.top_layout).performClick();
        NewPersonalInformationActivity profile = AppLauncher.runUntil(app, NewPersonalInformationActivity.class, 10_000);
        // The nickname arrives with a network reply on another thread, so await keeps idling the
        // main looper rather than reading the text once.
        ScreenTestSupport.await("nickname", () -> "赢家".equals(((TextView) profile.findViewById(R.id.username)).getText().toString()));
    }
}
