/*
 * Robolectric tests drive the option exercise screen and the request-cancel list against a
 * logged-in TradeSessions. setUp logs in and loads the code table for one option. open() then
 * registers that contract with an expiry a chosen number of days from today, opens a 5-lot
 * position and shows the screen. Each test types a lot count and clicks the button, then reads the
 * result from the FutureTradeDialog singleton or a toast. It also checks the requests that
 * trade.standIns recorded, filtered by two numbers such as 111 and 28030. tearDown stops the
 * session so every test starts from a new login.
 */
package com.wellebex.trade.option.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.net.FrameCodec;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.trade.R;
import com.wellebex.trade.login.TradeStandIns;
import com.wellebex.trade.more.TradeSessions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Option exercise (4-1), abandon (4-2, on the expiry date only) and the cancel of a request (4-3). */
@RunWith(RobolectricTestRunner.class)
public class OptionExerciseActivityTest {

    private static final String OPTION = "m2909-C-3000";
    private TradeSessions trade;

    @Before
    public void setUp() throws Exception {
        trade = new TradeSessions(RuntimeEnvironment.getApplication());
        trade.login();
        // The code table is loaded before open() adds the contract and opens the screen, so it is
        // already in place when the screen first looks up the option.
        TradeSessions.loadCodeTable(OPTION);
    }

    @After
    public void tearDown() {
        trade.stop();
    }

