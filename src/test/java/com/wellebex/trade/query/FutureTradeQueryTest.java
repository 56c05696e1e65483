/*
 * The test checks the fund details page 1-21-32 against a fixed price. setUp turns quote ticking
 * off, registers contract SR909 before login, loads its code table and connects quotes. The test
 * opens 2 lots 12 below the live price and runs the trade home's fund and position queries. It
 * then opens the page and checks rights, fees, floating profit and the single 1539 request.
 */
package com.wellebex.trade.query;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;
import com.wellebex.trade.constant.TradeKeys;
import com.wellebex.trade.home.inter.RequestQueueListener;
import com.wellebex.trade.home.presenter.FutureTradeNetPresenter;
import com.wellebex.trade.login.TradeStandIns;
import com.wellebex.trade.more.TradeSessions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/** Fund details (1-21-32): the fund rows of 1508, with the floating profit of the positions at live prices. */
@RunWith(RobolectricTestRunner.class)
public class FutureTradeQueryTest {

    private TradeSessions trade;

    @Before
    public void setUp() throws Exception {
        trade = new TradeSessions(RuntimeEnvironment.getApplication());
        // With ticking off, last_px and avg_px stay fixed, so values computed from the snapshot
        // match what the screen computes.
        trade.standIns.servers.quote.setTicking(false);
        trade.standIns.counter.addContract("SR909", "白糖909", "F1", "1", 10, 0.07, 3, 0, "20290912", 5800);
        trade.login();
        TradeSessions.loadCodeTable("SR909");
        trade.connectQuotes();
    }

    @After
    public void tearDown() {
        trade.stop();
    }

    /** The fund and position queries of the trade home, kept on the session. */
    private static void queryAsTheTradeHome() throws InterruptedException {
        // A one-element array lets the anonymous listener set a flag that the lambda in the await
        // can read.
        final boolean[] held = {false};
        FutureTradeNetPresenter presenter = new FutureTradeNetPresenter(new RequestQueueListener() {
            @Override
            public boolean onPacketReceived(String packetName) {
                // |= keeps the flag true once the hold reply has been seen, even if other packets
                // follow.
                held[0] |= TradeKeys.holdQueryPacketKey.equals(packetName);
                return false;
            }

            @Override
            public void onRefreshComplete() {
            }
        });
        presenter.requestData(new String[]{TradeKeys.fundQueryPacketKey, TradeKeys.holdQueryPacketKey});
        // Only the hold query reply is awaited before the page is opened.
        TradeStandIns.await(() -> held[0]);
    }

    private static String text(FutureTradeQuery activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theFundRowsShowTheRightsWithTheLiveFloatingProfit() throws Exception {
        Map<String, Object> quote = trade.standIns.servers.quote.snapshot("SR909", "XZCE");
        double last = ((Number) quote.get("last_px")).doubleValue();
        // With a last price of 5800, for example, the open price is 5788 and the floating profit
        // is (5800 - 5788) x 2 x 10 = 240.
        long price = Math.round(last) - 12;
        TradeSessions.open("SR909", "F1", "1", 2, String.valueOf(price));
        queryAsTheTradeHome();

        FutureTradeQuery activity = trade.open(FutureTradeQuery.class, new Intent().putExtra("activity_id", "1-21-32"));
        assertEquals("资金详情-80****01", activity.getCustomeTitle().toString());
        // Today's date in the default locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(activity, R.id.list1_date));
        assertEquals("1,000,000.00", text(activity, R.id.list_pre_rights_balance));
        assertEquals("6.00", text(activity, R.id.list_value_business_fare));

        // rights 1000000 - fees 6, plus 2 lots x 10 of the move from the open price to the live one
        double floating = (last - price) * 2 * 10;
        // Continuing the example: 1,000,000 - 6 + 240 = 1,000,234, formatted to two decimals.
        String rights = Tool.formatDecimal(1_000_000 - 6 + floating, 2);
        // The rights depend on the live quote reaching the page, so they are awaited rather than
        // read once.
        TradeStandIns.await(() -> rights.equals(text(activity, R.id.list_equity_balance)));
        // marked to the day's average price: today's lots against their open price
        double average = ((Number) quote.get("avg_px")).doubleValue();
        // The 0.011 tolerance allows for the screen rounding to two decimals.
        assertEquals((average - price) * 2 * 10, Double.parseDouble(text(activity, R.id.list_value_hold_income)), 0.011);
        assertEquals(1, trade.standIns.requests(111, 1539).size());
        // Exactly one 1539 request was sent, with request_num "2000".
        assertEquals("2000", trade.standIns.requests(111, 1539).get(0).get(0, "request_num"));
    }
}
