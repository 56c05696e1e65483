/*
 * Checks keep-online for trade sessions. setUp registers two counter accounts and enables
 * keep-online with an interval of 60. It then grants phone and location permissions, initialises
 * TradeApplication and gives UiManager a container made on the main page. The test opens one
 * session straight through CounterLogin and the other through the login screen. It then checks
 * that the 65095 requests to server 111 cover both sessions, and that the next round comes only
 * once the main looper's clock passes 60 seconds.
 */
package com.wellebex.trade.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.FrameLayout;

import com.wellebex.armo.sdk.common.net.FrameCodec;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.receiver.CounterLogin;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.common.model.Session;
import com.wellebex.trade.application.TradeApplication;
import com.wellebex.trade.login.TradeLoginActivityTest;
import com.wellebex.trade.login.TradeStandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/** Keep-online: with need_trade_keeponline set, a trade login starts 65095 for every open session, each interval. */
@RunWith(RobolectricTestRunner.class)
public class TradeConnectUtilsTest {

    private Application app;
    /**
     * Holds the counter accounts and records requests by server and function number. heartbeats
     * takes the list it returns to be in send order, since it skips the first entries as earlier
     * rounds.
     */
    private TradeStandIns standIns;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        standIns = new TradeStandIns(app);
        standIns.counter.addAccount("80001", "111111", 1_000_000);
        standIns.counter.addAccount("80002", "222222", 1_000_000);
        ParamConfig params = HsConfiguration.getInstance().getParamConfig();
        params.setValue("trade_servers_list", "111:1:1:恒生UF:2");
        // The interval of 60 is the gap the test straddles by idling 59 seconds and then 2 more.
        params.setValue("need_trade_keeponline", "true");
        params.setValue("trade_keeponline_timeinterval", "60");
        params.setValue("trade_keeponline_totaltime", "600");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TradeApplication.init(app);
        UiManager.getInstance().setContainer(new FrameLayout(TradeLoginActivityTest.openMainPage(app)));
    }

    @After
    public void tearDown() {
        // The current view is null when no page got shown, for example when a test fails before
        // logging in, so the destroy log is skipped then.
        if (UiManager.getInstance().getCurrentView() != null) {
            UiManager.getInstance().getCurrentView().logPageDestroy();
        }
        standIns.stop();
    }

    /**
     * Gathers "account/session" keys from the 65095 requests at index from onward. The TreeSet
     * drops repeats and sorts, so comparing it to another TreeSet checks which sessions were kept
     * online, not how often or in what order. For example, from = 2 with four requests reads only
     * the third and fourth.
     */
    private Set<String> heartbeats(int from) {
        Set<String> seen = new TreeSet<>();
        java.util.List<FrameCodec.Table> sent = standIns.requests(111, 65095);
        for (FrameCodec.Table t : sent.subList(from, sent.size())) {
            seen.add(t.get(0, "fund_account") + "/" + t.get(0, "session_no"));
        }
        return seen;
    }

    @Test
    public void aTradeLoginKeepsEveryOpenSessionOnlineEachInterval() throws Exception {
        // The 80002 session exists before the screen login, so finding it in the first round shows
        // keep-online also covers a session the screen did not open.
        Session other = CounterLogin.login("80002", "222222");
        TradeLoginActivityTest.login(TradeLoginActivityTest.open(app), "80001", "111111");
        // The first round is one request per open session, two in all.
        TradeStandIns.await(() -> standIns.requests(111, 65095).size() == 2);

        // The screen login's session is read back from the trade config to learn its session
        // number.
        Session mine = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
        Set<String> both = new TreeSet<>();
        both.add("80001/" + mine.getSessionNo());
        both.add("80002/" + other.getSessionNo());
        assertEquals(both, heartbeats(0));

        // the replies put the next round one interval (60 s) later
        Thread.sleep(200);
        // After 59 seconds the count is still 2. Two more seconds pass the 60-second interval, so
        // the count reaches 4, and heartbeats(2) checks that this second round alone covers both
        // sessions.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals(2, standIns.requests(111, 65095).size());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TradeStandIns.await(() -> standIns.requests(111, 65095).size() == 4);
        assertEquals(both, heartbeats(2));
    }
}
