/*
 * Exercises the traditional order panel on the trade home, which TradeHomeHost opens after logging
 * in and watching two contracts. Each test buys to open through the panel, then taps the single
 * position row so the panel sets itself up as a closing sell, and then reads the deals, orders and
 * holdings tabs to see what the counter did. The settings in setUp must be in place before
 * openTradeHome, because the panel's visibility is decided when the home opens. FutureTradeDialog
 * is one shared instance, so each wait on it first needs the previous result dismissed.
 */
package com.wellebex.trade.home;

import static com.wellebex.trade.home.TradeHomeHost.await;
import static com.wellebex.trade.home.TradeHomeHost.dialogText;
import static com.wellebex.trade.home.TradeHomeHost.idle;
import static com.wellebex.trade.home.TradeHomeHost.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.trade.R;
import com.wellebex.trade.home.view.TraditionFutureTradeMiddleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Traditional order entry (setting trade_style): side, open / close / close today, price, lots. */
@RunWith(RobolectricTestRunner.class)
public class TraditionFutureTradeMiddleViewTest {

    private TradeHomeHost host;
    private View home;
    private TraditionFutureTradeMiddleView panel;

    @Before
    public void setUp() throws Exception {
        host = new TradeHomeHost(RuntimeEnvironment.getApplication());
        host.login();
        // Set before the home is opened; the asserts at the end of setUp expect the traditional
        // panel already shown in place of middle_view.
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("trade_style", "true");
        // With confirmation off, a tap on trade goes straight to the result dialog that the waits
        // below look for.
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("trade_confirm", "false");
        // The third argument is the name that buyOpen later passes to pickContract.
        TradeHomeHost.watch("SR909", "XZCE", "白糖909");
        TradeHomeHost.watch("cu2908", "XSGE", "沪铜2908");
        home = host.openTradeHome(null).getRootView();
        panel = home.findViewById(R.id.tradition_middleview);
        // Together these two asserts show trade_style took effect: the traditional panel is
        // visible and the standard middle view is gone.
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.middle_view).getVisibility());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Looked up on every call, so the lambdas given to await always read the live field.
     */
    private EditText price() {
        return panel.findViewById(R.id.tv_price);
    }

    /** Opens lots of a contract from the keyboard as a buy at the ask the panel fills in. */
    private void buyOpen(String name, int lots) throws InterruptedException {
        host.pickContract(panel, name);
        // The pattern accepts a whole or decimal number such as 5812 or 5812.0 and rejects an
        // empty field, so the trade tap only happens once the panel has filled a price.
        await(() -> price().getText().toString().matches("\\d+(\\.\\d+)?"));
        ((EditText) panel.findViewById(R.id.stock_amount)).setText(String.valueOf(lots));
        panel.findViewById(R.id.trade).performClick();
        // Dismissed because later waits test isShowing on the same singleton, which would
        // otherwise already be true from this order.
        await(() -> FutureTradeDialog.getInstance().isShowing() && dialogText().startsWith("委托成功"));
        FutureTradeDialog.getInstance().dismiss();
    }

    /** Taps the position row of a contract: the panel takes it up as a close of it. */
    private void pickPosition(int lots) throws InterruptedException {
        ListView holds = tab(home, "持仓");
        // Waits for exactly one holding row whose tv2 shows the expected lots, so a row still
        // showing an old count (3 before a partial close, say) is not tapped too early.
        await(() -> holds.getAdapter() != null && holds.getAdapter().getCount() == 1
                && String.valueOf(lots).contentEquals(((TextView) holds.getAdapter().getView(0, null, holds).findViewById(R.id.tv2)).getText()));
        // A fresh row view from the adapter is clicked, and idle lets the panel apply the position
        // before the caller checks it.
        holds.getAdapter().getView(0, null, holds).performClick();
        idle();
    }

    private static boolean selected(View panel, int id) {
        return panel.findViewById(id).isSelected();
    }

    @Test
    public void aBuyOpenThenAClosingSellFromThePositionRowLeaveNoPosition() throws Exception {
        buyOpen("白糖909", 2);

        pickPosition(2);
        // a held buy is closed by a sell of the lots that are free
        assertTrue(selected(panel, R.id.sell));
        assertTrue(selected(panel, R.id.pingcang));
        // Both held lots are free, so the panel fills the full amount of 2.
        assertEquals("2", ((EditText) panel.findViewById(R.id.stock_amount)).getText().toString());
        await(() -> price().getText().toString().matches("\\d+(\\.\\d+)?"));
        panel.findViewById(R.id.trade).performClick();
        await(() -> FutureTradeDialog.getInstance().isShowing() && dialogText().startsWith("委托成功"));

        ListView deals = tab(home, "成交");
        // Two deals are expected: the opening buy at row 0 and this close at row 1.
        await(() -> deals.getAdapter() != null && deals.getAdapter().getCount() == 2);
        assertEquals("卖平", ((TextView) deals.getAdapter().getView(1, null, deals).findViewById(R.id.tv2)).getText().toString());
        ListView holds = tab(home, "持仓");
        // A null adapter and an empty one both mean no position is left.
        await(() -> holds.getAdapter() == null || holds.getAdapter().getCount() == 0);
    }

    @Test
    public void onShanghaiTodaysLotsCloseAsCloseTodayAndAPlainCloseFindsNoOlderLots() throws Exception {
        buyOpen("沪铜2908", 3);

        pickPosition(3);
        // lots opened today on SHFE: the panel offers 平今
        assertTrue(selected(panel, R.id.pingjin));
        ((EditText) panel.findViewById(R.id.stock_amount)).setText("1");
        await(() -> price().getText().toString().matches("\\d+(\\.\\d+)?"));
        panel.findViewById(R.id.trade).performClick();
        await(() -> FutureTradeDialog.getInstance().isShowing() && dialogText().startsWith("委托成功"));
        FutureTradeDialog.getInstance().dismiss();
        ListView orders = tab(home, "委托");
        await(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 2);
        // Row 1 is the close-today order just sent; its tv3 still reads as a sell close.
        assertEquals("卖平", ((TextView) orders.getAdapter().getView(1, null, orders).findViewById(R.id.tv3)).getText().toString());
        pickPosition(2);

        // a plain close may only take lots opened before today: none here
        panel.findViewById(R.id.pingcang).performClick();
        ((EditText) panel.findViewById(R.id.stock_amount)).setText("1");
        panel.findViewById(R.id.trade).performClick();
        idle();
        // The panel refuses because zero older lots are free.
        assertEquals("现有0手老仓可用，无法继续发送委托。", dialogText());
        FutureTradeDialog.getInstance().getConfirmButton().performClick();
        idle();
        // Still two orders: the refused close was never sent to the counter.
        assertEquals(2, tab(home, "委托").getAdapter().getCount());
    }
}
