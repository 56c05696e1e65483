package com.wellebex.trade.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.net.FrameCodec;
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

import java.util.Calendar;

/** Settlement statement (billActivity): the daily and monthly bill of 1521 shown as text. */
@RunWith(RobolectricTestRunner.class)
public class BillActivityTest {

    private TradeSessions trade;
    private BillActivity activity;

    @Before
    public void setUp() throws Exception {
        trade = new TradeSessions(RuntimeEnvironment.getApplication());
        trade.login();
        activity = trade.open(BillActivity.class, new Intent().putExtra("activity_id", "billActivity"));
    }

    @After
    public void tearDown() {
        trade.stop();
    }

    /**
     * Opens the picker from the date field, sets the day using Calendar's zero-based month as
     * DatePickerDialog expects, and confirms; idling the main looper runs the date-set callback
     * before the caller reads the field.
     */
    private void pickDate(Calendar day) {
        activity.findViewById(R.id.search_date_et).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Formats as year, two-digit month and two-digit day; for example the fifth of March gives the
     * year followed by 0305.
     */
    private static String ymd(Calendar day) {
        return String.format("%tY%<tm%<td", day);
    }

    /**
     * The statement arrives as data loaded with a base URL, so the shadow's last such load is
     * polled until it is present and its HTML is returned.
     */
    private String awaitBill() throws InterruptedException {
        WebView contents = activity.findViewById(R.id.contents);
        TradeStandIns.await(() -> shadowOf(contents).getLastLoadDataWithBaseURL() != null);
        return shadowOf(contents).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theDailyBillOfAPickedDayIsShown() throws Exception {
        Calendar day = Calendar.getInstance();
        // Yesterday is used because the current day's statement is reported as not published.
        day.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(day);
        assertEquals(ymd(day), ((TextView) activity.findViewById(R.id.search_date_et)).getText().toString());
        activity.findViewById(R.id.search_button).performClick();

        String bill = awaitBill();
        assertTrue(bill, bill.contains("交易结算单 " + ymd(day) + " - " + ymd(day)));
        assertTrue(bill, bill.contains("客户号 " + TradeSessions.ACCOUNT));
        assertTrue(bill, bill.contains("期初结存 1000000.00"));
        // The first recorded 1521 request carries the logged-in account as fund_account.
        FrameCodec.Table sent = trade.standIns.requests(111, 1521).get(0);
        assertEquals(TradeSessions.ACCOUNT, sent.get(0, "fund_account"));
    }

    @Test
    public void theMonthlyBillRunsFromTheFirstToTheLastDayOfTheMonth() throws Exception {
        activity.findViewById(R.id.linearLayout).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(com.wellebex.quote.R.id.bottom_list);
        // Item 1 of the bottom sheet's list is the monthly type; idling lets the choice update the
        // type label.
        types.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("月结", ((TextView) activity.findViewById(R.id.time_type)).getText().toString());

        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, -1);
        // The day is fixed to the 10th after moving back a month; only the month matters, since
        // the field then shows just yyyyMM.
        day.set(Calendar.DAY_OF_MONTH, 10);
        pickDate(day);
        String month = ymd(day).substring(0, 6);
        assertEquals(month, ((TextView) activity.findViewById(R.id.search_date_et)).getText().toString());
        activity.findViewById(R.id.search_button).performClick();

        // The last day comes from the month's actual length, so for a 30-day month the range ends
        // at month + "30", and the request's begin_date and end_date match it.
        String last = month + day.getActualMaximum(Calendar.DAY_OF_MONTH);
        assertTrue(awaitBill().contains("交易结算单 " + month + "01 - " + last));
        FrameCodec.Table sent = trade.standIns.requests(111, 1521).get(0);
        assertEquals(month + "01", sent.get(0, "begin_date"));
        assertEquals(last, sent.get(0, "end_date"));
    }

    @Test
    public void todaysBillIsNotOutYet() throws Exception {
        // Searching without picking a date yields the not-published toast; the wait covers the
        // reply arriving off the main thread.
        activity.findViewById(R.id.search_button).performClick();
        TradeStandIns.await(() -> "结算单未发布.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
