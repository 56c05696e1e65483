/*
 * Runs the whole account-closing flow from a launched app. It logs in from the mine tab, opens the
 * profile and, from it, the log-off page, then asks the user centre to send a code. The test reads
 * that code back from UserCenterFamily and submits it. It then checks that the page finishes, the
 * user centre marks the user logged off and the runtime configuration no longer reports a mobile
 * login.
 */
package com.wellebex.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.main.R;
import com.wellebex.standin.StandInServers;
import com.wellebex.standin.http.UserCenterFamily;
import com.wellebex.winner.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Closing the user account (1-50-20) with the code the counter sent, run from the launch example. */
@RunWith(RobolectricTestRunner.class)
public class NewUserLogOffAfterLoginTest {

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
    public void theAccountIsClosedWithTheCodeTheCounterSent() throws Exception {
        // Kept so the test can read the issued code and the user's state after the flow.
        UserCenterFamily userCentre = servers.family(UserCenterFamily.class);
        HsMainActivity main = ScreenTestSupport.launchAndLogIn(app);
        main.findViewById(R.id.top_layout).performClick();
        NewPersonalInformationActivity profile = AppLauncher.runUntil(app, NewPersonalInformationActivity.class, 10_000);
        profile.findViewById(R.id.userLogOffLayout).performClick();
        NewUserLogOffActivity logOff = AppLauncher.runUntil(app, NewUserLogOffActivity.class, 10_000);
        ((EditText) logOff.findViewById(R.id.edit_phone)).setText(ScreenTestSupport.MOBILE);
        logOff.findViewById(R.id.btn_send_code).performClick();
        // The toast follows the user centre's reply, so waiting for it makes sure the send request
        // was answered before the code is read.
        ScreenTestSupport.awaitToast("验证码已发送");

        ((EditText) logOff.findViewById(R.id.edit_code)).setText(userCentre.smsCode(ScreenTestSupport.MOBILE));
        logOff.findViewById(R.id.btn_logoff).performClick();
        // Log off only asks for confirmation; the request goes out after the dialog's confirm
        // button is tapped.
        FutureTradeDialog.getInstance().getConfirmButton().performClick();
        ScreenTestSupport.await("account closed", logOff::isFinishing);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertTrue(userCentre.user(ScreenTestSupport.USER).loggedOff);
        // Besides the user centre's record, the app's own runtime configuration must have dropped
        // the mobile login.
        assertFalse(HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn());
    }
}
