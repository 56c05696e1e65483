/*
 * Tests the trade login screen against the TradeStandIns counter, with account 80001 and two
 * configured counters. Besides the plain login it covers input the screen rejects, the risk-terms
 * tick, a pending bill, a forced first-login password change, session expiry and kick-out with
 * automatic re-login, fill popups, refresh after re-login, switching between two accounts and the
 * permission request. The public static helpers openMainPage, open and login are shared with the
 * lock and suitability tests. What the app sent is checked through the counter's record, keyed by
 * a pair of numbers such as 111 with 28017 for the login request.
 */
package com.wellebex.trade.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.trade.futures.FutsLoginPacket;
import com.wellebex.armo.sdk.common.net.FrameCodec;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.model.AccountObject;
import com.wellebex.business.receiver.CounterLogin;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Session;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.trade.R;
import com.wellebex.trade.account.FutureSwitchSessionActivity;
import com.wellebex.trade.more.TradeSessions;
import com.wellebex.trade.application.TradeApplication;
import com.wellebex.trade.home.FutureTradeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Trade login (1-21-1) against the counter stand-in: the counters of trade_servers_list, the risk
 * tick, the 28017 login and its follow-up (bill 1521/1008, first-login password, counter check 1532).
 */
@RunWith(RobolectricTestRunner.class)
public class TradeLoginActivityTest {

    /**
     * A bare page with both hooks empty, used as the main page a login is opened from and as the
     * context of UiManager's container.
     */
    public static class Host extends AbstractBaseActivity {
        @Override
        protected void onWellebexInitPage() {
        }

        @Override
        protected void onSetContentView(Context context, ViewGroup parent) {
        }
    }

