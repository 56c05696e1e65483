/*
 * Checks the quote home pager. It covers which page opens with and without a watchlist or a
 * requested page id, the title shown for each page, the edit button, swiping with wrap-around, and
 * the search button. open builds MainMarketView with id "1-21-31" and optional arguments, shows
 * its root view in the host and waits until a current page exists. swipeLeft drives the ViewPager
 * with touch events and then advances its scrolling until the pager reports idle.
 */
package com.wellebex.quote.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.quote.QuoteStandIn;
import com.wellebex.quote.R;
import com.wellebex.quote.page.MyStockPage;
import com.wellebex.quote.page.Native53MarktetPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The quote home pager (the main screen's quote view) on the quote stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainMarketViewTest {

    private Application app;
    private QuoteStandIn.HostActivity host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        QuoteStandIn.start(app);
        host = Robolectric.buildActivity(QuoteStandIn.HostActivity.class).setup().get();
    }

    private MainMarketView open() throws InterruptedException {
        return open(null);
    }

    private MainMarketView open(Bundle args) throws InterruptedException {
        MainMarketView view = new MainMarketView(host, "1-21-31", args);
        host.show(view.getRootView());
        QuoteStandIn.await("a page shown", () -> view.getCurrentQuoteView() != null);
        return view;
    }

    private String title(MainMarketView view) {
        return ((TextView) view.getRootView().findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void withAnEmptyWatchlistItOpensOnTheMarketPageWithItsContracts() throws Exception {
        MainMarketView view = open();

        // With nothing watched, position 3 is expected, and the title names its exchange.
        assertEquals(3, view.viewPager.getCurrentItem());
        assertEquals("上海期货交易所", title(view));
        Native53MarktetPage page = (Native53MarktetPage) view.getCurrentQuoteView();
        // The market page loads its rows later, so the test waits for three before reading the
        // first.
        QuoteStandIn.await("rows of the market", () -> page.quoteModels.size() == 3);
        assertEquals("XSGE", page.quoteModels.get(0).stock.getStockTypeCode());
        // The edit button is hidden when the current page is not the watchlist.
        assertEquals(View.GONE, view.getRootView().findViewById(R.id.edit_my_stock).getVisibility());
    }

    @Test
    public void withAnEmptyWatchlistARequestedMarketOpensOnItsOwnPage() throws Exception {
        Bundle args = new Bundle();
        // A requested quote_page_id takes precedence, and the pager opens at position 5.
        args.putString("quote_page_id", "2-4-2-3");
        MainMarketView view = open(args);

        assertEquals(5, view.viewPager.getCurrentItem());
        assertEquals("郑州商品交易所", title(view));

        // a later open from a home icon, which names no page, keeps the page shown
        Bundle icon = new Bundle();
        icon.putString("jumpId", "1-21-31");
        // Arguments that carry only jumpId name no page, so the position must stay at 5.
        view.setArguments(icon);
        assertEquals(5, view.viewPager.getCurrentItem());
    }

    @Test
    public void withAWatchlistItOpensOnItAndItsEditButtonOpensTheEditPage() throws Exception {
        StockInfoNew m = new StockInfoNew("m2909", (short) 0);
        m.setStockTypeCode("XDCE");
        m.setStockName("豆粕2909");
        MyStockTool.addMyStock(m);
        MainMarketView view = open();

        // With one watched contract the pager opens at position 1, on the watchlist, and the edit
        // button shows.
        assertEquals(1, view.viewPager.getCurrentItem());
        assertTrue(view.getCurrentQuoteView() instanceof MyStockPage);
        View edit = view.getRootView().findViewById(R.id.edit_my_stock);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("1-7-1", next.getStringExtra("activity_id"));
    }

    @Test
    public void aSwipeGoesToTheNextMarketAndPastTheLastItWrapsToTheFirst() throws Exception {
        MainMarketView view = open();
        swipeLeft(view);
        assertEquals(4, view.viewPager.getCurrentItem());
        assertEquals("上海能源中心", title(view));

        // Jumps to position 9 without animation. A swipe from there is expected to land on
        // position 1, the watchlist, with title 自选.
        view.viewPager.setCurrentItem(9, false);
        QuoteStandIn.idle();
        swipeLeft(view);
        assertEquals(1, view.viewPager.getCurrentItem());
        assertEquals("自选", title(view));
    }

    @Test
    public void theSearchButtonOpensTheSearchKeyboard() throws Exception {
        MainMarketView view = open();
        assertFalse(host.isKeyboardShowing());
        view.getRootView().findViewById(R.id.search_button).performClick();
        QuoteStandIn.idle();
        assertTrue(host.isKeyboardShowing());
    }

    private void swipeLeft(MainMarketView view) throws InterruptedException {
        // An array so that the anonymous listener can write the latest scroll state the test
        // reads.
        final int[] state = {-1};
        ViewPager.SimpleOnPageChangeListener watch = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int newState) {
                state[0] = newState;
            }
        };
        ViewPager pager = view.viewPager;
        pager.addOnPageChangeListener(watch);
        // Read after layout; every x below is a fraction of it.
        int width = pager.getWidth();
        long now = SystemClock.uptimeMillis();
        // The finger goes down at 0.9 of the width, moves left by 0.1 of the width every 10 ms for
        // 8 steps to 0.1, and lifts at 100 ms, a drag of 80% of the width.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width * 0.9f, 200, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, width * (0.9f - i * 0.1f), 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, width * 0.1f, 200, 0));
        // the frames that move the pager onto its page
        QuoteStandIn.await("the pager settles", () -> {
            // Each poll calls computeScroll to advance the pager's scroller, as drawn frames
            // would, until the listener sees SCROLL_STATE_IDLE.
            pager.computeScroll();
            return state[0] == ViewPager.SCROLL_STATE_IDLE;
        });
        // Removed so that a second swipe in the same test starts from a fresh state.
        pager.removeOnPageChangeListener(watch);
        QuoteStandIn.idle();
    }
}
