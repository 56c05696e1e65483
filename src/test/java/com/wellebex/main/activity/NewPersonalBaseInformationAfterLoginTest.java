/*
 * Runs the whole flow from launch. The counter gets account 10001 and the cloud_channel parameter
 * yaqhhq before ScreenTestSupport.launchAndLogIn. The test then steps until Tool.hasBoundAccount()
 * is true and opens the profile from the main screen's top area. It checks that the base-info row
 * is enabled and opens it to wait for the client name from the counter.
 */
package com.wellebex.main.activity;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.standin.StandInServers;
import com.wellebex.winner.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The client base info (1-50-6-4) of the account bound to the logged-in user, run from the launch example. */
@RunWith(RobolectricTestRunner.class)
public class NewPersonalBaseInformationAfterLoginTest {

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
    public void theBoundAccountEnablesTheClientBaseInfoWhichShowsTheCountersData() throws Exception {
        servers.counter.getCounter().addAccount("10001", "111111", 1_000_000);
        // Both the account and the parameter are set before launchAndLogIn, so they already exist
        // when the login queries the bound accounts.
        servers.counter.getCounter().setParameter(1, "cloud_channel", "yaqhhq");
        HsMainActivity main = ScreenTestSupport.launchAndLogIn(app);
        // the login queries the bound accounts; the profile opened then offers the base info
        for (int i = 0; i < 500 && !Tool.hasBoundAccount(); i++) {
            AppLauncher.step();
        }
        main.findViewById(R.id.top_layout).performClick();
        NewPersonalInformationActivity profile = AppLauncher.runUntil(app, NewPersonalInformationActivity.class, 10_000);
        // The enabled state is asserted separately because the click that follows would not show
        // whether the bound account enabled the row.
        assertTrue(profile.findViewById(R.id.person_base_information).isEnabled());
        profile.findViewById(R.id.person_base_information).performClick();
        NewPersonalBaseInformationActivity info = AppLauncher.runUntil(app, NewPersonalBaseInformationActivity.class, 10_000);
        ScreenTestSupport.await("client data", () -> "客户10001".equals(((TextView) info.findViewById(R.id.user_info_name)).getText().toString()));
    }
}
