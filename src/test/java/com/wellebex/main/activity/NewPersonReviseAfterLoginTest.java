/*
 * Launches the app through ScreenTestSupport.launchAndLogIn, then goes from the main screen's top
 * area to the profile and on to the password screen, where it changes ScreenTestSupport.PASSWORD
 * to 22222222. The test expects the login page with the mobile user logged out and no further
 * activity start pending. It checks that the old password is refused and leaves the page open,
 * then logs in with the new password. Each screen is awaited through AppLauncher.runUntil with a
 * 10 000 ms limit.
 */
package com.wellebex.main.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.main.R;
import com.wellebex.standin.StandInServers;
import com.wellebex.winner.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Changing the password (1-50-5) logs the user out and opens the login, where the old password is
 * refused and the new one logs in; run from the launch example.
 */
@RunWith(RobolectricTestRunner.class)
public class NewPersonReviseAfterLoginTest {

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
    public void aChangedPasswordLogsOutOpensTheLoginOnceAndTheNewOneLogsInAgain() throws Exception {
        HsMainActivity main = ScreenTestSupport.launchAndLogIn(app);
        main.findViewById(R.id.top_layout).performClick();
        NewPersonalInformationActivity profile = AppLauncher.runUntil(app, NewPersonalInformationActivity.class, 10_000);
        profile.findViewById(R.id.password_modify).performClick();
        NewPersonReviseActivity revise = AppLauncher.runUntil(app, NewPersonReviseActivity.class, 10_000);
        ((EditText) revise.findViewById(R.id.edit_password)).setText(ScreenTestSupport.PASSWORD);
        ((EditText) revise.findViewById(R.id.edit_passwordn)).setText("22222222");
        ((EditText) revise.findViewById(R.id.edit_toopasswordn)).setText("22222222");
        revise.findViewById(R.id.button_loginn).performClick();

        UserLoginActivity login = AppLauncher.runUntil(app, UserLoginActivity.class, 10_000);
        // After the login page, no further started activity may be pending; that is what opening
        // the login only once means here.
        assertNull("a second login page", shadowOf(app).getNextStartedActivity());
        assertFalse(HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn());
        ScreenTestSupport.logIn(login, ScreenTestSupport.MOBILE, ScreenTestSupport.PASSWORD);
        ScreenTestSupport.awaitToast("密码错误");
        // 25 extra steps let any late callback run, so a finish that came after the refusal would
        // be caught by the next assertion.
        for (int i = 0; i < 25; i++) {
            AppLauncher.step();
        }
        assertFalse("the refusal after an earlier login is no success", login.isFinishing());
        ScreenTestSupport.logIn(login, ScreenTestSupport.MOBILE, "22222222");
        ScreenTestSupport.await("logged in again", login::isFinishing);
    }
}