    /**
     * Adds fromToday whole days of milliseconds to the current time and formats the result as
     * yyyyMMdd, so 0 gives today and 1 gives tomorrow. The L suffix makes the product a long; as
     * an int, 30 * 86,400,000 = 2,592,000,000 would overflow.
     */
    private static String day(int fromToday) {
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(System.currentTimeMillis() + fromToday * 86_400_000L));
    }

    /**
     * expiresIn sets the contract's expiry, where 0 means it expires today. The method returns
     * only after the screen shows 5 exercisable lots, which matches the 5-lot position opened
     * here, so callers always start from loaded data.
     */
    private OptionExerciseActivity open(String pageId, String pager, int expiresIn) throws InterruptedException {
        trade.standIns.counter.addContract(OPTION, "豆粕2909购3000", "F2", "2", 10, 0.1, 1, 1, day(expiresIn), 120);
        TradeSessions.open(OPTION, "F2", "1", 5, "120");
        Intent intent = new Intent().putExtra("activity_id", pageId).putExtra("pager", pager);
        OptionExerciseActivity activity = trade.open(OptionExerciseActivity.class, intent);
        TradeStandIns.await(() -> "5".equals(text(activity, R.id.option_trade_enable_num)));
        return activity;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the singleton dialog is showing and returns its text, so tests read the message
     * only after the reply has arrived.
     */
    private static String awaitDialog() throws InterruptedException {
        TradeStandIns.await(() -> FutureTradeDialog.getInstance().isShowing());
        return TradeSessions.dialogText();
    }

    @Test
    public void exercisingBoughtOptionsGivesTheExerciseNumber() throws Exception {
        OptionExerciseActivity activity = open("4-1", "exercise", 30);
        assertEquals(OPTION, text(activity, R.id.option_codes));
        assertEquals(TradeSessions.session().getFuturesAccount("F2", ""), text(activity, R.id.option_trade_code));
        assertEquals("确定行权", text(activity, R.id.option_exercise_btn));

        ((EditText) activity.findViewById(R.id.option_exercise_num)).setText("2");
        activity.findViewById(R.id.option_exercise_btn).performClick();

        String message = awaitDialog();
        // Exactly one request must be recorded for the single click, and its first row carries the
        // typed amount of 2.
        List<FrameCodec.Table> sent = trade.standIns.requests(111, 28030);
        assertEquals(1, sent.size());
        assertEquals("1", sent.get(0).get(0, "rights_type"));
        assertEquals("2", sent.get(0).get(0, "apply_amount"));
        assertEquals("2", sent.get(0).get(0, "futures_direction"));
        assertTrue(message, message.startsWith("行权成功，行权编号为"));
        // The exercise number after the fixed prefix must match exercise_no from a
        // queryFutsApplyFlow request made through CounterLogin. This ties the shown number to what
        // the counter reports.
        assertEquals(message.substring("行权成功，行权编号为".length()),
                new com.wellebex.armo.sdk.common.busi.trade.TradeQuery(
                        com.wellebex.business.receiver.CounterLogin.request(
                                com.wellebex.common.network.RequestAPI::queryFutsApplyFlow).getMessageBody())
                        .getInfoByParam("exercise_no"));
    }

    @Test
    public void moreThanCanBeExercisedIsRefusedOnTheScreen() throws Exception {
        OptionExerciseActivity activity = open("4-1", "exercise", 30);
        ((EditText) activity.findViewById(R.id.option_exercise_num)).setText("6");
        activity.findViewById(R.id.option_exercise_btn).performClick();
        // Running the pending main-thread tasks makes sure the refusal toast exists before it is
        // read.
        ShadowLooper.idleMainLooper();

        assertEquals("可行权数量不足", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // 6 lots is more than the 5 that can be exercised, so the screen refuses and nothing is
        // sent for 28030.
        assertTrue(trade.standIns.requests(111, 28030).isEmpty());
    }

    @Test
    public void abandonOnTheExpiryDateKeepsTheRestForExercise() throws Exception {
        // An expiry of 0 days makes today the expiry date, the only day an abandon is accepted.
        OptionExerciseActivity activity = open("4-2", "abandon", 0);
        assertEquals("放弃行权", text(activity, R.id.option_exercise_btn));
        ((EditText) activity.findViewById(R.id.option_exercise_num)).setText("2");
        activity.findViewById(R.id.option_exercise_btn).performClick();

        String message = awaitDialog();
        assertTrue(message, message.startsWith("放弃行权成功，行权编号为"));
        assertEquals(1, trade.standIns.requests(111, 1510).size());
        // on this exchange the counter is told the lots still exercised: none first, then 5 - 2
        List<FrameCodec.Table> sent = trade.standIns.requests(111, 28030);
        // The amounts are 0 first and then 3, which is 5 lots held minus the 2 abandoned.
        assertEquals(2, sent.size());
        assertEquals("0", sent.get(0).get(0, "apply_amount"));
        assertEquals("3", sent.get(1).get(0, "apply_amount"));
    }

    @Test
    public void abandonBeforeTheExpiryDateIsRefused() throws Exception {
        // An expiry of 1 day means today is not the expiry date, so the dialog refuses and no
        // 28030 request is sent.
        OptionExerciseActivity activity = open("4-2", "abandon", 1);
        ((EditText) activity.findViewById(R.id.option_exercise_num)).setText("2");
        activity.findViewById(R.id.option_exercise_btn).performClick();

        assertEquals("今天不是该合约到期日!", awaitDialog());
        assertTrue(trade.standIns.requests(111, 28030).isEmpty());
    }

    @Test
    public void anExerciseRequestCanBeCancelled() throws Exception {
        OptionExerciseActivity exercise = open("4-1", "exercise", 30);
        ((EditText) exercise.findViewById(R.id.option_exercise_num)).setText("3");
        exercise.findViewById(R.id.option_exercise_btn).performClick();
        awaitDialog();
        // Dismissing the success dialog lets the later dialogText calls read the cancel dialogs
        // rather than this one.
        FutureTradeDialog.getInstance().dismiss();

        OptionOrderRevocationActivity activity = trade.open(OptionOrderRevocationActivity.class, new Intent().putExtra("activity_id", "4-3"));
        ListView list = activity.findViewById(R.id.option_list);
        // The adapter may not be set yet when the screen opens, so the wait checks for null before
        // counting the single row.
        TradeStandIns.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // A null convertView makes the adapter build a new row to read.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals(OPTION, ((TextView) row.findViewById(R.id.tv0)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.tv1)).getText().toString());
        assertEquals("行权", ((TextView) row.findViewById(R.id.tv2)).getText().toString());
        assertEquals("已报", ((TextView) row.findViewById(R.id.tv3)).getText().toString());

        row.findViewById(R.id.cancelBtn).performClick();
        assertTrue(TradeSessions.dialogText().startsWith("确认撤销行权请求？\n合约代码:" + OPTION));
        // Confirming sends the cancel, and the 28031 request is checked once "撤销成功！" shows.
        FutureTradeDialog.getInstance().getConfirmButton().performClick();
        TradeStandIns.await(() -> "撤销成功！".equals(TradeSessions.dialogText()));
        assertEquals(OPTION, trade.standIns.requests(111, 28031).get(0).get(0, "contract_code"));

        // The success dialog is confirmed, and the test then waits for the same row to show "已撤".
        FutureTradeDialog.getInstance().getConfirmButton().performClick();
        TradeStandIns.await(() -> "已撤".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv3)).getText().toString()));
    }

    @Test
    public void theCancelConfirmedGoesToTheRowTappedEvenAfterTheListBindsAnother() throws Exception {
        OptionExerciseActivity exercise = open("4-1", "exercise", 30);
        // Two requests of 3 lots and then 1 lot give the list two rows to choose between.
        for (String lots : new String[]{"3", "1"}) {
            ((EditText) exercise.findViewById(R.id.option_exercise_num)).setText(lots);
            exercise.findViewById(R.id.option_exercise_btn).performClick();
            awaitDialog();
            FutureTradeDialog.getInstance().dismiss();
        }

        OptionOrderRevocationActivity activity = trade.open(OptionOrderRevocationActivity.class, new Intent().putExtra("activity_id", "4-3"));
        ListView list = activity.findViewById(R.id.option_list);
        TradeStandIns.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.getAdapter().getView(0, null, list).findViewById(R.id.cancelBtn).performClick();
        // The greedy (?s).* removes everything, newlines included, up to the last "行权编号:", which
        // leaves the exercise number of the row that was tapped.
        String tapped = TradeSessions.dialogText().replaceAll("(?s).*行权编号:", "");
        // the list draws its other row while the confirm dialog is open
        list.getAdapter().getView(1, null, list);
        FutureTradeDialog.getInstance().getConfirmButton().performClick();

        TradeStandIns.await(() -> !trade.standIns.requests(111, 28031).isEmpty());
        // The cancel must carry the number from the tapped row's dialog, not the number of row 1
        // that was bound afterwards.
        assertEquals(tapped, trade.standIns.requests(111, 28031).get(0).get(0, "exercise_no"));
    }
}
