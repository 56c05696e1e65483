/*
 * Checks the watchlist page inside the quote home pager. Its rows must name the watched contracts
 * and show last prices equal to the quote server's snapshot, and a pushed trade must change the
 * visible row. setUp turns ticking off so that prices move only when a test calls trade. It
 * watches two contracts before MainMarketView is built and waits until the pager's current page is
 * a MyStockPage. tearDown turns ticking back on.
 */
package com.wellebex.quote.page;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.QuoteStandIn;
import com.wellebex.quote.R;
import com.wellebex.quote.view.MainMarketView;
import com.wellebex.standin.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The watchlist page of the quote home pager on the quote stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyStockPageTest {

    private StandInServers servers;
    private MyStockPage page;
    private RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        servers = QuoteStandIn.start(app);
        // With ticking off the snapshot stays fixed, so the text price() computes keeps matching
        // what the row shows.
        servers.quote.setTicking(false);
        // Watched before the view exists and in this order, so m2909 is expected in row 0 and
        // rb2910 in row 1.
        watch("m2909", "XDCE", "豆粕2909");
        watch("rb2910", "XSGE", "螺纹钢2910");
        QuoteStandIn.HostActivity host = Robolectric.buildActivity(QuoteStandIn.HostActivity.class).setup().get();
        MainMarketView view = new MainMarketView(host, "1-21-31", null);
        host.show(view.getRootView());
        QuoteStandIn.await("the watchlist page", () -> view.getCurrentQuoteView() instanceof MyStockPage);
        page = (MyStockPage) view.getCurrentQuoteView();
        rows = page.findViewById(R.id.my_stock_rv);
    }

    @After
    public void tearDown() {
        servers.quote.setTicking(true);
    }

    private static void watch(String code, String type, String name) {
        // Code type 0 is passed; the exchange is given by the type code string set next.
        StockInfoNew stock = new StockInfoNew(code, (short) 0);
        stock.setStockTypeCode(type);
        stock.setStockName(name);
        MyStockTool.addMyStock(stock);
    }

    private String text(int row, int id) {
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(row);
        // Returns null while the row has no bound holder, so the await conditions, which call
        // equals on the expected price, get false and keep polling instead of failing.
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private String price(String code, String type) {
        Map<String, Object> quote = servers.quote.snapshot(code, type);
        // Formats the snapshot's last_px with the exchange's price precision, giving the same text
        // the row is expected to show.
        return Tool.formatDecimal((Double) quote.get("last_px"), H5DataCenter.getInstance().getPricePrecision(type));
    }

    @Test
    public void rowsShowTheWatchedContractsWithTheirQuotes() throws Exception {
        // Waits on the second row's price; the first row is then asserted directly.
        QuoteStandIn.await("the quotes", () -> price("rb2910", "XSGE").equals(text(1, R.id.quote_item_price)));
        assertEquals("豆粕2909", text(0, R.id.quote_item_name));
        assertEquals(price("m2909", "XDCE"), text(0, R.id.quote_item_price));
        assertEquals("rb2910", text(1, R.id.quote_item_code));
    }

    @Test
    public void aPushedQuoteUpdatesTheVisibleRow() throws Exception {
        QuoteStandIn.await("the quotes", () -> price("m2909", "XDCE").equals(text(0, R.id.quote_item_price)));
        String before = text(0, R.id.quote_item_price);
        // trades until one is pushed (the subscription is made 2 s after the rows show) at another price
        QuoteStandIn.await("the pushed quote", () -> {
            // Each poll makes one more trade, and the loop ends only when the row shows a price
            // that differs from the earlier one and equals the latest snapshot.
            servers.quote.trade("m2909", "XDCE");
            String shown = text(0, R.id.quote_item_price);
            return !before.equals(shown) && price("m2909", "XDCE").equals(shown);
        });
        // Only m2909 traded, so the second row still shows the rb2910 snapshot.
        assertEquals(price("rb2910", "XSGE"), text(1, R.id.quote_item_price));
    }
}
