/*
 * Checks a market list page whose item names six futures exchanges. Its rows must come grouped by
 * exchange in a fixed order, and a tap on the index bar must scroll the list. Before the page is
 * built, setUp stores a future_market_index JSON that maps the item's name to three contract
 * names. It then shows the page and waits for 13 rows.
 */
package com.wellebex.quote.page;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.MoreItem;
import com.wellebex.quote.QuoteStandIn;
import com.wellebex.quote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A market list page of the quote home pager (all futures exchanges) on the quote stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Native53MarktetPageTest {

    private Native53MarktetPage page;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QuoteStandIn.start(app);
        // The key matches the item name set below, and its three entries become buttons on the
        // index bar; the bar test taps 沪铜.
        HsConfiguration.getInstance().getParamConfig().setValue("future_market_index", "{\"主力合约\":[\"沪铜\",\"白糖\",\"豆粕\"]}");
        MoreItem item = new MoreItem();
        item.setId("2-4-2");
        item.setName("主力合约");
        // The expected grouping order differs from this list, so the page's order is not the order
        // of these codes.
        item.setCodes("XDCE,CCFX,XSGE,XZCE,XINE,XGFE");
        item.setType("");
        item.setCode("");
        QuoteStandIn.HostActivity host = Robolectric.buildActivity(QuoteStandIn.HostActivity.class).setup().get();
        page = new Native53MarktetPage(host, item);
        host.show(page);
        QuoteStandIn.await("the futures", () -> page.quoteModels.size() == 13);
    }

    @Test
    public void theFuturesAreGroupedByExchangeInTheExchangeOrder() {
        List<String> groups = new ArrayList<>();
        // Collapses runs of equal type codes, so CCFX, CCFX, XSGE gives [CCFX, XSGE]. An exchange
        // split into two runs would appear twice, so the assertion also proves that each
        // exchange's rows are contiguous.
        for (int i = 0; i < page.quoteModels.size(); i++) {
            String type = page.quoteModels.get(i).stock.getStockTypeCode();
            if (groups.isEmpty() || !groups.get(groups.size() - 1).equals(type)) {
                groups.add(type);
            }
        }
        assertEquals(Arrays.asList("CCFX", "XSGE", "XINE", "XZCE", "XDCE", "XGFE"), groups);
    }

    @Test
    public void aTapOnTheIndexBarBringsTheFirstMatchingRowToTheTop() throws Exception {
        ViewGroup bar = page.findViewById(R.id.buttom_market);
        // The bar is expected to be visible because the index JSON above names entries for this
        // page.
        assertEquals(View.VISIBLE, bar.getVisibility());
        RadioButton copper = findButton(bar, "沪铜");
        copper.performClick();
        // Lets the scroll queued by the click run before the first visible row is read.
        QuoteStandIn.idle();
        RecyclerView rows = page.findViewById(R.id.my_stock_rv);
        int first = ((LinearLayoutManager) rows.getLayoutManager()).findFirstVisibleItemPosition();
        assertEquals("cu2908", page.quoteModels.get(first).stock.getCode());
    }

    /**
     * Depth-first search in child order. It returns the first RadioButton whose text equals the
     * given text exactly, or null if none does.
     */
    private static RadioButton findButton(View view, String text) {
        if (view instanceof RadioButton && text.equals(((RadioButton) view).getText().toString())) {
            return (RadioButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RadioButton found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
