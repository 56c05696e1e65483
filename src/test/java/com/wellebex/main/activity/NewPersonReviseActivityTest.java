/*
 * Tests the password-change screen against the user centre of the servers from
 * ScreenTestSupport.start(). submit() opens a fresh NewPersonReviseActivity, fills the old, new
 * and confirm fields, clicks the button, and returns the activity without waiting. Each test then
 * waits for a toast or for the page to finish, or it inspects the user centre's stored password
 * and its log of received requests. The stored user starts with password 11111111, as the first
 * test's assertion shows.
 */
package com.wellebex.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.main.R;
import com.wellebex.standin.StandInServers;
import com.wellebex.standin.http.UserCenterFamily;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewPersonReviseActivityTest {

    private StandInServers servers;
    private UserCenterFamily userCentre;

    @Before
    public void setUp() throws Exception {
        servers = ScreenTestSupport.start();
        // Kept so the tests can read the stored user's password and the requests the user centre
        // received.
        userCentre = servers.family(UserCenterFamily.class);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private NewPersonReviseActivity submit(String old, String fresh, String confirm) {
        NewPersonReviseActivity activity = Robolectric.setupActivity(NewPersonReviseActivity.class);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(old);
        ((EditText) activity.findViewById(R.id.edit_passwordn)).setText(fresh);
        ((EditText) activity.findViewById(R.id.edit_toopasswordn)).setText(confirm);
        activity.findViewById(R.id.button_loginn).performClick();
        return activity;
    }

    @Test
    public void aWrongOldPasswordIsRefusedWithTheUserCentresMessage() throws Exception {
        NewPersonReviseActivity activity = submit("22222222", "33333333", "33333333");

        ScreenTestSupport.awaitToast("原密码错误");
        // After a refusal, the stored password stays unchanged and the page stays open.
        assertEquals("11111111", userCentre.user(ScreenTestSupport.USER).password);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theRightOldPasswordChangesItAndLogsTheUserOut() throws Exception {
        NewPersonReviseActivity activity = submit("11111111", "33333333", "33333333");

        ScreenTestSupport.await("page closed", activity::isFinishing);
        assertEquals("33333333", userCentre.user(ScreenTestSupport.USER).password);
        assertTrue(userCentre.received.toString().contains("/user/password/modify"));
        // A successful change sets is_registed and user_auto_login to the string "false" in the
        // runtime config; that is how the logout shows up here.
        assertEquals("false", HsConfiguration.getInstance().getRuntimeConfig().getConfig("is_registed"));
        assertEquals("false", HsConfiguration.getInstance().getRuntimeConfig().getConfig("user_auto_login"));
    }

    @Test
    public void aShortOrUnconfirmedNewPasswordIsNotSent() throws Exception {
        submit("11111111", "3333", "3333");
        // A 4-character password is under the 8-character minimum named in the toast. The toast
        // comes from the main looper without a request, so idling it once is enough.
        ShadowLooper.idleMainLooper();
        assertEquals("请输入至少8位的密码!", ShadowToast.getTextOfLatestToast());

        submit("11111111", "33333333", "44444444");
        // For a mismatched confirmation, the short sleep lets any background request reach the
        // user centre before its log is checked for the modify path.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertFalse(userCentre.received.toString().contains("/user/password/modify"));
    }
}
