/*
 * Checks the home page's message-centre icon for a logged-in user. With home_message_center_show
 * set to Y, the test launches and logs in, taps the "1-4" tab, and waits for the icon's drawable
 * to come from the unread resource. A click on the icon must then start MessageCenterViewActivity.
 * Each test prepares its own servers in setUp, and tearDown stops them.
 */
package com.wellebex.main.baseView.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ImageView;

import com.wellebex.main.R;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.main.activity.ScreenTestSupport;
import com.wellebex.main.control.messagecenter.MessageCenterViewActivity;
import com.wellebex.standin.StandInServers;
import com.wellebex.winner.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home page's message-centre icon once the user is logged in, run from the launch example. */
@RunWith(RobolectricTestRunner.class)
public class HomeMessageIconTest {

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
    public void loggedInTheIconShowsTheUnreadBadgeAndOpensTheMessageCentre() throws Exception {
        // Set before launch and login, so the home page reads "Y" when it is built.
        servers.counter.getCounter().setParameter(1, "home_message_center_show", "Y");
        HsMainActivity main = ScreenTestSupport.launchAndLogIn(app);
        ScreenTestSupport.tapTab(main, "1-4");
        ImageView icon = main.findViewById(R.id.home_message_center);
        // getCreatedFromResId reports the resource the drawable was loaded from, so the wait ends
        // only once the unread icon is in place.
        ScreenTestSupport.await("unread badge",
                () -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.home_message_unread_icon);
        icon.performClick();
        // The click passes only if the message centre starts within the 10_000 limit.
        AppLauncher.runUntil(app, MessageCenterViewActivity.class, 10_000);
    }
}
