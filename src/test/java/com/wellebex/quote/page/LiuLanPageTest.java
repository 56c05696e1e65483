/*
 * Checks that the recently viewed page lists the contracts opened in the detail screen, newest
 * first and each only once, and that it follows later views and a cleared history. Each test first
 * records views through the runtime configuration's current stock. It then builds the page from a
 * MoreItem, shows it in the host activity and polls quoteModels with QuoteStandIn.await until the
 * list reaches the expected size, and only then asserts the order. setUp starts QuoteStandIn on
 * the Robolectric application before the host activity is built.
 */
package com.wellebex.quote.page;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.model.MoreItem;
import com.wellebex.common.model.Stock;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.QuoteStandIn;
import com.wellebex.quote.activity.MyStockDetail53Activity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recently viewed page of the quote home pager on the quote stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiuLanPageTest {

    /**
     * Rebuilt by setUp for each test, so no page from one test stays attached in the next.
     */
    private QuoteStandIn.HostActivity host;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QuoteStandIn.start(app);
        host = Robolectric.buildActivity(QuoteStandIn.HostActivity.class).setup().get();
    }

    /** A contract opened in the detail screen (which records it as the last one viewed). */
    private static void viewed(String code, String type, String name) {
        // For the first test's first call this parses "XDCE_m2909_豆粕2909": type, code and name
        // joined by underscores.
        Stock stock = new Stock(Tool.parseStockInfo(type + "_" + code + "_" + name));
        HsConfiguration.getInstance().getRuntimeConfig().setCurrentStock(stock);
    }

    private LiuLanPage open() {
        // Only an id and a name carry content here, unlike the market pages' items, which name
        // their exchanges in codes.
        MoreItem item = new MoreItem();
        item.setId("1-12");
        item.setName("浏览");
        item.setCodes("");
        item.setType("");
        item.setCode("");
        LiuLanPage page = new LiuLanPage(host, item);
        // The list is filled after this returns, so callers must wait on quoteModels rather than
        // read it at once.
        host.show(page);
        return page;
    }

    @Test
    public void theOpenedContractsAreListedNewestFirstWithTheirQuotes() throws Exception {
        viewed("m2909", "XDCE", "豆粕2909");
        viewed("rb2910", "XSGE", "螺纹钢2910");
        viewed("IF2909", "CCFX", "沪深300指数2909");
        // m2909 is viewed a second time, last. It is expected once and at the top, so four views
        // give three rows: m2909, IF2909, rb2910.
        viewed("m2909", "XDCE", "豆粕2909");
        LiuLanPage page = open();

        // Waiting on the size first keeps the get calls below within range.
        QuoteStandIn.await("the viewed contracts", () -> page.quoteModels.size() == 3);
        assertEquals("m2909", page.quoteModels.get(0).stock.getCode());
        assertEquals("IF2909", page.quoteModels.get(1).stock.getCode());
        assertEquals("rb2910", page.quoteModels.get(2).stock.getCode());
        assertEquals("沪深300指数2909", page.quoteModels.get(1).stock.getStockName());
    }

    @Test
    public void aContractViewedWhileThePageIsOpenIsListedWithoutAPull() throws Exception {
        viewed("m2909", "XDCE", "豆粕2909");
        viewed("rb2910", "XSGE", "螺纹钢2910");
        LiuLanPage page = open();
        QuoteStandIn.await("the viewed contracts", () -> page.quoteModels.size() == 2);

        // a third contract opened in the detail screen, then back
        Stock third = new Stock(Tool.parseStockInfo("XSGE_cu2908_沪铜2908"));
        // The detail activity gets the stock through the stock_key extra, with a CodeInfo built
        // from cu2908 and the parsed stock's own code type.
        third.setCodeInfo(new CodeInfo("cu2908", third.getmCodeInfoNew().getCodeType()));
        Intent intent = new Intent(host, MyStockDetail53Activity.class).putExtra("stock_key", third);
        // Runs the detail screen through its whole lifecycle, the same as opening it and leaving
        // it. The already open page is expected to add cu2908 at the top without being refreshed
        // by hand.
        Robolectric.buildActivity(MyStockDetail53Activity.class, intent).setup().pause().stop().destroy();
        QuoteStandIn.await("the third contract", () -> page.quoteModels.size() == 3);
        assertEquals("cu2908", page.quoteModels.get(0).stock.getCode());
    }

    @Test
    public void afterTheHistoryIsClearedTheNextRefreshEmptiesTheList() throws Exception {
        viewed("m2909", "XDCE", "豆粕2909");
        viewed("rb2910", "XSGE", "螺纹钢2910");
        LiuLanPage page = open();
        QuoteStandIn.await("the viewed contracts", () -> page.quoteModels.size() == 2);

        // Clearing the history alone is not awaited; the refresh comes from the
        // update_liu_lan_history event posted next on the default EventBus.
        HsConfiguration.getInstance().getRuntimeConfig().clearSearchHistory();
        EventBus.getDefault().post(new EventAction("update_liu_lan_history"));
        QuoteStandIn.await("the emptied list", () -> page.quoteModels.isEmpty());
    }
}
