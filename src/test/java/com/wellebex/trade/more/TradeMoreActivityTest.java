package com.wellebex.trade.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.net.FrameCodec;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.model.AccountObject;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.trade.R;
import com.wellebex.trade.account.FutureSwitchSessionActivity;
import com.wellebex.trade.login.TradeStandIns;
import com.wellebex.trade.query.FutureTradeQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The more menu (trademore): each entry opens its page; logout; switching among the logged-in accounts. */
@RunWith(RobolectricTestRunner.class)
public class TradeMoreActivityTest {

    private TradeSessions trade;

    @Before
    public void setUp() throws Exception {
        trade = new TradeSessions(RuntimeEnvironment.getApplication());
        // Every test begins with ACCOUNT as the current session.
        trade.login();
    }

    @After
    public void tearDown() {
        trade.stop();
    }

    private TradeMoreActivity open() {
        return trade.open(TradeMoreActivity.class, new Intent().putExtra("activity_id", "trademore"));
    }

    /** The page the tap opened: its page id, and the activity's class name after "@". */
    private String opened(TradeMoreActivity activity, int row) {
        // Empties the queue of earlier starts so the intent read after the click is the one this
        // click caused; the loop body is meant to be empty.
        while (shadowOf(trade.app).getNextStartedActivity() != null) {
            // earlier starts
        }
        activity.findViewById(row).performClick();
        Intent next = shadowOf(trade.app).getNextStartedActivity();
        return next == null ? null : next.getStringExtra("activity_id") + "@" + next.getComponent().getShortClassName();
    }

    @Test
    public void eachEntryOpensItsPage() {
        ParamConfig params = HsConfiguration.getInstance().getParamConfig();
        // Set before open() so the page reads the value when it is built.
        params.setValue("is_show_qibao_query", "true");
        TradeMoreActivity activity = open();

        // the client name, its middle starred
        assertEquals("客户8*001", ((TextView) activity.findViewById(R.id.account_row_accountValue)).getText().toString());
        assertEquals("1-21-32@com.wellebex.trade.query.FutureTradeQuery", opened(activity, R.id.linear_layout_fund));
        assertEquals("2-8-16@com.wellebex.trade.query.ConditionOrderQueryActivity", opened(activity, R.id.linear_layout0));
        // Two entries lead to the same page id, 2-8-16, while linear_layout5 uses 2-8-17.
        assertEquals("2-8-16@com.wellebex.trade.query.ConditionOrderQueryActivity", opened(activity, R.id.linear_layout1));
        assertEquals("2-8-17@com.wellebex.trade.query.ConditionOrderQueryActivity", opened(activity, R.id.linear_layout5));
        assertEquals("billActivity@com.wellebex.trade.bill.BillActivity", opened(activity, R.id.linear_layout2));
        assertEquals("bank@com.wellebex.trade.bank.FuturesBankActivity", opened(activity, R.id.linear_layout3));
        assertEquals("1-21-2@com.wellebex.trade.password.PasswordActivity", opened(activity, R.id.linear_layout4));
        assertEquals("2-47@com.wellebex.trade.bill.BillInquiryActivity", opened(activity, R.id.ll_baozhengjin));
        assertEquals("4-1@com.wellebex.trade.option.activity.OptionExerciseActivity", opened(activity, R.id.option_exercise_layout));
        assertEquals("4-2@com.wellebex.trade.option.activity.OptionExerciseActivity", opened(activity, R.id.option_abandon_layout));
        assertEquals("4-3@com.wellebex.trade.option.activity.OptionOrderRevocationActivity", opened(activity, R.id.option_order_revocation));
        // The account row opens the switch sheet that the switching tests below run.
        assertEquals("1-21-10-1@com.wellebex.trade.account.FutureSwitchSessionActivity", opened(activity, R.id.account_row));
    }

    @Test
    public void theConditionEntriesCarryTheirPagesAndTheAccount() {
        TradeMoreActivity activity = open();
        // The base URL comes from the configuration, so the check follows whatever the config
        // holds.
        String base = HsConfiguration.getInstance().getParamConfig().getConfig("condition_bill_url");
        activity.findViewById(R.id.linear_layout0).performClick();
        Intent next = shadowOf(trade.app).getNextStartedActivity();
        assertEquals("条件单", next.getStringExtra("title"));
        // The condition-order URL is base + "?fund_account=80001…", and it ends with an empty
        // contract_code parameter when opened from this menu.
        assertTrue(next.getStringExtra("URL"), next.getStringExtra("URL").startsWith(base + "?fund_account=" + TradeSessions.ACCOUNT));
        assertTrue(next.getStringExtra("URL").endsWith("&contract_code="));

        activity.findViewById(R.id.linear_layout5).performClick();
        next = shadowOf(trade.app).getNextStartedActivity();
        assertEquals("止盈止损查询", next.getStringExtra("title"));
        assertTrue(next.getStringExtra("URL").startsWith(HsConfiguration.getInstance().getParamConfig().getConfig("stop_profit_loss_url")));
    }

