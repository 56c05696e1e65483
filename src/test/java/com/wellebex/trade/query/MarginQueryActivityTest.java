/*
 * The test checks the margin calculator against a fixed price, with ticking off and SR909
 * registered before login. It types the code into the search field, waits for suggestions and
 * picks the first. The lot field defaults to "1", and the test sets 3 and asks for the margin. The
 * margin and money fields are checked against the snapshot's last price, and the single 1544
 * request is checked for the contract code and query_type.
 */
package com.wellebex.trade.query;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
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

import java.text.DecimalFormat;
import java.util.Map;

/** Margin calculator: a contract from the search and a number of lots give the margin and the money needed. */
@RunWith(RobolectricTestRunner.class)
public class MarginQueryActivityTest {

    private TradeSessions trade;

    @Before
    public void setUp() throws Exception {
        trade = new TradeSessions(RuntimeEnvironment.getApplication());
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

    @Test
    public void aPickedContractAndItsLotsGiveTheMarginNeeded() throws Exception {
        MarginQueryActivity activity = trade.open(MarginQueryActivity.class, new Intent());
        AutoCompleteTextView code = activity.findViewById(R.id.et_stock_names);
        code.setText("SR909");
        // Suggestions arrive asynchronously, and picking index 0 needs at least one.
        TradeStandIns.await(() -> code.getAdapter() != null && code.getAdapter().getCount() > 0);
        TradeSessions.pick(code, 0);
        assertEquals("1", ((EditText) activity.findViewById(R.id.et_stock_amount)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_stock_amount)).setText("3");
        activity.findViewById(R.id.query_bail).performClick();

        TextView bail = activity.findViewById(R.id.bail);
        // The margin reply is asynchronous, so the test waits until the field has any text.
        TradeStandIns.await(() -> bail.getText().length() > 0);
        Map<String, Object> quote = trade.standIns.servers.quote.snapshot("SR909", "XZCE");
        double last = ((Number) quote.get("last_px")).doubleValue();
        // The pattern gives two decimals and no grouping. With a last price of 5800, for example,
        // the margin is 5800 x 0.07 x 10 x 3 = 12180 and shows as "12180.00". The money adds 5800
        // x 3 = 17400, which gives "29580.00".
        DecimalFormat money = new DecimalFormat("#######0.00");
        // price x margin ratio 7% x 10 per lot x 3 lots; the money adds the price x lots
        assertEquals(money.format(last * 0.07 * 10 * 3), bail.getText().toString());
        assertEquals(money.format(last * 0.07 * 10 * 3 + last * 3), ((TextView) activity.findViewById(R.id.monney)).getText().toString());
        // The ratio is shown as the whole percentage, "7".
        assertEquals("7", ((TextView) activity.findViewById(R.id.openbailratio)).getText().toString());
        FrameCodec.Table sent = trade.standIns.requests(111, 1544).get(0);
        assertEquals("SR909", sent.get(0, "contract_code"));
        assertEquals("0", sent.get(0, "query_type"));
    }
}
