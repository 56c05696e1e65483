package com.wellebex.trade.home;

import static com.wellebex.trade.home.TradeHomeHost.await;
import static com.wellebex.trade.home.TradeHomeHost.dialogText;
import static com.wellebex.trade.home.TradeHomeHost.idle;
import static com.wellebex.trade.home.TradeHomeHost.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.webview.HtmlActivity;
import com.wellebex.common.config.PageConfig;
import com.wellebex.main.baseView.HomeTestSupport;
import com.wellebex.trade.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The positions tab: a row fills the order panel; 反手 closes the position and opens the other side;
 * a spread's 套利说明 opens the note on spreads.
 */
@RunWith(RobolectricTestRunner.class)
public class FutureChicangViewTest {

    private TradeHomeHost host;
    private View home;

    @Before
    public void setUp() throws Exception {
        host = new TradeHomeHost(RuntimeEnvironment.getApplication());
        host.login();
        // This 2-lot order is the long position that the reversal test later closes and reopens
        // short.
        assertEquals(0, host.order("SR909", "F1", "1", "1", 2, "5812").getReturnCode());
        home = host.openTradeHome(null).getRootView();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Builds a fresh row view for the position and reads one text column, so rows can be checked
     * without being laid out.
     */
    private static String cell(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void aSelectedShortIsClosedAtTheAskShownOnTheCloseButton() throws Exception {
        // a short of 3 lots sold on the three-key panel
        TradeHomeHost.watch("m2909", "XDCE", "豆粕2909");
        View panel = home.findViewById(R.id.middle_view);
        host.pickContract(panel, "豆粕2909");
        TextView sellPrice = panel.findViewById(R.id.future_maikong_num);
        // The regex accepts only a plain number, so the wait ends once a quote has filled the sell
        // price rather than any placeholder text.
        await(() -> sellPrice.getText().toString().matches("\\d+(\\.\\d+)?"));
        ((EditText) panel.findViewById(R.id.stock_amount)).setText("3");
        panel.findViewById(R.id.future_maikong).performClick();
        idle();
        FutureTradeDialog.getInstance().getConfirmButton().performClick();
        await(() -> dialogText().startsWith("委托成功"));
        ListView holds = tab(home, "持仓");
        await(() -> holds.getAdapter() != null && holds.getAdapter().getCount() == 2);
        // The positions list holds the SR909 long and the new m2909 short in an order the test
        // does not fix, so the short is found by its direction column.
        int row = "空".equals(cell(holds, 0, R.id.tv1)) ? 0 : 1;
        holds.getAdapter().getView(row, null, holds).performClick();
        idle();
        TextView close = panel.findViewById(R.id.future_pingcang_num);
        // Selecting the row fills the panel; the close price is awaited as a number before it is
        // read, and the lot count is copied from the position.
        await(() -> close.getText().toString().matches("\\d+(\\.\\d+)?"));
        assertEquals("3", ((TextView) panel.findViewById(R.id.stock_amount)).getText().toString());
        String price = close.getText().toString();
        panel.findViewById(R.id.future_pingcang).performClick();
        idle();
        FutureTradeDialog.getInstance().getConfirmButton().performClick();
        await(() -> dialogText().startsWith("委托成功"));

        ListView deals = tab(home, "成交");
        // Three deals are the setup buy, the 3-lot short opening and this close; the close is at
        // index 2, a 买平 of 3 lots at the price shown on the button.
        await(() -> deals.getAdapter() != null && deals.getAdapter().getCount() == 3);
        assertEquals("买平", cell(deals, 2, R.id.tv2));
        assertEquals(price, cell(deals, 2, R.id.tv3));
        assertEquals("3", cell(deals, 2, R.id.tv4));
    }

    @Test
    public void reversingALongPositionClosesItAndThenOpensTheSameLotsShort() throws Exception {
        ListView holds = tab(home, "持仓");
        await(() -> holds.getAdapter() != null && holds.getAdapter().getCount() == 1);
        holds.getAdapter().getView(0, null, holds).performClick();
        idle();
        // the row fills the three-key panel with the contract; its close button takes the bid
        View panel = home.findViewById(R.id.middle_view);
        TextView close = panel.findViewById(R.id.future_pingcang_num);
        await(() -> close.getText().toString().matches("\\d+(\\.\\d+)?"));
        assertEquals("白糖909", ((TextView) panel.findViewById(R.id.et_stock_name)).getText().toString());

        // The row is rebuilt after the click so that its selected state, with the action bar
        // shown, is what gets checked.
        View row = holds.getAdapter().getView(0, null, holds);
        assertEquals(View.VISIBLE, row.findViewById(R.id.chicang_actions).getVisibility());
        row.findViewById(R.id.btn_fanshou).performClick();
        idle();
        assertTrue(dialogText().startsWith("确定快捷反手？"));
        FutureTradeDialog.getInstance().getConfirmButton().performClick();
        // The dialog first reports only the close; the opening of the opposite side follows later.
        await(() -> dialogText().endsWith("反手平仓委托成功"));

        // once the close is seen filled (checked half way through 10 s) the short opening goes out
        for (int i = 0; i < 10 && !dialogText().startsWith("委托成功"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
            idle();
        }
        await(() -> dialogText().startsWith("委托成功"));
        ListView deals = tab(home, "成交");
        await(() -> deals.getAdapter() != null && deals.getAdapter().getCount() == 3);
        // The deals read in order: the setup buy open at 0, then the sell close and a 2-lot sell
        // open; afterwards the only position is a 2-lot short.
        assertEquals("卖平", cell(deals, 1, R.id.tv2));
        assertEquals("卖开", cell(deals, 2, R.id.tv2));
        assertEquals("2", cell(deals, 2, R.id.tv4));
        ListView positions = tab(home, "持仓");
        await(() -> positions.getAdapter().getCount() == 1 && "空".equals(cell(positions, 0, R.id.tv1)));
        assertEquals("2", cell(positions, 0, R.id.tv2));
    }

    @Test
    public void theArbitrageNoteOfASpreadPositionOpensItsPage() throws Exception {
        // the web pages' table, as the business module loads it at start
        PageConfig.getInstance(host.app).loadConfig(com.wellebex.business.R.raw.biz_page_config);
        String spread = "SPD SR909&SR911";
        // Adds the spread as a tradable contract so that a 1-lot order at 20 can open it beside
        // the SR909 long.
        host.counter.addContract(spread, "白糖价差", "F1", "3", 10, 0.07, 5, 0, "20290912", 20);
        assertEquals(0, host.order(spread, "F1", "1", "1", 1, "20").getReturnCode());
        ListView holds = tab(home, "持仓");
        await(() -> holds.getAdapter() != null && holds.getAdapter().getCount() == 2);
        // The spread row is found by its contract name in the first column, since the order of the
        // two rows is not fixed.
        int row = spread.equals(cell(holds, 0, R.id.tv0)) ? 0 : 1;
        holds.getAdapter().getView(row, null, holds).performClick();
        idle();
        View actions = holds.getAdapter().getView(row, null, holds);
        // Spread positions hide the condition-order button.
        assertEquals(View.GONE, actions.findViewById(R.id.btn_condition).getVisibility());
        // Earlier activity starts are drained so that the next started intent is the one from the
        // arbitrage button.
        while (shadowOf(host.app).getNextStartedActivity() != null) {
            // drop what was opened before
        }
        actions.findViewById(R.id.btn_arbitrage).performClick();

        Intent page = shadowOf(host.app).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("套利说明", page.getStringExtra("activity_title_key"));
        // The page is built from that intent to check the note's heading in the HTML it shows.
        HtmlActivity note = Robolectric.buildActivity(HtmlActivity.class, page).setup().get();
        assertTrue(HomeTestSupport.shownPage(note).contains("<h3>套利说明</h3>"));
    }
}
