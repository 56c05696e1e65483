/*
 * Robolectric tests drive the change-password screen, opened as page 1-21-2 on a logged-in
 * TradeSessions. change() fills the old, new and confirmation fields, submits, checks the confirm
 * dialog and confirms it. Each test then waits for a toast and checks password_type on the last
 * recorded 28018 request, along with the session state afterwards. Changing the trade password
 * ends the session and starts the login page. The fund and communication passwords are changed
 * while the user stays logged in.
 */
package com.wellebex.trade.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.net.FrameCodec;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.trade.R;
import com.wellebex.trade.login.TradeStandIns;
import com.wellebex.trade.more.TradeSessions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Change password (1-21-2): trade, fund and communication passwords on the counter (28018). */
@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {

    private TradeSessions trade;

    @Before
    public void setUp() throws Exception {
        trade = new TradeSessions(RuntimeEnvironment.getApplication());
        trade.login();
    }

    @After
    public void tearDown() {
        trade.stop();
    }

    /**
     * Adds the page id to whatever extras the caller set, such as show_types.
     */
    private PasswordActivity open(Intent intent) {
        return trade.open(PasswordActivity.class, intent.putExtra("activity_id", "1-21-2"));
    }

    /**
     * The confirmation is always the same as the new password, so only the old password can be
     * refused by the counter. The confirm dialog text is asserted before it is clicked, so the
     * test fails here if no dialog appeared.
     */
    private static void change(PasswordActivity activity, String old, String next) {
        ((EditText) activity.findViewById(R.id.oldpwd)).setText(old);
        ((EditText) activity.findViewById(R.id.newpwd)).setText(next);
        ((EditText) activity.findViewById(R.id.checkpwd)).setText(next);
        activity.findViewById(R.id.submit_ok_button).performClick();
        assertEquals("确认修改密码?", TradeSessions.dialogText());
        FutureTradeDialog.getInstance().getConfirmButton().performClick();
    }

    /**
     * Takes the most recent 28018 request. If none was recorded, get(-1) throws and the test
     * fails.
     */
    private FrameCodec.Table lastSent() {
        java.util.List<FrameCodec.Table> sent = trade.standIns.requests(111, 28018);
        return sent.get(sent.size() - 1);
    }

    @Test
    public void changingTheTradePasswordLogsOutAndTheNewOneLogsIn() throws Exception {
        PasswordActivity activity = open(new Intent());
        assertEquals("交易密码", ((TextView) activity.findViewById(R.id.pwdTypeSpinner)).getText().toString());
        change(activity, TradeSessions.PASSWORD, "222222");

        TradeStandIns.await(() -> "交易密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", lastSent().get(0, "password_type"));
        // A changed trade password clears the session and finishes the screen.
        assertNull(TradeSessions.session());
        assertTrue(activity.isFinishing());
        // Started activities are drained in order until one carries activity_id "1-21-1". If none
        // does, login ends up null and the class-name check fails.
        Intent login = shadowOf(trade.app).getNextStartedActivity();
        while (login != null && !"1-21-1".equals(login.getStringExtra("activity_id"))) {
            login = shadowOf(trade.app).getNextStartedActivity();
        }
        assertEquals("com.wellebex.trade.login.TradeLoginActivity", login.getComponent().getClassName());

        // Logging in again with the new password shows the counter stored it.
        trade.login(TradeSessions.ACCOUNT, "222222");
        assertEquals(TradeSessions.ACCOUNT, TradeSessions.session().getFundAccount());
    }

    @Test
    public void theFundPasswordIsPickedFromTheTypesAndChangedWithoutLoggingOut() throws Exception {
        PasswordActivity activity = open(new Intent());
        // The click opens a dialog whose bottom_list holds the types, and position 1 there is the
        // fund password.
        activity.findViewById(R.id.pwdTypeSpinner).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(com.wellebex.quote.R.id.bottom_list);
        types.performItemClick(null, 1, 1);
        // The label update runs on the main thread, so the looper is idled before the label is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("资金密码", ((TextView) activity.findViewById(R.id.pwdTypeSpinner)).getText().toString());
        change(activity, TradeSessions.PASSWORD, "333333");

        TradeStandIns.await(() -> "资金密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Fund password is type "1", trade password is "2" and communication password is "3". The
        // session and login state stay as they were.
        assertEquals("1", lastSent().get(0, "password_type"));
        assertEquals(TradeSessions.ACCOUNT, TradeSessions.session().getFundAccount());
        assertTrue(HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCommunicationPasswordNamedByTheOpenerIsChanged() throws Exception {
        PasswordActivity activity = open(new Intent().putExtra("show_types", "通讯密码"));
        change(activity, TradeSessions.PASSWORD, "444444");
        TradeStandIns.await(() -> "通讯密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", lastSent().get(0, "password_type"));

        // the counter now knows it: the old one no longer changes it
        PasswordActivity again = open(new Intent().putExtra("show_types", "通讯密码"));
        change(again, TradeSessions.PASSWORD, "555555");
        TradeStandIns.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aWrongOldPasswordIsRefusedAndTheFieldsAreCleared() throws Exception {
        PasswordActivity activity = open(new Intent());
        change(activity, "000000", "222222");

        TradeStandIns.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused old password clears that field and leaves the session's password and login
        // unchanged.
        assertEquals("", ((EditText) activity.findViewById(R.id.oldpwd)).getText().toString());
        assertEquals(TradeSessions.PASSWORD, TradeSessions.session().getPassword());
        assertTrue(HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn());
    }

    @Test
    public void aConfirmationThatDiffersIsRefusedOnTheScreen() throws Exception {
        PasswordActivity activity = open(new Intent());
        ((EditText) activity.findViewById(R.id.oldpwd)).setText(TradeSessions.PASSWORD);
        ((EditText) activity.findViewById(R.id.newpwd)).setText("222222");
        ((EditText) activity.findViewById(R.id.checkpwd)).setText("222223");
        activity.findViewById(R.id.submit_ok_button).performClick();

        // The mismatch is caught on the screen, so the toast is already there when the click
        // returns.
        assertEquals("密码输入不一致,请重试!", ShadowToast.getTextOfLatestToast());
        // The 50 ms pause gives any background send time to be recorded before the list is checked
        // for emptiness.
        Thread.sleep(50);
        assertTrue(trade.standIns.requests(111, 28018).isEmpty());
    }
}
