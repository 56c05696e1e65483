package com.wellebex.trade.bank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.common.net.FrameCodec;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;
import com.wellebex.trade.bank.adapter.FundFlowRAdapter;
import com.wellebex.trade.bank.adapter.HistoryFlowAdapter;
import com.wellebex.trade.bank.model.FundFlowInfo;
import com.wellebex.trade.bank.view.FundFlowView;
import com.wellebex.trade.login.TradeStandIns;
import com.wellebex.trade.more.TradeSessions;
import com.wellebex.trade.query.view.SixInfoViewBsName;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Transfer records: today's on the flow tab (1012), the history screen by date range (418), the older screen (both). */
@RunWith(RobolectricTestRunner.class)
public class FuturesBankHistoryFlowActivityTest {

    private TradeSessions trade;

    @Before
    public void setUp() throws Exception {
        // Records must be added before login so that the screens' first queries already see them:
        // 5000 in three days ago, 800 out and 300 in yesterday, and 1200 in today.
        trade = new TradeSessions(RuntimeEnvironment.getApplication());
        trade.standIns.counter.addTransferRecord(TradeSessions.ACCOUNT, TradeSessions.BANK_NO, daysAgo(3), "09:30:00", true, 5000);
        trade.standIns.counter.addTransferRecord(TradeSessions.ACCOUNT, TradeSessions.BANK_NO, daysAgo(1), "10:00:00", false, 800);
        trade.standIns.counter.addTransferRecord(TradeSessions.ACCOUNT, TradeSessions.BANK_NO, daysAgo(1), "14:00:00", true, 300);
        trade.standIns.counter.addTransferRecord(TradeSessions.ACCOUNT, TradeSessions.BANK_NO, daysAgo(0), "08:00:00", true, 1200);
        trade.login();
    }

    @After
    public void tearDown() {
        trade.stop();
    }