    @Test
    public void withoutAConditionOrderServiceItsEntriesAreHidden() {
        // Set before open(), so the page sees no condition-order URL while it is built.
        HsConfiguration.getInstance().getParamConfig().setValue("condition_bill_url", "");
        TradeMoreActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.linear_layout0).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linear_layout1).getVisibility());
    }

    @Test
    public void logoutEndsTheTradeSession() {
        TradeMoreActivity activity = open();
        activity.findViewById(R.id.loginout_btn).performClick();
        assertEquals("是否退出当前交易账号？", TradeSessions.dialogText());
        FutureTradeDialog.getInstance().getConfirmButton().performClick();

        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        // After confirming, no session is current, the logged-in flag is cleared and the page
        // finishes.
        assertNull(TradeSessions.session());
        assertFalse(HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theTradeReportIsRegisteredForTheAccountOnEveryShow() throws Exception {
        // Registration is turned on before open(), so showing the page sends the system 111,
        // function 60000 request.
        HsConfiguration.getInstance().getParamConfig().setValue("trade_cjhb_register", "true");
        open();
        // The request is sent asynchronously, so the test polls until the counter has recorded
        // one; the first recorded one must carry the account and the current session number.
        TradeStandIns.await(() -> !trade.standIns.requests(111, 60000).isEmpty());
        FrameCodec.Table sent = trade.standIns.requests(111, 60000).get(0);
        assertEquals(TradeSessions.ACCOUNT, sent.get(0, "fund_account"));
        assertEquals(TradeSessions.session().getSessionNo(), sent.get(0, "session_no"));
    }

    @Test
    public void theAccountRowSwitchesToAnotherLoggedInAccount() throws Exception {
        // A second account is logged in, making 80002 current, so the sheet has two rows and
        // switching back to 80001 is a real change.
        trade.standIns.counter.addAccount("80002", "222222", 500_000);
        trade.login("80002", "222222");
        TradeMoreActivity more = open();
        more.findViewById(R.id.account_row).performClick();
        Intent next = shadowOf(trade.app).getNextStartedActivity();
        FutureSwitchSessionActivity sheet = trade.open(FutureSwitchSessionActivity.class, next);

        ListView accounts = sheet.findViewById(R.id.list);
        assertEquals(2, accounts.getAdapter().getCount());
        int row = -1;
        // Row order is not relied on; the row whose account ends with ACCOUNT is the one to switch
        // to.
        for (int i = 0; i < accounts.getAdapter().getCount(); i++) {
            if (((AccountObject) accounts.getAdapter().getItem(i)).getAccount().endsWith(TradeSessions.ACCOUNT)) {
                row = i;
            }
        }
        // The row view comes from the adapter, so the item click reaches the sheet's listener as a
        // tap would.
        accounts.performItemClick(accounts.getAdapter().getView(row, null, accounts), row, row);
        assertTrue(TradeSessions.dialogText().startsWith("是否切换至"));
        FutureTradeDialog.getInstance().getConfirmButton().performClick();
        // Runs the work the confirmation posted before the session is checked.
        ShadowLooper.idleMainLooper();

        assertEquals(TradeSessions.ACCOUNT, TradeSessions.session().getFundAccount());
        List<?> sessions = HsConfiguration.getInstance().getTradeInfoConfig().getSessions();
        // Switching keeps both sessions and changes only which one is current.
        assertEquals(2, sessions.size());
        assertTrue(sheet.isFinishing());

        // the queries now go out under the chosen session: 资金详情 shows its funds as the counter holds them
        Intent funds = new Intent().putExtra("activity_id", "1-21-32");
        FutureTradeQuery query = trade.open(FutureTradeQuery.class, funds);
        TextView rights = query.findViewById(R.id.list_pre_rights_balance);
        TradeStandIns.await(() -> rights.getText().length() > 0);
        // 1,000,000.00 is the balance given to 80001 in TradeSessions (1_000_000), not 80002's
        // 500,000, which shows the query went out under the chosen session.
        assertEquals("1,000,000.00", rights.getText().toString());
    }

    @Test
    public void switchingAccountsRegistersTheTradeReportUnderTheChosenSession() throws Exception {
        HsConfiguration.getInstance().getParamConfig().setValue("trade_cjhb_register", "true");
        // 80001's session number, captured before 80002's login makes that one current; the
        // registration after switching must carry it.
        String chosen = TradeSessions.session().getSessionNo();
        trade.standIns.counter.addAccount("80002", "222222", 500_000);
        trade.login("80002", "222222");
        TradeMoreActivity more = open();
        more.findViewById(R.id.account_row).performClick();
        FutureSwitchSessionActivity sheet = trade.open(FutureSwitchSessionActivity.class, shadowOf(trade.app).getNextStartedActivity());
        ListView accounts = sheet.findViewById(R.id.list);
        // With two rows, the one for ACCOUNT is row 0 or row 1.
        int row = ((AccountObject) accounts.getAdapter().getItem(0)).getAccount().endsWith(TradeSessions.ACCOUNT) ? 0 : 1;
        // Waits for the registration sent when the page opened, then 300 ms more so any further
        // ones land; the count taken next is the baseline, and the registration caused by the
        // switch is found at index sent.
        TradeStandIns.await(() -> !trade.standIns.requests(111, 60000).isEmpty());
        Thread.sleep(300);
        int sent = trade.standIns.requests(111, 60000).size();

        accounts.performItemClick(accounts.getAdapter().getView(row, null, accounts), row, row);
        FutureTradeDialog.getInstance().getConfirmButton().performClick();
        TradeStandIns.await(() -> trade.standIns.requests(111, 60000).size() > sent);

        FrameCodec.Table register = trade.standIns.requests(111, 60000).get(sent);
        assertEquals(TradeSessions.ACCOUNT, register.get(0, "fund_account"));
        assertEquals(chosen, register.get(0, "session_no"));
    }

    @Test
    public void theSwitchSheetLogsInAnotherAccountOnTheLoginPage() {
        TradeMoreActivity more = open();
        more.findViewById(R.id.account_row).performClick();
        FutureSwitchSessionActivity sheet = trade.open(FutureSwitchSessionActivity.class, shadowOf(trade.app).getNextStartedActivity());
        // The add-account button must start the login screen with the add_stock_account_login flag
        // and finish the sheet.
        sheet.findViewById(R.id.add_account_btn).performClick();

        Intent next = shadowOf(trade.app).getNextStartedActivity();
        assertEquals("com.wellebex.trade.login.TradeLoginActivity", next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("add_stock_account_login", false));
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void anAccountWhoseRiskAssessmentLapsedGetsTheRiskDialogInsteadOfTheOptionPages() throws Exception {
        trade.standIns.counter.addAccount("80002", "222222", 500_000);
        // The test treats this end date as lapsed, so 80002 counts as having an expired risk
        // assessment.
        trade.standIns.counter.setRiskEndDate("80002", "20240101");
        trade.login("80002", "222222");
        TradeMoreActivity activity = open();

        // The tap starts no page; the risk dialog is shown instead.
        assertNull(opened(activity, R.id.option_exercise_layout));
        // Idling lets the posted dialog appear before its message is read.
        ShadowLooper.idleMainLooper();
        TextView message = ShadowDialog.getLatestDialog().findViewById(com.wellebex.business.R.id.risk_alter_message);
        assertEquals(trade.app.getString(com.wellebex.business.R.string.pingcedaoqi), message.getText().toString());
    }

    @Test
    public void theFundDetailsWithoutCachedPositionsAskForTheFundsOnce() throws Exception {
        // Baseline of function 1508 requests before the page opens, since logging in may already
        // have sent some.
        int asked = trade.standIns.requests(111, 1508).size();
        FutureTradeQuery query = trade.open(FutureTradeQuery.class, new Intent().putExtra("activity_id", "1-21-32"));
        TextView rights = query.findViewById(R.id.list_pre_rights_balance);
        TradeStandIns.await(() -> rights.getText().length() > 0);
        // Waits a further 300 ms and idles, so a duplicate request would be recorded before
        // counting; exactly one more than the baseline is expected.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        assertEquals(asked + 1, trade.standIns.requests(111, 1508).size());
    }
}
