/*
 * Checks the option T-board for the item coded XDCE-O. It covers the strike rows with call and put
 * columns, the at-the-money highlight, the static lists of scroll views, the sorting of strikes,
 * and the link from the underlying to its web quote page. setUp turns ticking off so that quotes
 * stay fixed. It shows the page in a host activity and waits until the ListView has four rows and
 * the header shows the underlying's name and expiry. tearDown turns ticking back on. Most tests
 * then read text and backgrounds straight from the list's children and the page header.
 */
package com.wellebex.quote.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.MoreItem;
import com.wellebex.common.model.Stock;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.baseView.HomeTestSupport;
import com.wellebex.quote.QuoteStandIn;
import com.wellebex.quote.R;
import com.wellebex.quote.activity.QHStcokDetailActivity;
import com.wellebex.quote.view.HVScrollView;
import com.wellebex.standin.StandInServers;
import com.wellebex.winner.skin_module.SkinManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The option T-board of the quote home pager (大商所期权) on the quote stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OptionMarketPageTest {

    private StandInServers servers;
    private OptionMarketPage page;
    private ListView rows;
    /**
     * Kept so that the second-screen test can build another board from the same item.
     */
    private MoreItem item;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        servers = QuoteStandIn.start(app);
        servers.quote.setTicking(false);
        item = new MoreItem();
        item.setId("2-4-6");
        item.setName("大商所期权");
        item.setCodes("XDCE-O");
        item.setType("");
        item.setCode("XDCE-O");
        QuoteStandIn.HostActivity host = Robolectric.buildActivity(QuoteStandIn.HostActivity.class).setup().get();
        page = new OptionMarketPage(host, item);
        host.show(page);
        rows = page.findViewById(R.id.hlistview_scroll_list2);
        // the underlying's quote names it; its snapshot (2008), which can come later, regroups the board
        QuoteStandIn.await("the board with the underlying", () -> rows.getChildCount() == 4
                && "豆粕2909".equals(text(page, R.id.option_name))
                && "2029年09月".equals(text(page, R.id.option_date_text)));
    }

    @After
    public void tearDown() {
        servers.quote.setTicking(true);
    }

    private static String text(View view, int id) {
        // Casts to TextView, so it fails if the id is missing or names another kind of view.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void callsStrikesAndPutsOfTheUnderlyingAndExpiryWithTheAtTheMoneyRowMarked() {
        assertEquals("m", text(page, R.id.opntion_kind_text));
        // the expiry of the underlying (2008), not the options' own
        assertEquals("2029年09月", text(page, R.id.option_date_text));
        String[] strikes = {"2900", "3000", "3100", "3200"};
        // Strikes are formatted with the XDCE price precision, the same as the row titles.
        int digits = H5DataCenter.getInstance().getPricePrecision("XDCE");
        for (int i = 0; i < 4; i++) {
            View row = rows.getChildAt(i);
            assertEquals(Tool.formatDecimal(digits, strikes[i]), text(row, R.id.item_titlev));
            // Neither the call side nor the put side may show the "--" placeholder, so every row
            // has quotes on both sides.
            assertNotEquals("--", text(row, R.id.item_datav81));
            assertNotEquals("--", text(row, R.id.item_datav12));
        }
        // the strike nearest the underlying's previous settlement (3048): 3000
        int marked = ColorUtils.getColor("day".equals(SkinManager.getInstance().getCurrentSkinName())
                ? R.color._ffF7F7F7 : R.color._ff1B1E2E);
        // Row 1 holds strike 3000: |3048 − 3000| = 48 is less than |3100 − 3048| = 52, so it is
        // marked on both sides.
        assertEquals(marked, background(rows.getChildAt(1).findViewById(R.id.item_left_layout)));
        assertEquals(marked, background(rows.getChildAt(1).findViewById(R.id.item_right_layout)));
        // Unmarked rows are checked on one side each: row 0 on the left and row 3 on the right.
        assertNotEquals(marked, background(rows.getChildAt(0).findViewById(R.id.item_left_layout)));
        assertNotEquals(marked, background(rows.getChildAt(3).findViewById(R.id.item_right_layout)));
    }

    @Test
    public void aBoardOpenedOnANewScreenKeepsNoRowOfTheOldOne() throws Exception {
        // A second host activity stands for the new screen; the first board stays alive in the old
        // one.
        QuoteStandIn.HostActivity next = Robolectric.buildActivity(QuoteStandIn.HostActivity.class).setup().get();
        OptionMarketPage again = new OptionMarketPage(next, item);
        next.show(again);
        ListView nextRows = again.findViewById(R.id.hlistview_scroll_list2);
        QuoteStandIn.await("the board again", () -> nextRows.getChildCount() == 4);

        // the titles and rows of each side, all of the new screen
        assertTrue(OptionMarketPage.leftScrollViews.contains(again.findViewById(R.id.item_scroll_title1)));
        for (List<HVScrollView> side : Arrays.asList(OptionMarketPage.leftScrollViews, OptionMarketPage.rightScrollViews)) {
            for (HVScrollView view : side) {
                assertSame(next, view.getContext());
            }
        }
    }

    @Test
    public void strikesLessThanOneApartAreSortedByValue() {
        Stock higher = new Stock();
        // Both strikes have integer part 2, so their order can only come from the fractional part:
        // 2.55 before 2.60.
        higher.setExercisePirce("2.60");
        Stock lower = new Stock();
        lower.setExercisePirce("2.55");
        List<Stock> group = new ArrayList<>(Arrays.asList(higher, lower));
        // order is an inner class, so it needs a page instance to be built.
        Collections.sort(group, page.new order());
        assertEquals("2.55", group.get(0).getExercisePirce());
    }

    private static int background(View view) {
        // Assumes the background is a ColorDrawable and fails with a cast error otherwise.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void theUnderlyingOpensItsWebQuotePage() throws Exception {
        page.findViewById(R.id.option_biaodi).performClick();
        // Reads the intent the click started through the application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QHStcokDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("豆粕2909", intent.getStringExtra("title"));
        // Builds the detail activity from that intent so that the URL its WebView loads can be
        // read.
        QHStcokDetailActivity detail = Robolectric.buildActivity(QHStcokDetailActivity.class, intent).setup().get();
        String url = shadowOf(HomeTestSupport.findWebView(detail)).getLastLoadedUrl();
        // The URL must begin with the configured web_stock_market_url followed by the fixed query
        // for m2909; the URL is also the failure message.
        assertTrue(url, url.startsWith(HsConfiguration.getInstance().getParamConfig().getConfig("web_stock_market_url")
                + "?prod=tzyjhtml5&chnl=tzyjqhysb&stock_code=m2909&"));
        String html = HomeTestSupport.page(url);
        Map<String, Object> quote = servers.quote.snapshot("m2909", "XDCE");
        // The last price is compared through its string form, as the page is expected to print it.
        assertTrue(html, html.contains("<h3>豆粕2909(m2909)</h3>") && html.contains("<td>最新价</td><td>" + quote.get("last_px") + "</td>"));
    }
}