    /**
     * Formats the date a whole number of 24-hour days before now as yyyyMMdd in the default time
     * zone; the int is widened to long before the multiply, so large day counts do not overflow.
     */
    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(System.currentTimeMillis() - days * 86_400_000L));
    }

    /** Header texts and row amounts of the history list, in list order. */
    private static String shown(HistoryFlowAdapter adapter, RecyclerView list) {
        // Builds a fresh holder for each position instead of reading laid-out children, so every
        // item is checked even if the list has not drawn it; a header contributes its date and a
        // row its amount, joined by "|".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            int id = adapter.getItemViewType(i) == HistoryFlowAdapter.DATE_TYPE ? R.id.date_tv : R.id.transaction_amount_tv;
            sb.append(sb.length() == 0 ? "" : "|").append(((TextView) holder.itemView.findViewById(id)).getText());
        }
        return sb.toString();
    }

    @Test
    public void todaysFlowsShowOnTheFlowTabAndTheHistoryGroupsEarlierDaysLatestFirst() throws Exception {
        // The activity_id extra selects the bank screen's configuration; page 2 of the pager is
        // the one holding the flow list.
        FuturesBankActivity bank = trade.open(FuturesBankActivity.class, new Intent().putExtra("activity_id", "bank"));
        ((ViewPager) bank.findViewById(R.id.future_bank_viewpager)).setCurrentItem(2);
        // The flow view is reached as the grandparent of its list, so this depends on that nesting
        // in the layout.
        FundFlowView flows = (FundFlowView) bank.findViewById(R.id.rv_transcation_flow).getParent().getParent();
        FundFlowRAdapter<FundFlowInfo> today = (FundFlowRAdapter<FundFlowInfo>)
                ((RecyclerView) flows.findViewById(R.id.rv_transcation_flow)).getAdapter();
        // Only the 1200 transfer dated today qualifies, so the tab shows exactly one row, a
        // bank-to-futures transfer.
        TradeStandIns.await(() -> today.getItemCount() == 1);
        assertEquals("1200.00", today.getItem(0).occurBalance);
        assertEquals("银行转期货", today.getItem(0).extTransType);

        View history = flows.findViewById(R.id.tv_history_record);
        assertEquals(View.VISIBLE, history.getVisibility());
        history.performClick();
        // Clicking history only starts an intent; the test then opens that same intent itself so
        // that it carries the same extras.
        Intent next = shadowOf(bank).getNextStartedActivity();
        assertEquals(FuturesBankHistoryFlowActivity.class.getName(), next.getComponent().getClassName());

        FuturesBankHistoryFlowActivity activity = trade.open(FuturesBankHistoryFlowActivity.class, next);
        RecyclerView list = activity.findViewById(R.id.flow_list_view);
        HistoryFlowAdapter adapter = (HistoryFlowAdapter) list.getAdapter();
        // today only by default: nothing in the history yet
        TradeStandIns.await(() -> activity.findViewById(R.id.ll_has_no_data).getVisibility() == View.VISIBLE);
        List<FrameCodec.Table> asked = trade.standIns.requests(111, 418);
        assertEquals(daysAgo(0), asked.get(0).get(0, "begin_date"));

        activity.findViewById(R.id.nearly_one_week).performClick();
        // Five items are two date headers (yesterday, three days ago) plus the three earlier
        // transfers; today's 1200 is excluded.
        TradeStandIns.await(() -> adapter.getItemCount() == 5);
        // The week button issues a second 418 request, index 1, whose begin_date is seven days
        // back; the start field shows the same date in display form.
        assertEquals(daysAgo(7), trade.standIns.requests(111, 418).get(1).get(0, "begin_date"));
        assertEquals(Tool.toDisplayDate(daysAgo(7)), ((TextView) activity.findViewById(R.id.start_date_tv)).getText().toString());
        // each day under its date, the latest day first and its latest transfer first
        assertEquals(Tool.toDisplayDate(daysAgo(1)) + "|300.00|800.00|" + Tool.toDisplayDate(daysAgo(3)) + "|5000.00",
                shown(adapter, list));
    }

    @Test
    public void aRowTheBankRefusedOpensOnATapToShowTheReason() throws Exception {
        // Adds a 600 transfer two days ago and marks it refused with an error code and a reason
        // text, so its row carries a failure reason.
        trade.standIns.counter.addTransferRecord(TradeSessions.ACCOUNT, TradeSessions.BANK_NO, daysAgo(2), "11:00:00", true, 600);
        trade.standIns.counter.refuseLastTransferRecord(TradeSessions.ACCOUNT, "E102", "银行账户余额不足");
        FuturesBankHistoryFlowActivity activity = trade.open(FuturesBankHistoryFlowActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.flow_list_view);
        activity.findViewById(R.id.nearly_one_week).performClick();
        // the counter lists its records as kept, and the screen shows the last day first: the refused one is the row at 1
        TradeStandIns.await(() -> list.findViewHolderForAdapterPosition(1) != null && "600.00".equals(((TextView) list
                .findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.transaction_amount_tv)).getText().toString()));
        // Tapping the row expands it; the wait is needed because the reason layout becomes visible
        // only after the click is handled.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        TradeStandIns.await(() -> list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.transaction_fail_reason_layout).getVisibility() == View.VISIBLE);
        assertEquals("银行账户余额不足", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.transaction_fail_reason_tv)).getText().toString());
    }

    /** The older screen, asked for the flows of the last two days and today, with its three rows listed. */
    private BankHisFlowActivity searchTheLastTwoDays() throws Exception {
        // The start and end fields are plain text in yyyyMMdd, set directly rather than through a
        // picker.
        BankHisFlowActivity activity = trade.open(BankHisFlowActivity.class, new Intent());
        ((TextView) activity.findViewById(R.id.startdateET)).setText(daysAgo(2));
        ((TextView) activity.findViewById(R.id.enddateET)).setText(daysAgo(0));
        activity.findViewById(R.id.search_btn).performClick();
        ListView list = activity.findViewById(android.R.id.list);
        // Three rows are expected: today's 1200 from the day query, plus yesterday's 800 and 300
        // from the range query; the 5000 from three days ago lies outside the range.
        TradeStandIns.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return activity;
    }

    @Test
    public void theOlderScreenJoinsTodaysFlowsToTheHistoryOfTheRange() throws Exception {
        BankHisFlowActivity activity = searchTheLastTwoDays();
        ListView list = activity.findViewById(android.R.id.list);
        // Exactly one 1012 request shows today's flows were asked once; this screen sends the
        // range start as start_date, where the newer screen uses begin_date.
        assertEquals(1, trade.standIns.requests(111, 1012).size());
        assertEquals(daysAgo(2), trade.standIns.requests(111, 418).get(0).get(0, "start_date"));
        // the column titles of the reply head the list
        assertEquals("业务/金额", ((TextView) activity.findViewById(R.id.tablethlabel1)).getText().toString());
        // today's first, then the days before it in the range
        String[] amounts = {"1200.00", "800.00", "300.00"};
        for (int i = 0; i < amounts.length; i++) {
            // Each row view is built fresh with a throwaway parent and read through its first text
            // column.
            View row = list.getAdapter().getView(i, null, new FrameLayout(activity));
            assertEquals(amounts[i], ((TextView) row.findViewById(R.id.tv1)).getText().toString());
        }
    }

    @Test
    public void aRowViewShowsTheRowItIsBoundToWhereverTheCursorStands() throws Exception {
        BankHisFlowActivity activity = searchTheLastTwoDays();
        ListView list = activity.findViewById(android.R.id.list);

        // the cursor stands on the first row while the third is bound
        TradeQuery flows = (TradeQuery) list.getAdapter().getItem(0);
        SixInfoViewBsName row = new SixInfoViewBsName(activity);
        // With the cursor on row 0, binding index 2 still shows the third amount, 300.00.
        row.setDataSetRow(flows, 2);
        assertEquals("300.00", ((TextView) row.findViewById(R.id.tv1)).getText().toString());

        // a row with a direction takes its colour: sell green
        flows.setIndex(0);
        flows.setInfoByParam("entrust_bs", "2");
        row.setDataSetRow(flows, 0);
        assertEquals(0xFF1FB125, ((TextView) row.findViewById(R.id.tv1)).getCurrentTextColor());
    }

    @Test
    public void anEndBeforeTheStartIsRefused() throws Exception {
        BankHisFlowActivity activity = trade.open(BankHisFlowActivity.class, new Intent());
        ((TextView) activity.findViewById(R.id.startdateET)).setText(daysAgo(1));
        ((TextView) activity.findViewById(R.id.enddateET)).setText(daysAgo(3));
        // Yesterday as start and three days ago as end make the end earlier, so a toast is shown
        // and no query is sent.
        activity.findViewById(R.id.search_btn).performClick();

        assertEquals("截止时间不能早于起始时间！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The short sleep gives any background request time to reach the counter before asserting
        // that none was recorded.
        Thread.sleep(50);
        assertEquals(0, trade.standIns.requests(111, 418).size());
    }
}
