/*
 * Opens the stock quote page with an intent that carries a URL, a title, a code and a Stock built
 * from a StockInfoNew. It then checks that the header shows the name and code, and that one button
 * toggles the stock's membership of the "我的自选" group. The first press adds the stock and the
 * second press removes it, and each press shows a matching toast. setUp starts QuoteStandIn before
 * each test, before any activity is built.
 */
package com.wellebex.quote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.quote.QuoteStandIn;
import com.wellebex.quote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The web quote page of a stock (1-21-31-10) and its watchlist button. */
@RunWith(RobolectricTestRunner.class)
public class QHStcokDetailActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        QuoteStandIn.start(app);
    }

    @Test
    public void theButtonAddsTheStockToMyWatchlistAndThenRemovesIt() {
        // The name is set on both the StockInfoNew and the Stock. The same info object is later
        // passed to MyStockTool.isInGroup to check membership.
        StockInfoNew info = new StockInfoNew("600000", (short) 0x1101);
        info.setStockTypeCode("XSHG.ESA.M");
        info.setStockName("浦发银行");
        Stock stock = new Stock(info);
        stock.setStockName("浦发银行");
        Intent intent = new Intent(app, QHStcokDetailActivity.class)
                .putExtra("URL", "http://127.0.0.1/web_stock_market_url?stock_code=600000.SS")
                .putExtra("title", "浦发银行").putExtra("stock_code", "600000").putExtra("stock_key", stock);
        QHStcokDetailActivity activity = Robolectric.buildActivity(QHStcokDetailActivity.class, intent).setup().get();
        // Lets queued work run before the header TextViews are read.
        QuoteStandIn.idle();
        assertEquals("浦发银行", ((TextView) activity.findViewById(R.id.stock_name)).getText().toString());
        assertEquals("600000", ((TextView) activity.findViewById(R.id.stock_code)).getText().toString());

        // The same button both adds and removes. This first press must add, so the group must not
        // already hold the stock when the test starts.
        activity.findViewById(R.id.add_my_stock_button).performClick();
        assertTrue(MyStockTool.isInGroup("我的自选", info));
        assertEquals("浦发银行 添加成功", ShadowToast.getTextOfLatestToast());

        // The second press on the unchanged button removes the stock again, and its toast replaces
        // the earlier one as the latest.
        activity.findViewById(R.id.add_my_stock_button).performClick();
        assertFalse(MyStockTool.isInGroup("我的自选", info));
        assertEquals("浦发银行 删除成功", ShadowToast.getTextOfLatestToast());
    }
}
