package com.wellebex.trade.home;

import static com.wellebex.trade.home.TradeHomeHost.await;
import static com.wellebex.trade.home.TradeHomeHost.tab;
import static com.wellebex.trade.home.TradeHomeHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.trade.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The trade home: funds bar and the four tabs filled from the counter. */
@RunWith(RobolectricTestRunner.class)
public class FutureTradeViewTest {

    private TradeHomeHost host;

    @Before
    public void setUp() throws Exception {
        host = new TradeHomeHost(RuntimeEnvironment.getApplication());
        host.login();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theFundsBarAndTheTabsShowTheAccountAsTheCounterHasIt() throws Exception {
        // a filled opening order (a position and a deal) and one left resting (a pending order)
        assertEquals(0, host.order("SR909", "F1", "1", "1", 2, "5812").getReturnCode());
        host.counter.setOrdersRest(true);
        assertEquals(0, host.order("SR909", "F1", "2", "1", 1, "5900").getReturnCode());

        View home = host.openTradeHome(null).getRootView();
        TextView equity = home.findViewById(R.id.tv_quanyi);
        TextView available = home.findViewById(R.id.tv_keyong);
        TextView holdProfit = home.findViewById(R.id.bottom_tv5);
        // rights 1,000,000 less the fees of the fill (2 × 5), moved by the live floating profit of
        // the position (the positions tab's total); a loss also comes off the available funds,
        // which are rights less the margin in use (2 × 5812 × 10 × 7%) and the margin and fee
        // frozen for the resting order (5900 × 10 × 7% + 5)
        await(() -> number(equity) != null && number(holdProfit) != null
                && number(equity) == 999990 + number(holdProfit)
                && number(available) == 987718 + Math.min(0, number(holdProfit)));
        // (bail_balance + entrust_margin) / rights_balance
        assertEquals("1.23%", ((TextView) home.findViewById(R.id.tv_shiyonglv)).getText().toString());

        ListView holds = TradeHomeHost.find(home.findViewById(R.id.bottom_container), ListView.class);
        await(() -> holds.getAdapter() != null && holds.getAdapter().getCount() == 1);
        View hold = holds.getAdapter().getView(0, null, holds);
        assertNotNull(text(hold, "白糖909"));
        assertNotNull(text(hold, "多"));
        assertEquals("2", ((TextView) hold.findViewById(R.id.tv2)).getText().toString());

        ListView pending = tab(home, "挂单");
        assertEquals(1, pending.getAdapter().getCount());
        View order = pending.getAdapter().getView(0, null, pending);
        assertEquals("卖开", ((TextView) order.findViewById(R.id.tv1)).getText().toString());
        assertEquals("5900", ((TextView) order.findViewById(R.id.tv2)).getText().toString());

        assertEquals(2, tab(home, "委托").getAdapter().getCount());

        ListView deals = tab(home, "成交");
        assertEquals(1, deals.getAdapter().getCount());
        View deal = deals.getAdapter().getView(0, null, deals);
        assertEquals("买开", ((TextView) deal.findViewById(R.id.tv2)).getText().toString());
        assertEquals("2", ((TextView) deal.findViewById(R.id.tv4)).getText().toString());
    }

    private static Integer number(TextView view) {
        try {
            return Integer.valueOf(view.getText().toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