    private Application app;
    private TradeStandIns standIns;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        standIns = new TradeStandIns(app);
        standIns.counter.addAccount("80001", "111111", 1_000_000);
        // Two counter entries; the first test expects the screen to show the first one by default.
        HsConfiguration.getInstance().getParamConfig().setValue("trade_servers_list", "111:1:1:恒生UF:2,111:1:2:CTP:3");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TradeApplication.init(app);
        // UiManager needs a container before a login can put the trade page into it.
        UiManager.getInstance().setContainer(new FrameLayout(openMainPage(app)));
    }

    @After
    public void tearDown() {
        // Lets the page the login showed log its destruction before the next test replaces it.
        if (UiManager.getInstance().getCurrentView() != null) {
            UiManager.getInstance().getCurrentView().logPageDestroy();
        }
        // The shared dialog would otherwise still report isShowing in the next test.
        FutureTradeDialog.getInstance().dismiss();
        standIns.stop();
    }

    /** The main page the login is opened from. */
    public static Host openMainPage(Application app) {
        // Opened as a view page with activity id 1-4.
        Intent intent = new Intent(app, Host.class).putExtra("isview", "true").putExtra("activity_id", "1-4");
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class, intent);
        // The theme is set on the activity before setup creates its views, since AppCompat widgets
        // need an AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        return controller.setup().get();
    }

    public static TradeLoginActivity open(Application app) {
        Intent intent = new Intent(app, TradeLoginActivity.class).putExtra("activity_id", "1-21-1");
        return Robolectric.buildActivity(TradeLoginActivity.class, intent).setup().get();
    }

    /** Types the account and password, ticks the risk terms (agreeing in their dialog) and taps login. */
    public static void login(TradeLoginActivity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.account_edit)).setText(account);
        ((EditText) activity.findViewById(R.id.password_edit)).setText(password);
        CheckBox risk = activity.findViewById(R.id.confirm_risk);
        // Only ticked when unchecked, since a second click would untick it.
        if (!risk.isChecked()) {
            risk.performClick();
            // Idling lets the risk terms dialog appear; it is confirmed only if it did.
            ShadowLooper.idleMainLooper();
            if (FutureTradeDialog.getInstance().isShowing()) {
                FutureTradeDialog.getInstance().getConfirmButton().performClick();
            }
        }
        // Callers wait for the outcome themselves, since the reply comes back asynchronously.
        activity.findViewById(R.id.trade_login).performClick();
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(com.wellebex.business.R.id.trade_dialog_content))
                .getText().toString();
    }

    private static Session session() {
        return HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
    }

    /** Logs 80001 in on the login screen, which then closes as the system closes a finished page. */
    private void loggedIn() throws InterruptedException {
        Intent intent = new Intent(app, TradeLoginActivity.class).putExtra("activity_id", "1-21-1");
        ActivityController<TradeLoginActivity> controller = Robolectric.buildActivity(TradeLoginActivity.class, intent).setup();
        login(controller.get(), "80001", "111111");
        TradeStandIns.await(() -> ShadowToast.showedToast("交易登录成功") && controller.get().isFinishing());
        // Drives the finished activity through pause, stop and destroy, as the system would after
        // finish.
        controller.pause().stop().destroy();
        // Empties the started-activity queue so a test's later reads see only what it caused
        // itself.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what logging in started
        }
    }

    @Test
    public void theRightPasswordAndTheRiskTickLogInAndOpenTheTradeHome() throws Exception {
        TradeLoginActivity activity = open(app);
        // The first configured counter is preselected on open.
        assertEquals("恒生UF", ((TextView) activity.findViewById(R.id.counter_type_text)).getText().toString());

        login(activity, "80001", "111111");
        TradeStandIns.await(() -> ShadowToast.showedToast("交易登录成功"));

        Session session = session();
        assertEquals("80001", session.getFundAccount());
        // The session records trade server 1, the first configured counter.
        assertEquals("1", session.getTradeServer());
        assertEquals("111111", session.getPassword());
        assertNotNull(session.getLoginInfo().get("company_id"));
        assertTrue(HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn());
        // what was sent: the account on the chosen counter, then the daily counter check
        FrameCodec.Table sent = standIns.requests(111, 28017).get(0);
        assertEquals("80001", sent.get(0, "account_content"));
        // The login request carries the account and the chosen counter's server, 1.
        assertEquals("1", sent.get(0, "input_content"));
        assertEquals(1, standIns.requests(111, 1532).size());
        // the account is remembered for the next login, its password with it
        assertTrue(DBUtils.getInstance(app).getValue("winner_trade_account").contains(":80001:"));
        // The password is stored under the trade server joined with the account, here the key
        // 180001.
        assertEquals("111111", DBUtils.getInstance(app).getValue("1" + "80001"));
        assertTrue(UiManager.getInstance().getCurrentView() instanceof FutureTradeView);
        assertEquals("trade", UiManager.getInstance().getCurrentView().getPageName());
        // A successful login finishes the login page after the trade view is shown.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheCountersErrorAndStaysOnTheLogin() throws Exception {
        TradeLoginActivity activity = open(app);
        login(activity, "80001", "222222");
        // Waits for both the login request and a toast, so the toast read below is the counter's
        // reply.
        TradeStandIns.await(() -> !standIns.requests(111, 28017).isEmpty() && ShadowToast.getTextOfLatestToast() != null);

        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(session());
        // On failure no session is made and the page stays open for another try.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyAccountGetsTheScreensOwnMessageAndNothingIsSent() throws Exception {
        TradeLoginActivity activity = open(app);
        login(activity, "", "111111");
        // The empty account is caught on the screen before anything is sent.
        ShadowLooper.idleMainLooper();

        assertTrue(FutureTradeDialog.getInstance().isShowing());
        assertEquals("账号，密码不能为空！", dialogText());
        // Gives any background login time to reach the counter before checking that none did.
        Thread.sleep(100);
        assertTrue(standIns.requests(111, 28017).isEmpty());
    }

    @Test
    public void withoutTheRiskTickTheLoginAsksForIt() {
        TradeLoginActivity activity = open(app);
        ((EditText) activity.findViewById(R.id.account_edit)).setText("80001");
        ((EditText) activity.findViewById(R.id.password_edit)).setText("111111");
        activity.findViewById(R.id.trade_login).performClick();

        // Without the tick the screen shows its own risk-terms text and sends nothing.
        assertEquals(app.getString(R.string.trade_risk_term_check), dialogText());
        assertTrue(standIns.requests(111, 28017).isEmpty());
    }

    private AlertDialog awaitBill() throws InterruptedException {
        // Polls until the latest dialog is an AlertDialog that is showing, which is how the bill
        // appears.
        TradeStandIns.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aPendingBillIsShownAndConfirmingItCompletesTheLogin() throws Exception {
        // The counter reports a pending bill for 80001, so login stops at the bill until it is
        // answered.
        standIns.counter.setBillPending("80001", true);
        TradeLoginActivity activity = open(app);
        login(activity, "80001", "111111");

        AlertDialog bill = awaitBill();
        // The bill's body is a WebView inside the dialog's custom frame; its loaded HTML holds the
        // bill title.
        ShadowWebView web = shadowOf((WebView) ((FrameLayout) bill.findViewById(android.R.id.custom)).getChildAt(0));
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("交易结算单"));
        bill.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TradeStandIns.await(() -> ShadowToast.showedToast("交易登录成功"));

        // Confirming sends one confirmation request under 1008 carrying the fund account.
        List<FrameCodec.Table> confirms = standIns.requests(111, 1008);
        assertEquals(1, confirms.size());
        assertEquals("80001", confirms.get(0).get(0, "fund_account"));
        assertTrue(HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn());
    }

    @Test
    public void decliningTheBillLogsOut() throws Exception {
        standIns.counter.setBillPending("80001", true);
        TradeLoginActivity activity = open(app);
        login(activity, "80001", "111111");

        awaitBill().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Declining leaves no session and no confirmation, and the login page stays open.
        assertNull(session());
        assertFalse(HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn());
        assertTrue(standIns.requests(111, 1008).isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theFirstLoginPasswordFlagForcesThePasswordPage() throws Exception {
        standIns.counter.setInitPasswordFlag("80001", true);
        TradeLoginActivity activity = open(app);
        login(activity, "80001", "111111");
        // The first-login flag makes the app ask for a password change instead of completing the
        // login.
        TradeStandIns.await(() -> FutureTradeDialog.getInstance().isShowing()
                && dialogText().contains("首次登录必须修改密码"));

        FutureTradeDialog.getInstance().getConfirmButton().performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Skips other started activities until the one with activity id 1-21-2, the password page.
        while (next != null && !"1-21-2".equals(next.getStringExtra("activity_id"))) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals("交易密码", next.getStringExtra("show_types"));
        // The password field is cleared, and the daily counter check 1532 is never sent since the
        // login did not complete.
        assertEquals("", ((EditText) activity.findViewById(R.id.password_edit)).getText().toString());
        assertFalse(HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn());
        assertTrue(standIns.requests(111, 1532).isEmpty());
    }

    @Test
    public void anExpiredSessionShowsTheDisconnectDialogWhichGoesBackToTheTradeLogin() throws Exception {
        loggedIn();
        // The test relies on the session having lapsed by the time the query below reaches the
        // counter.
        standIns.counter.setSessionTimeout(1);
        Thread.sleep(20);

        RequestAPI.queryFuturesEntrusts(new Handler(Looper.getMainLooper()));
        // The expired reply turns into the disconnect dialog, whose text starts with that line.
        TradeStandIns.await(() -> FutureTradeDialog.getInstance().isShowing() && dialogText().startsWith("连接断开\n"));
        FutureTradeDialog.getInstance().getConfirmButton().performClick();

        // Confirming clears the session and reopens the trade login with activity id 1-21-1.
        assertNull(session());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(TradeLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("1-21-1", login.getStringExtra("activity_id"));
    }

    @Test
    public void aKickOutLogsInAgainWithThePacketTheLoginScreenBuilt() throws Exception {
        login(open(app), "80001", "111111");
        TradeStandIns.await(() -> HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn());
        // Kept to compare against the session number after the automatic re-login.
        String first = session().getSessionNo();
        // the trade page's first queries are answered before the kick-out, so the only kicked
        // reply is the one to the query below
        TradeStandIns.await(() -> !standIns.requests(111, 1503).isEmpty() && !standIns.requests(111, 1504).isEmpty()
                && !standIns.requests(111, 1506).isEmpty() && !standIns.requests(111, 1508).isEmpty());
        // the same account logs in elsewhere: the app's session is kicked out
        FutsLoginPacket elsewhere = new FutsLoginPacket();
        // Another login of the same account kicks out the app's session.
        elsewhere.setAccountContent("80001");
        elsewhere.setPassword("111111");
        CounterLogin.send(elsewhere);
        // Resetting the session number to first makes the query below go out on the kicked
        // session.
        MacsNetManager.setSessionNo(first);

        RequestAPI.queryFuturesEntrusts(new Handler(Looper.getMainLooper()));
        // Three login requests are expected: the app's own, the one made elsewhere, and the app's
        // automatic re-login, which brings a new session number.
        TradeStandIns.await(() -> standIns.requests(111, 28017).size() == 3
                && !first.equals(session().getSessionNo()));

        // Index 2 is the re-login, built from the screen's packet with the same account and server
        // 1.
        FrameCodec.Table again = standIns.requests(111, 28017).get(2);
        assertEquals("80001", again.get(0, "account_content"));
        assertEquals("1", again.get(0, "trade_server"));
        assertEquals("80001", session().getFundAccount());
    }

    @Test
    public void afterAPlainLoginFillsOnEachFuturesAccountOfTheAccountPopUp() throws Exception {
        // Two contracts on two exchanges, each with a price used below as the order price.
        standIns.counter.setReportSource("UFX");
        standIns.counter.addContract("SR909", "白糖909", "F1", "1", 10, 0.07, 5, 0, "20290912", 5812);
        standIns.counter.addContract("m2909", "豆粕2909", "F2", "1", 10, 0.08, 2, 0, "20290915", 3100);
        loggedIn();

        // the account's trading codes on two exchanges (F1 its first)
        assertEquals("800011", session().getFuturesAccount("F1", "0"));
        assertEquals("800012", session().getFuturesAccount("F2", "0"));
        for (String[] order : new String[][]{{"SR909", "F1", "5812"}, {"m2909", "F2", "3100"}}) {
            // Each order's entrust number must appear in the fill popup that follows it, one
            // exchange after the other.
            String entrustNo = TradeSessions.open(order[0], order[1], "1", 1, order[2]);
            TradeStandIns.await(() -> {
                PopupWindow popup = shadowOf(app).getLatestPopupWindow();
                return popup != null && popup.isShowing() && ((TextView) popup.getContentView()
                        .findViewById(com.wellebex.business.R.id.cjhb_text)).getText().toString().contains("委托号" + entrustNo);
            });
        }
    }

    @Test
    public void afterAKickOutAndTheNewLoginTheTradePageRefreshesAgain() throws Exception {
        // Turns on the timed refresh of the trade page that the kick-out is then detected through.
        HsConfiguration.getInstance().getParamConfig().setValue("is_trade_refresh_time", "true");
        loggedIn();
        // The key is the fund account joined with the account type, under which the session keeps
        // its deal query.
        String key = session().getFundAccount() + session().getAccountType();
        // the trade page's first round is answered in full
        TradeStandIns.await(() -> session().getDealQuery(key) != null);
        String first = session().getSessionNo();
        FutsLoginPacket elsewhere = new FutsLoginPacket();
        elsewhere.setAccountContent("80001");
        elsewhere.setPassword("111111");
        CounterLogin.send(elsewhere);
        MacsNetManager.setSessionNo(first);

        // the timed refresh is refused (-207): the app logs in again by itself
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TradeStandIns.await(() -> standIns.requests(111, 28017).size() == 3 && !first.equals(session().getSessionNo()));
        // Counts the deal queries sent so far, so the tap below must add at least one more.
        int deals = standIns.requests(111, 1506).size();

        View refresh = UiManager.getInstance().getCurrentView().getRootView().findViewById(R.id.refresh_button);
        refresh.performClick();
        // The refresh button sends a new deal query and is clickable again afterwards.
        TradeStandIns.await(() -> standIns.requests(111, 1506).size() > deals && refresh.isClickable());
    }

    /** Switches on the switch sheet (1-21-10-1) to the logged-in account, as a user taps it. */
    private void switchTo(String account) {
        Intent intent = new Intent(app, FutureSwitchSessionActivity.class).putExtra("activity_id", "1-21-10-1");
        FutureSwitchSessionActivity sheet = Robolectric.buildActivity(FutureSwitchSessionActivity.class, intent).setup().get();
        ListView rows = sheet.findViewById(R.id.list);
        // Both sessions are listed and both are logged in.
        assertEquals(2, rows.getAdapter().getCount());
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            AccountObject row = (AccountObject) rows.getAdapter().getItem(i);
            assertTrue(row.isLoggedIn());
            // Rows are labelled with the counter name, a dash and the account; only the matching
            // row is tapped.
            if (("恒生UF-" + account).equals(row.getAccount())) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            }
        }
        // Switching asks for confirmation, after which the chosen account is current and the sheet
        // finishes.
        FutureTradeDialog.getInstance().getConfirmButton().performClick();
        assertEquals(account, session().getFundAccount());
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void aSecondAccountAddedOnTheSwitchSheetAndTheSheetSwitchesBetweenTheTwo() throws Exception {
        standIns.counter.addAccount("80002", "222222", 500_000);
        loggedIn();
        Intent intent = new Intent(app, FutureSwitchSessionActivity.class).putExtra("activity_id", "1-21-10-1");
        Robolectric.buildActivity(FutureSwitchSessionActivity.class, intent).setup().get()
                .findViewById(R.id.add_account_btn).performClick();

        // The add button starts a new login page; its intent is built into a live activity.
        TradeLoginActivity second = Robolectric.buildActivity(TradeLoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        login(second, "80002", "222222");
        // Logging in the second account makes it the current session.
        TradeStandIns.await(() -> "80002".equals(session().getFundAccount()) && second.isFinishing());

        // Switches to the first account and back, so both directions are checked.
        switchTo("80001");
        switchTo("80002");
    }

    @Test
    public void thePermissionsTheLoginAnnouncesAndAsksForAreDeclared() throws Exception {
        // With the permissions denied, login first shows a notice explaining why it asks for them.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TradeLoginActivity activity = open(app);
        login(activity, "80001", "111111");
        // The notice's right-hand button is the one that allows.
        TextView allow = ShadowDialog.getLatestDialog().findViewById(com.wellebex.widget.R.id.dialog_trade_alert_bottom_right);
        assertEquals("允许", allow.getText().toString());
        allow.performClick();
        ShadowLooper.idleMainLooper();

        List<String> declared = Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        assertTrue(declared.contains(Manifest.permission.READ_PHONE_STATE));
        // The permissions actually requested after the notice, in order.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // the phone group the notice names first, then location
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(asked));
        // Every permission requested must also be declared in the manifest.
        assertTrue(declared.containsAll(Arrays.asList(asked)));
    }
}
