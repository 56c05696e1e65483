package com.wellebex.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.common.event.UserLogoutEvent;
import com.wellebex.main.R;
import com.wellebex.standin.StandInServers;
import com.wellebex.standin.http.UserCenterFamily;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewUserLogOffActivityTest {

    private StandInServers servers;
    private UserCenterFamily userCentre;
    /**
     * Gathers every UserLogoutEvent posted while registered. JUnit makes a new instance for each
     * test method, so the list starts empty in each test.
     */
    private final List<UserLogoutEvent> logouts = new ArrayList<>();

    @Subscribe
    public void onLogout(UserLogoutEvent event) {
        logouts.add(event);
    }

    @Before
    public void setUp() throws Exception {
        servers = ScreenTestSupport.start();
        userCentre = servers.family(UserCenterFamily.class);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        servers.stop();
    }

    /**
     * Shared steps: builds the activity, types the fixed mobile number and the given code, and
     * taps log off. The confirm tap is left to each test, so the empty-code case can stop before
     * it.
     */
    private NewUserLogOffActivity logOff(String code) {
        NewUserLogOffActivity activity = Robolectric.setupActivity(NewUserLogOffActivity.class);
        ((EditText) activity.findViewById(R.id.edit_phone)).setText(ScreenTestSupport.MOBILE);
        ((EditText) activity.findViewById(R.id.edit_code)).setText(code);
        activity.findViewById(R.id.btn_logoff).performClick();
        return activity;
    }

    @Test
    public void theAccountIsClosedWithTheSmsCodeAfterConfirming() throws Exception {
        // Primes UserCenterFamily with 246810 for the mobile, so the same code typed on the page
        // is accepted.
        userCentre.sendSmsCode(ScreenTestSupport.MOBILE, "246810");
        NewUserLogOffActivity activity = logOff("246810");
        FutureTradeDialog.getInstance().getConfirmButton().performClick();

        ScreenTestSupport.await("page closed", activity::isFinishing);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertTrue(userCentre.user(ScreenTestSupport.USER).loggedOff);
        // A successful close posts exactly one logout event, and that event reports isLogout.
        assertEquals(1, logouts.size());
        assertTrue(logouts.get(0).isLogout());
    }

    @Test
    public void aWrongCodeGetsTheUserCentresMessage() throws Exception {
        userCentre.sendSmsCode(ScreenTestSupport.MOBILE, "246810");
        // 111111 differs from the 246810 that was sent, so the user centre refuses it. Its message
        // comes back as the toast, the page stays open and the user is not marked logged off.
        NewUserLogOffActivity activity = logOff("111111");
        FutureTradeDialog.getInstance().getConfirmButton().performClick();

        ScreenTestSupport.awaitToast("验证码错误");
        assertFalse(activity.isFinishing());
        assertFalse(userCentre.user(ScreenTestSupport.USER).loggedOff);
    }

    @Test
    public void anEmptyCodeGetsTheScreensOwnMessageAndNothingIsSent() throws Exception {
        logOff("");
        // An empty code involves no network reply, so a single idle of the main looper is enough
        // before the toast is read.
        ShadowLooper.idleMainLooper();

        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // received is the user centre's record of incoming requests. No log-off path in it shows
        // the screen checked the code before sending anything.
        assertFalse(userCentre.received.toString().contains("/user/logoff"));
    }
}
