/*
 * Launches the app with the message-centre parameter on at the counter. While logged out, it taps
 * the mine tab's message button, which leads to the login page. Three attempts follow on the same
 * page: an empty password refused by the page itself, a wrong one refused by the server, and the
 * right one. After the right one, the app goes on to the message centre the tap asked for, and the
 * mine tab shows the masked mobile.
 */
package com.wellebex.main.activity;

import static com.wellebex.main.activity.ScreenTestSupport.MOBILE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.main.R;
import com.wellebex.main.control.messagecenter.MessageCenterViewActivity;
import com.wellebex.standin.StandInServers;
import com.wellebex.winner.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The user login (1-50-4) from the mine tab, run from the launch example. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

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
    public void aWrongPasswordIsRefusedAndTheRightOneLandsOnTheAskedPageAndTheMineTabShowsTheUser() throws Exception {
        // Set on the counter before the launch, so the app that starts afterwards works with it.
        servers.counter.getCounter().setParameter(1, "home_message_center_show", "Y");
        HsMainActivity main = ScreenTestSupport.launch(app);
        ScreenTestSupport.tapTab(main, "2-30-1");
        main.findViewById(R.id.message_btn).performClick();
        UserLoginActivity login = AppLauncher.runUntil(app, UserLoginActivity.class, 10_000);

        ScreenTestSupport.logIn(login, MOBILE, "");
        // An empty password fails the page's own minimum-length check, so the toast is already
        // there without awaiting any reply.
        assertEquals("请输入最少8位密码！", ShadowToast.getTextOfLatestToast());
        ScreenTestSupport.logIn(login, MOBILE, "22222222");
        // 22222222 passes the eight-character length check but is not the user's password, so the
        // refusal comes from the server and has to be awaited.
        ScreenTestSupport.awaitToast("密码错误");
        assertFalse(login.isFinishing());
        assertFalse(HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn());

        ScreenTestSupport.logIn(login, MOBILE, ScreenTestSupport.PASSWORD);
        // After a good login the app opens the page the original tap asked for, and the login page
        // finishes.
        AppLauncher.runUntil(app, MessageCenterViewActivity.class, 10_000);
        assertTrue(login.isFinishing());
        // Going to home and back to mine makes the mine tab show again, now with the logged-in
        // user.
        ScreenTestSupport.tapTab(main, "1-4");
        ScreenTestSupport.tapTab(main, "2-30-1");
        // 13800010001 keeps its first three and last four digits with the middle masked:
        // 138****0001.
        assertEquals("138****0001", ((TextView) main.findViewById(R.id.mobile_phone)).getText().toString());
    }
}
