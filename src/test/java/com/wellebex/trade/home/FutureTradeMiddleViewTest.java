package com.wellebex.trade.home;

import static com.wellebex.trade.home.TradeHomeHost.await;
import static com.wellebex.trade.home.TradeHomeHost.dialogText;
import static com.wellebex.trade.home.TradeHomeHost.tab;
import static com.wellebex.trade.home.TradeHomeHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.trade.R;
import com.wellebex.trade.dialog.TipsDialog;
import com.wellebex.trade.home.view.FutureTradeMiddleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Three-key order entry (买多 / 卖空 / 平仓) on the trade home. */
@RunWith(RobolectricTestRunner.class)
public class FutureTradeMiddleViewTest {

    private TradeHomeHost host;
    private View home;
    private FutureTradeMiddleView panel;

    @Before
    public void setUp() throws Exception {
        host = new TradeHomeHost(RuntimeEnvironment.getApplication());
        host.login();
        // The contract keyboard lists watchlist contracts, so this must happen before any
        // pickContract call.
        TradeHomeHost.watch("SR909", "XZCE", "白糖909");
        home = host.openTradeHome(null).getRootView();
        panel = home.findViewById(R.id.middle_view);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Accepts an integer or decimal such as "5812" or "5812.5". Empty or placeholder text fails,
     * so awaiting it waits until the quote has reached the button.
     */
    private static boolean isNumber(TextView view) {
        return view.getText().toString().matches("\\d+(\\.\\d+)?");
    }

    @Test
    public void aTypedPriceGoesOnEveryButtonAndWithoutConfirmationTheOrderIsSentAtOnce() throws Exception {
        // With confirmation off, the key press sends the order with no confirm dialog; the second
        // test relies on the configured default instead.
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("trade_confirm", "false");
        host.pickContract(panel, "白糖909");
        TextView sellPrice = panel.findViewById(R.id.future_maikong_num);
        // Waiting for the quote first means the asserted 5800 replaced an already shown quoted
        // price.
        await(() -> isNumber(sellPrice));
        ((EditText) panel.findViewById(R.id.tv_price)).setText("5800");
        // Runs queued main-looper work so the typed price has spread to both buttons before they
        // are read.
        idle();
        assertEquals("5800", sellPrice.getText().toString());
        assertEquals("5800", ((TextView) panel.findViewById(R.id.future_maiduo_num)).getText().toString());
        ((EditText) panel.findViewById(R.id.stock_amount)).setText("3");

        panel.findViewById(R.id.future_maikong).performClick();
        await(() -> FutureTradeDialog.getInstance().isShowing() && dialogText().startsWith("委托成功"));
        ListView orders = tab(home, "委托");
        // Exactly one row is expected, since setUp placed no orders on this account.
        await(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
        View order = orders.getAdapter().getView(0, null, orders);
        // In the order list, tv3 holds the direction, tv4 the price and tv5 the amount.
        assertEquals("卖开", ((TextView) order.findViewById(R.id.tv3)).getText().toString());
        assertEquals("5800", ((TextView) order.findViewById(R.id.tv4)).getText().toString());
        assertEquals("3", ((TextView) order.findViewById(R.id.tv5)).getText().toString());
    }

    @Test
    public void aContractFromTheKeyboardBoughtAtTheCounterPriceIsConfirmedAndShowsInTheTabs() throws Exception {
        host.pickContract(panel, "白糖909");
        // the quote fills the buttons: 买多 at the ask (对手价)
        TextView buyPrice = panel.findViewById(R.id.future_maiduo_num);
        await(() -> isNumber(buyPrice));
        ((EditText) panel.findViewById(R.id.stock_amount)).setText("2");
        // Captured before the click so the deal can be checked against the price the button
        // carried.
        String price = buyPrice.getText().toString();

        panel.findViewById(R.id.future_maiduo).performClick();
        idle();
        // trade_confirm is on: the order waits for the confirmation
        assertTrue(FutureTradeDialog.getInstance().isShowing());
        FutureTradeDialog.getInstance().getConfirmButton().performClick();
        await(() -> dialogText().startsWith("委托成功"));
        // The full text must carry a numeric entrust number after the label.
        assertTrue(dialogText().matches("委托成功\n委托编号：\\d+"));

        // the order reached the counter at the button's price and filled: the margin of 2 lots
        // (about 2 × 5812 × 10 × 7%) is no longer available, and the deal is listed
        TextView available = home.findViewById(R.id.tv_keyong);
        // Two lots of SR909 take 2 × 5812 × 10 × 0.07 = 8136.8 of margin, so available must fall
        // below 992000.
        await(() -> available.getText().toString().matches("\\d+") && Integer.parseInt(available.getText().toString()) < 1_000_000 - 8000);
        ListView deals = tab(home, "成交");
        await(() -> deals.getAdapter() != null && deals.getAdapter().getCount() == 1);
        View deal = deals.getAdapter().getView(0, null, deals);
        // The deal list uses different columns from the order list: tv2 direction, tv3 price, tv4
        // amount.
        assertEquals("买开", ((TextView) deal.findViewById(R.id.tv2)).getText().toString());
        assertEquals(price, ((TextView) deal.findViewById(R.id.tv3)).getText().toString());
        assertEquals("2", ((TextView) deal.findViewById(R.id.tv4)).getText().toString());
    }

    @Test
    public void aStopLossTipTappedAfterThePageClosedShowsNoDialog() {
        // the pages are closing: each leaves the activity list, so the tip has no page to show on
        HsActivityManager.getInstance().finishAllActivities();

        // The tips view inside the stop-loss block is tapped only after every activity has been
        // finished.
        panel.findViewById(R.id.stop_loss).findViewById(R.id.tips).performClick();
        assertFalse(TipsDialog.getInstance().isShowing());
    }
}
