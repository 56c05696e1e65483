/*
 * Drives the idle lock: a logged-in session is made through CounterLogin, the idle limit is set,
 * MyCount is restarted on the main page, and the main looper is advanced past the limit so that
 * LockActivity is started. One test unlocks with a wrong and then the right password; the other
 * logs out from the lock and expects the trade login page. MyCount is a shared singleton, so it is
 * reset in both setUp and tearDown to keep one test's lock state out of the next.
 */
package com.wellebex.trade.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.receiver.CounterLogin;
import com.wellebex.business.utils.MyCount;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Session;
import com.wellebex.trade.R;
import com.wellebex.trade.login.TradeLoginActivity;
import com.wellebex.trade.login.TradeLoginActivityTest;
import com.wellebex.trade.login.TradeStandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Idle lock: the idle time runs out on the main page, the lock page (5-1) opens and asks for the trade password. */
@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    private Application app;
    private TradeStandIns standIns;
    private Session session;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        standIns = new TradeStandIns(app);
        // The account's password 111111 is the one that unlocks later; 000000 is the wrong one.
        standIns.counter.addAccount("80001", "111111", 1_000_000);
        session = CounterLogin.login("80001", "111111");
        HsConfiguration.getInstance().getTradeInfoConfig().setLoggedIn(true);
        // The 61-second idle in idleUntilLocked goes one second past this value, so the lock must
        // have fired by then.
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("trade_timeinterval", "60");
        MyCount.getInstance().reset();
    }

    @After
    public void tearDown() {
        FutureTradeDialog.getInstance().dismiss();
        MyCount.getInstance().reset();
        standIns.stop();
    }

    /** The main page stays idle past the lock time; the lock page it opens. */
    private LockActivity idleUntilLocked() {
        TradeLoginActivityTest.openMainPage(app);
        // Empties the queue of started activities, so the next one read is the lock page and not
        // something the main page started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what opening the page started
        }
        // Restarting here starts the countdown after the page is open, so the whole 61 seconds
        // count as idle.
        MyCount.restart();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertNotNull(lock);
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        // The lock intent is built into a live activity so its views and keys can be driven.
        return Robolectric.buildActivity(LockActivity.class, lock).setup().get();
    }

    private static void unlockWith(LockActivity lock, String password) {
        ((EditText) lock.findViewById(R.id.pwdEt)).setText(password);
        lock.findViewById(R.id.unlock_btn).performClick();
    }

    @Test
    public void aWrongPasswordKeepsItLockedAndTheRightOneUnlocks() throws Exception {
        LockActivity lock = idleUntilLocked();
        assertTrue(MyCount.isLocked());
        // The page shows the client id of the session logged in during setUp.
        assertEquals(session.getClientId(), ((TextView) lock.findViewById(R.id.client_id)).getText().toString());

        unlockWith(lock, "000000");
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // A wrong password also clears the field.
        assertEquals("", ((EditText) lock.findViewById(R.id.pwdEt)).getText().toString());
        // Back is consumed (onKeyDown returns true) and the page stays open, so the lock cannot be
        // left without the password.
        assertTrue(lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(lock.isFinishing());

        unlockWith(lock, "111111");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("解锁成功"));
        assertTrue(lock.isFinishing());
        assertFalse(session.isLocked());
        // Exactly one request under the keys 104 and 233 reaches the counter after the unlock.
        TradeStandIns.await(() -> standIns.requests(104, 233).size() == 1);
        // Unlocking keeps the same session current rather than logging in anew.
        assertEquals(session, HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession());
    }

    @Test
    public void logoutFromTheLockReturnsToTheTradeLogin() throws Exception {
        LockActivity lock = idleUntilLocked();

        lock.findViewById(R.id.logout_btn).performClick();
        // Logging out first asks for confirmation in the shared dialog.
        assertTrue(FutureTradeDialog.getInstance().isShowing());
        FutureTradeDialog.getInstance().getConfirmButton().performClick();

        // Confirmed logout drops every session and clears the lock flag.
        assertNull(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession());
        assertTrue(HsConfiguration.getInstance().getTradeInfoConfig().getSessions().isEmpty());
        assertFalse(MyCount.isLocked());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(TradeLoginActivity.class.getName(), login.getComponent().getClassName());
        // The login page is opened with activity id 1-21-1.
        assertEquals("1-21-1", login.getStringExtra("activity_id"));
        assertTrue(lock.isFinishing());
    }
}
