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
import com.wellebex.business.receiver.CounterLogin;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Session;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.trade.R;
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

import java.util.List;

/**
 * Trade login (1-21-1) against the counter stand-in: the counters of trade_servers_list, the risk
 * tick, the 28017 login and its follow-up (bill 1521/1008, first-login password, counter check 1532).
 */
@RunWith(RobolectricTestRunner.class)
public class TradeLoginActivityTest {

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
        HsConfiguration.getInstance().getParamConfig().setValue("trade_servers_list", "111:1:1:恒生UF:2,111:1:2:CTP:3");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TradeApplication.init(app);
        UiManager.getInstance().setContainer(new FrameLayout(openMainPage(app)));
    }

    @After
    public void tearDown() {
        if (UiManager.getInstance().getCurrentView() != null) {
            UiManager.getInstance().getCurrentView().logPageDestroy();
        }
        FutureTradeDialog.getInstance().dismiss();
        standIns.stop();
    }

    /** The main page the login is opened from. */
    public static Host openMainPage(Application app) {
        Intent intent = new Intent(app, Host.class).putExtra("isview", "true").putExtra("activity_id", "1-4");
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class, intent);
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
        if (!risk.isChecked()) {
            risk.performClick();
            ShadowLooper.idleMainLooper();
            if (FutureTradeDialog.getInstance().isShowing()) {
                FutureTradeDialog.getInstance().getConfirmButton().performClick();
            }
        }
        activity.findViewById(R.id.trade_login).performClick();
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(com.wellebex.business.R.id.trade_dialog_content))
                .getText().toString();
    }

    private static Session session() {
        return HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
    }

    @Test
    public void theRightPasswordAndTheRiskTickLogInAndOpenTheTradeHome() throws Exception {
        TradeLoginActivity activity = open(app);
        assertEquals("恒生UF", ((TextView) activity.findViewById(R.id.counter_type_text)).getText().toString());

        login(activity, "80001", "111111");
        TradeStandIns.await(() -> ShadowToast.showedToast("交易登录成功"));

        Session session = session();
        assertEquals("80001", session.getFundAccount());
        assertEquals("1", session.getTradeServer());
        assertEquals("111111", session.getPassword());
        assertNotNull(session.getLoginInfo().get("company_id"));
        assertTrue(HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn());
        // what was sent: the account on the chosen counter, then the daily counter check
        FrameCodec.Table sent = standIns.requests(111, 28017).get(0);
        assertEquals("80001", sent.get(0, "account_content"));
        assertEquals("1", sent.get(0, "input_content"));
        assertEquals(1, standIns.requests(111, 1532).size());
        // the account is remembered for the next login, its password with it
        assertTrue(DBUtils.getInstance(app).getValue("winner_trade_account").contains(":80001:"));
        assertEquals("111111", DBUtils.getInstance(app).getValue("1" + "80001"));
        assertTrue(UiManager.getInstance().getCurrentView() instanceof FutureTradeView);
        assertEquals("trade", UiManager.getInstance().getCurrentView().getPageName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheCountersErrorAndStaysOnTheLogin() throws Exception {
        TradeLoginActivity activity = open(app);
        login(activity, "80001", "222222");
        TradeStandIns.await(() -> !standIns.requests(111, 28017).isEmpty() && ShadowToast.getTextOfLatestToast() != null);

        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(session());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyAccountGetsTheScreensOwnMessageAndNothingIsSent() throws Exception {
        TradeLoginActivity activity = open(app);
        login(activity, "", "111111");
        ShadowLooper.idleMainLooper();

        assertTrue(FutureTradeDialog.getInstance().isShowing());
        assertEquals("账号，密码不能为空！", dialogText());
        Thread.sleep(100);
        assertTrue(standIns.requests(111, 28017).isEmpty());
    }

    @Test
    public void withoutTheRiskTickTheLoginAsksForIt() {
        TradeLoginActivity activity = open(app);
        ((EditText) activity.findViewById(R.id.account_edit)).setText("80001");
        ((EditText) activity.findViewById(R.id.password_edit)).setText("111111");
        activity.findViewById(R.id.trade_login).performClick();

        assertEquals(app.getString(R.string.trade_risk_term_check), dialogText());
        assertTrue(standIns.requests(111, 28017).isEmpty());
    }

    private AlertDialog awaitBill() throws InterruptedException {
        TradeStandIns.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aPendingBillIsShownAndConfirmingItCompletesTheLogin() throws Exception {
        standIns.counter.setBillPending("80001", true);
        TradeLoginActivity activity = open(app);
        login(activity, "80001", "111111");

        AlertDialog bill = awaitBill();
        ShadowWebView web = shadowOf((WebView) ((FrameLayout) bill.findViewById(android.R.id.custom)).getChildAt(0));
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("交易结算单"));
        bill.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TradeStandIns.await(() -> ShadowToast.showedToast("交易登录成功"));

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
        TradeStandIns.await(() -> FutureTradeDialog.getInstance().isShowing()
                && dialogText().contains("首次登录必须修改密码"));

        FutureTradeDialog.getInstance().getConfirmButton().performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && !"1-21-2".equals(next.getStringExtra("activity_id"))) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals("交易密码", next.getStringExtra("show_types"));
        assertEquals("", ((EditText) activity.findViewById(R.id.password_edit)).getText().toString());
        assertFalse(HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn());
        assertTrue(standIns.requests(111, 1532).isEmpty());
    }

    @Test
    public void anExpiredSessionSendsTheAppBackToTheTradeLogin() throws Exception {
        login(open(app), "80001", "111111");
        TradeStandIns.await(() -> HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn());
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what logging in started
        }
        standIns.counter.setSessionTimeout(1);
        Thread.sleep(20);

        RequestAPI.queryFuturesEntrusts(new Handler(Looper.getMainLooper()));
        TradeStandIns.await(() -> session() == null);

        Intent login = shadowOf(app).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(TradeLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("1-21-1", login.getStringExtra("activity_id"));
    }

    @Test
    public void aKickOutLogsInAgainWithThePacketTheLoginScreenBuilt() throws Exception {
        login(open(app), "80001", "111111");
        TradeStandIns.await(() -> HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn());
        String first = session().getSessionNo();
        // the trade page's first queries are answered before the kick-out, so the only kicked
        // reply is the one to the query below
        TradeStandIns.await(() -> !standIns.requests(111, 1503).isEmpty() && !standIns.requests(111, 1504).isEmpty()
                && !standIns.requests(111, 1506).isEmpty() && !standIns.requests(111, 1508).isEmpty());
        // the same account logs in elsewhere: the app's session is kicked out
        FutsLoginPacket elsewhere = new FutsLoginPacket();
        elsewhere.setAccountContent("80001");
        elsewhere.setPassword("111111");
        CounterLogin.send(elsewhere);
        MacsNetManager.setSessionNo(first);

        RequestAPI.queryFuturesEntrusts(new Handler(Looper.getMainLooper()));
        TradeStandIns.await(() -> standIns.requests(111, 28017).size() == 3
                && !first.equals(session().getSessionNo()));

        FrameCodec.Table again = standIns.requests(111, 28017).get(2);
        assertEquals("80001", again.get(0, "account_content"));
        assertEquals("1", again.get(0, "trade_server"));
        assertEquals("80001", session().getFundAccount());
    }
}
