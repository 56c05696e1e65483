/*
 * Robolectric tests for the bank transfer page, run through TradeSessions, which supplies the app,
 * the counter behind trade.standIns, login and opening of pages, and is stopped after each test.
 * open waits until the first bank has loaded. transferPage and optionPage find pager children by
 * what they show rather than by their index. Tests type into fields and click confirm, then read
 * the dialog or toast. They also check two things at the source: the requests the counter
 * received, looked up by 111 and a function id, and the balance that funds queries directly.
 */
package com.wellebex.trade.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.common.net.FrameCodec;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.receiver.CounterLogin;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.trade.R;
import com.wellebex.trade.bank.view.OptionTransferView;
import com.wellebex.trade.bank.view.TransferView;
import com.wellebex.trade.login.TradeStandIns;
import com.wellebex.trade.query.FutureTradeQuery;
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

import java.util.List;

/** Bank transfer page ("bank"): the bank list (452), transfers both ways (1011), the bank balance (1013). */
@RunWith(RobolectricTestRunner.class)
public class FuturesBankActivityTest {

    private TradeSessions trade;

    @Before
    public void setUp() throws Exception {
        trade = new TradeSessions(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        trade.stop();
    }

    private FuturesBankActivity open() throws InterruptedException {
        Intent intent = new Intent(trade.app, FuturesBankActivity.class).putExtra("activity_id", "bank");
        FuturesBankActivity activity = trade.open(FuturesBankActivity.class, intent);
        // The page is only usable once its bank list has loaded, and the first bank name showing
        // on the inward page marks that.
        TradeStandIns.await(() -> "工商银行".equals(text(transferPage(activity, 0), R.id.bank_type)));
        return activity;
    }

    /** The transfer page of a direction (0 bank to futures, 1 futures to bank) among the pager's pages. */
    static TransferView transferPage(FuturesBankActivity activity, int direction) {
        // The inward page is the TransferView whose spendable_fund view is GONE; the outward page
        // shows that view.
        return page(activity, TransferView.class, v -> (v.findViewById(R.id.spendable_fund).getVisibility() == View.GONE) == (direction == 0));
    }

    /** The futures/options page of a direction (1 futures to options, 2 options to futures). */
    static OptionTransferView optionPage(FuturesBankActivity activity, int direction) {
        // The options-to-futures page labels its amount 期权可转, and the futures-to-options page
        // carries a different label.
        return page(activity, OptionTransferView.class, v -> "期权可转".equals(text(v, R.id.trans_money_label)) == (direction == 2));
    }

    /**
     * Only the pager's current children are searched, which ViewPager keeps for the current page
     * and its neighbours. A page outside that set throws an AssertionError, which is why the
     * option tests move the pager first.
     */
    private static <T extends View> T page(FuturesBankActivity activity, Class<T> type, java.util.function.Predicate<T> which) {
        ViewPager pager = activity.findViewById(R.id.future_bank_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (type.isInstance(child) && which.test(type.cast(child))) {
                return type.cast(child);
            }
        }
        throw new AssertionError("no such " + type.getSimpleName() + " in the pager");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events.
     */
    static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    /**
     * Dismissing the shared dialog after reading it makes the next awaitDialog wait for a new
     * showing instead of seeing the old one.
     */
    private String awaitDialog() throws InterruptedException {
        TradeStandIns.await(() -> FutureTradeDialog.getInstance().isShowing());
        String text = TradeSessions.dialogText();
        FutureTradeDialog.getInstance().dismiss();
        return text;
    }

    /**
     * Queries the counter directly, outside the page, so balances are checked where the transfer
     * landed.
     */
    private static TradeQuery funds() throws InterruptedException {
        return new TradeQuery(CounterLogin.request(h -> RequestAPI.queryFuturesFetchBalance(h, "0")).getMessageBody());
    }

    @Test
    public void transfersBothWaysMoveTheFundsAndTheBankBalanceShowsTheRest() throws Exception {
        trade.login();
        HsConfiguration.getInstance().getParamConfig().setValue("is_enable_entrust_inquiry_balance", "true");
        FuturesBankActivity activity = open();

        TransferView in = transferPage(activity, 0);
        assertEquals("人民币", text(in, R.id.money_type));
        // 12000 in from the bank moves rights_balance from 1000000.00 (the untouched balance in
        // the wrong-password test) to 1012000.00.
        type(in, R.id.amount, "12000");
        type(in, R.id.bank_password, TradeSessions.BANK_PASSWORD);
        in.findViewById(R.id.confirm).performClick();
        assertEquals("转账委托成功，请查询流水！", awaitDialog());
        FrameCodec.Table sent = trade.standIns.requests(111, 1011).get(0);
        // transfer_direction is "1" for bank to futures and "2" for futures to bank, as the second
        // transfer checks.
        assertEquals("1", sent.get(0, "transfer_direction"));
        assertEquals(TradeSessions.BANK_NO, sent.get(0, "bank_no"));
        assertEquals("1012000.00", funds().getInfoByParam("rights_balance"));

        // 2000 out: 1012000.00 - 2000 = 1010000.00.
        TransferView out = transferPage(activity, 1);
        type(out, R.id.amount, "2000");
        type(out, R.id.fund_password, TradeSessions.PASSWORD);
        out.findViewById(R.id.confirm).performClick();
        assertEquals("转账委托成功，请查询流水！", awaitDialog());
        assertEquals("2", trade.standIns.requests(111, 1011).get(1).get(0, "transfer_direction"));
        assertEquals("1010000.00", funds().getInfoByParam("rights_balance"));

        // the bank balance: 50000 - 12000 + 2000
        type(in, R.id.bank_password, TradeSessions.BANK_PASSWORD);
        type(in, R.id.fund_password, TradeSessions.PASSWORD);
        in.findViewById(R.id.search).performClick();
        assertEquals("银行余额为：40000.00", awaitDialog());
        assertEquals("40000.00", text(in, R.id.remainder_account));

        // the fund details (1-21-32): 出入金 is the day's transfers in less those out
        FutureTradeQuery details = trade.open(FutureTradeQuery.class, new Intent().putExtra("activity_id", "1-21-32"));
        // 12000 in less 2000 out, shown with a thousands separator.
        TradeStandIns.await(() -> "10,000.00".equals(text(details.getWindow().getDecorView(), R.id.list_value_int_out_balance)));
    }

    @Test
    public void aTransferFromTheSecondBankOfTheListGoesToThatBank() throws Exception {
        // two cards of the first bank, then another bank: the list names each bank once
        trade.standIns.counter.addBank(TradeSessions.ACCOUNT, "0103", "工商银行", "6222020200002222", TradeSessions.BANK_PASSWORD, 50_000);
        // Both extra cards are added before login and open, so the list the page loads already
        // includes them.
        trade.standIns.counter.addBank(TradeSessions.ACCOUNT, "0105", "建设银行", "6217000000003333", TradeSessions.BANK_PASSWORD, 50_000);
        trade.login();
        FuturesBankActivity activity = open();
        TransferView in = transferPage(activity, 0);
        in.findViewById(R.id.push_down1).performClick();
        ListView banks = ShadowDialog.getLatestDialog().findViewById(com.wellebex.quote.R.id.bottom_list);
        // Row 1 is the 0105 bank, so the transfer request must carry that bank number.
        banks.performItemClick(null, 1, 1);
        assertEquals("建设银行", text(in, R.id.bank_type));

        type(in, R.id.amount, "1000");
        type(in, R.id.bank_password, TradeSessions.BANK_PASSWORD);
        in.findViewById(R.id.confirm).performClick();
        assertEquals("转账委托成功，请查询流水！", awaitDialog());
        assertEquals("0105", trade.standIns.requests(111, 1011).get(0).get(0, "bank_no"));
    }

    @Test
    public void aWrongBankPasswordIsRefusedAndNothingMoves() throws Exception {
        trade.login();
        FuturesBankActivity activity = open();
        TransferView in = transferPage(activity, 0);
        type(in, R.id.amount, "1000");
        // 000000 is not BANK_PASSWORD. Toasts are reset so the await sees only this refusal.
        type(in, R.id.bank_password, "000000");
        ShadowToast.reset();
        in.findViewById(R.id.confirm).performClick();

        TradeStandIns.await(() -> "银行密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // rights_balance stays at its starting 1000000.00.
        assertEquals("1000000.00", funds().getInfoByParam("rights_balance"));
    }

    @Test
    public void anEmptyAmountGetsTheScreensMessageAndNothingIsSent() throws Exception {
        trade.login();
        FuturesBankActivity activity = open();
        TransferView in = transferPage(activity, 0);
        // No amount is typed, so the page itself refuses the transfer with its dialog.
        type(in, R.id.bank_password, TradeSessions.BANK_PASSWORD);
        in.findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("转账金额不正确", awaitDialog());
        // Gives any request the click might have sent time to reach the counter before checking
        // that none did.
        Thread.sleep(50);
        assertTrue(trade.standIns.requests(111, 1011).isEmpty());
    }

    @Test
    public void futuresAndOptionsFundsMoveForTheBrokerThatHasTheOptionPages() throws Exception {
        // This cloud_channel gives the pager five pages; without it there are three (see the last
        // test).
        HsConfiguration.getInstance().getParamConfig().setValue("cloud_channel", "yaqhhq");
        trade.login();
        FuturesBankActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.future_bank_viewpager);
        assertEquals(5, pager.getAdapter().getCount());

        // Pages 3 and 4 must be made current so their views exist as pager children.
        pager.setCurrentItem(3);
        OptionTransferView toOptions = optionPage(activity, 1);
        // The amount that can go to options starts at the full 1000000.00.
        TradeStandIns.await(() -> "1000000.00".equals(text(toOptions, R.id.trans_money)));
        type(toOptions, R.id.amount, "3000");
        toOptions.findViewById(R.id.confirm).performClick();
        TradeStandIns.await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("转账成功,流水号:"));
        List<FrameCodec.Table> sent = trade.standIns.requests(111, 28978);
        // drawer_direction "1" is futures to options, and occur_balance carries the typed 3000
        // unchanged.
        assertEquals("1", sent.get(0).get(0, "drawer_direction"));
        assertEquals("3000", sent.get(0).get(0, "occur_balance"));
        // the page asks again: 3000 less can be taken out
        TradeStandIns.await(() -> "997000.00".equals(text(toOptions, R.id.trans_money)));

        pager.setCurrentItem(4);
        OptionTransferView fromOptions = optionPage(activity, 2);
        assertEquals("期权可转", text(fromOptions, R.id.trans_money_label));
        // The 3000 moved in is now what options can transfer back.
        TradeStandIns.await(() -> "3000.00".equals(text(fromOptions, R.id.trans_money)));
    }

    @Test
    public void otherBrokersHaveNoOptionPages() throws Exception {
        trade.login();
        FuturesBankActivity activity = open();
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.future_bank_viewpager)).getAdapter().getCount());
        assertNotNull(activity.findViewById(R.id.future_bank_tab));
    }
}
