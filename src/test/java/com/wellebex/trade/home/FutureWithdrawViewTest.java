package com.wellebex.trade.home;

import static com.wellebex.trade.home.TradeHomeHost.await;
import static com.wellebex.trade.home.TradeHomeHost.idle;
import static com.wellebex.trade.home.TradeHomeHost.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.trade.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The pending-orders tab (挂单): cancel an order, change its price (cancel, then place again). */
@RunWith(RobolectricTestRunner.class)
public class FutureWithdrawViewTest {

    private TradeHomeHost host;
    private View home;

    @Before
    public void setUp() throws Exception {
        host = new TradeHomeHost(RuntimeEnvironment.getApplication());
        host.login();
        // Must come before the order, or the counter would fill it and nothing would be pending.
        host.counter.setOrdersRest(true);
        // A return code of 0 means the counter accepted the order.
        assertEquals(0, host.order("SR909", "F1", "2", "1", 2, "5900").getReturnCode());
        home = host.openTradeHome(null).getRootView();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens the pending-orders tab once it lists count orders, and selects the first one. */
    private View selectFirst(int count) throws InterruptedException {
        ListView pending = tab(home, "挂单");
        // Waits for an exact count, so a stale list from an earlier load does not pass.
        await(() -> pending.getAdapter() != null && pending.getAdapter().getCount() == count);
        // Tapping the item selects it; the adapter then redraws.
        pending.getAdapter().getView(0, null, pending).findViewById(R.id.withdraw_item).performClick();
        idle();
        // Fetched again after idle because the row drawn before the tap does not show the expanded
        // state; a visible bottom_layout means the action buttons are shown.
        View row = pending.getAdapter().getView(0, null, pending);
        assertEquals(View.VISIBLE, row.findViewById(R.id.bottom_layout).getVisibility());
        return row;
    }

    /** The message of the alert shown last (the cancel's outcome). */
    private static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(R.id.dialog_trade_alert_message);
        // Returns "" when there is no dialog or no message view, so a contains check keeps polling
        // instead of failing on null.
        return message == null ? "" : message.getText().toString();
    }

    private static String rowText(ListView list, int row, int id) {
        // A null convertView makes the adapter build a new row each call, so the text reflects the
        // adapter's current data.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void aCancelledOrderLeavesThePendingTabAndShowsAsCancelled() throws Exception {
        View row = selectFirst(1);
        row.findViewById(R.id.revoke).performClick();
        idle();
        // trade_confirm is on: the cancel waits for the confirmation
        assertTrue(FutureTradeDialog.getInstance().isShowing());
        FutureTradeDialog.getInstance().getConfirmButton().performClick();
        await(() -> alertMessage().contains("委托提交成功"));

        ListView pending = tab(home, "挂单");
        await(() -> pending.getAdapter().getCount() == 0);
        ListView orders = tab(home, "委托");
        // The cancelled order stays in the orders tab with status 已撤, and its tv7 still reads 2.
        await(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1 && "已撤".equals(rowText(orders, 0, R.id.tv2)));
        assertEquals("2", rowText(orders, 0, R.id.tv7));
    }

    @Test
    public void theConfirmedCancelGoesToTheSelectedOrderThoughTheListRedrewAnotherRow() throws Exception {
        assertEquals(0, host.order("SR909", "F1", "2", "1", 1, "5910").getReturnCode());
        // the header's refresh lists the second order
        home.findViewById(R.id.refresh_button).performClick();
        View row = selectFirst(2);
        ListView pending = TradeHomeHost.find(home.findViewById(R.id.bottom_container), ListView.class);
        assertEquals("5900", rowText(pending, 0, R.id.tv2));
        row.findViewById(R.id.revoke).performClick();
        idle();
        assertTrue(FutureTradeDialog.getInstance().isShowing());
        // the list draws its second row while the confirmation is open
        assertEquals("5910", rowText(pending, 1, R.id.tv2));
        FutureTradeDialog.getInstance().getConfirmButton().performClick();
        await(() -> alertMessage().contains("委托提交成功"));

        await(() -> pending.getAdapter().getCount() == 1);
        // Only 5910 remaining proves the cancel went to the selected 5900 order.
        assertEquals("5910", rowText(pending, 0, R.id.tv2));
    }

    @Test
    public void aNewPriceCancelsTheOrderAndPlacesItsOpenLotsAgainAtThatPrice() throws Exception {
        View row = selectFirst(1);
        row.findViewById(R.id.change_price).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the contract name with the order's 2 lots and is prefilled with its
        // price.
        assertEquals("白糖909，2手", ((TextView) dialog.findViewById(R.id.hand_num_tv)).getText().toString());
        EditText price = dialog.findViewById(R.id.price_et);
        assertEquals("5900", price.getText().toString());
        price.setText("5880");
        dialog.findViewById(R.id.change_tv).performClick();
        ListView orders = tab(home, "委托");
        // the new order goes out gaijia_delay_time (70 ms) after the cancel went through
        for (int i = 0; i < 300 && (orders.getAdapter() == null || orders.getAdapter().getCount() < 2); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        await(() -> orders.getAdapter().getCount() == 2);
        // The old order is listed as cancelled; the new one carries the 5880 price and the full 2
        // open lots.
        assertEquals("已撤", rowText(orders, 0, R.id.tv2));
        assertEquals("5880", rowText(orders, 1, R.id.tv4));
        assertEquals("2", rowText(orders, 1, R.id.tv5));

        ListView pending = tab(home, "挂单");
        // Only the replacement order is left pending.
        await(() -> pending.getAdapter().getCount() == 1);
        assertEquals("5880", rowText(pending, 0, R.id.tv2));
    }
}
