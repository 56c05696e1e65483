/*
 * Checks taps and long presses on the rows of the page for XDCE alone. setUp waits until position
 * 2 has a view holder, so rows 0 to 2 are bound before any test touches them. A tap starts
 * MyStockDetail53Activity with the row's stock under stock_key and shares the page's list of rows.
 * A long press opens a popup menu whose entry adds the contract to the watchlist, and on the next
 * press removes it.
 */
package com.wellebex.quote.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.MoreItem;
import com.wellebex.common.model.Stock;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.quote.QuoteStandIn;
import com.wellebex.quote.R;
import com.wellebex.quote.activity.MyStockDetail53Activity;
import com.wellebex.quote.page.Native53MarktetPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Taps and long presses on the rows of a quote list (大商所 page) on the quote stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuoteListViewTest {

    private Application app;
    private Native53MarktetPage page;
    private RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        QuoteStandIn.start(app);
        MoreItem item = new MoreItem();
        item.setId("2-4-2-4");
        item.setName("大连商品交易所");
        item.setCodes("XDCE");
        item.setType("");
        item.setCode("");
        QuoteStandIn.HostActivity host = Robolectric.buildActivity(QuoteStandIn.HostActivity.class).setup().get();
        page = new Native53MarktetPage(host, item);
        host.show(page);
        rows = page.findViewById(R.id.my_stock_rv);
        QuoteStandIn.await("the rows", () -> rows.findViewHolderForAdapterPosition(2) != null);
    }

    @Test
    public void aTapOpensTheContractDetailWithTheListToMoveThrough() {
        // Row 1 is tapped, so the detail must receive quoteModels' second stock.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MyStockDetail53Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(page.quoteModels.get(1).stock.getCode(), ((Stock) next.getSerializableExtra("stock_key")).getCode());
        // Three is the number of rows the page holds, so the whole list is shared for moving
        // through, not just the tapped contract.
        assertEquals(3, HsConfiguration.getInstance().getActivityShareData().getStockList().size());
    }

    @Test
    public void aLongPressAddsTheContractToTheWatchlistAndAnotherRemovesIt() throws Exception {
        Stock stock = page.quoteModels.get(1).stock;
        // The contract must start unwatched, or the first menu entry would read 删除自选.
        assertFalse(MyStockTool.isMyStock(stock.getmCodeInfoNew()));

        TextView action = longPress(1);
        assertEquals("添加自选", action.getText().toString());
        action.performClick();
        assertTrue(MyStockTool.isMyStock(stock.getmCodeInfoNew()));
        // The toast is the contract's name followed by " 添加成功".
        assertEquals(stock.getStockName() + " 添加成功", ShadowToast.getTextOfLatestToast());

        action = longPress(1);
        assertEquals("删除自选", action.getText().toString());
        action.performClick();
        // The removal is checked only after queued work has run.
        QuoteStandIn.idle();
        assertFalse(MyStockTool.isMyStock(stock.getmCodeInfoNew()));
    }

    /** Long-presses the row; the add/remove entry of the menu that opens. */
    private TextView longPress(int row) {
        // The popup is shown through queued work, so the queue is run before it is looked up.
        rows.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        QuoteStandIn.idle();
        // Takes the most recently created popup, which on the second press is the new menu; the
        // showing check confirms it is open.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu.getContentView().findViewById(R.id.zhuli_zixuan);
    }
}
