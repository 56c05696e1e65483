/*
 * Robolectric tests of the contract detail page, MyStockDetail53Activity, fed by the servers that
 * QuoteStandIn.start returns. Each test puts a list of contracts into HsConfiguration, builds the
 * page from an Intent carrying one of them under stock_key, taps a bottom tab, and waits with
 * QuoteStandIn.await until the shown view holds what the quote server's snapshot gives. find walks
 * the window's view tree for the first shown view of a type, so each wait also covers a tab's page
 * becoming visible. setUp stops quote ticking so prices hold still while they are compared, and
 * tearDown restarts it and clears the trade sessions.
 */
package com.wellebex.quote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsEntrustConfirmPacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.receiver.CounterLogin;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.model.Session;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.QuoteStandIn;
import com.wellebex.quote.R;
import com.wellebex.main.baseView.HomeTestSupport;
import com.wellebex.quote.kline.KlineBSModel;
import com.wellebex.quote.kline.KlineView;
import com.wellebex.quote.kline.StockKlineView;
import com.wellebex.quote.trend.FenshiView;
import com.wellebex.quote.trend.StockFenshiView;
import com.wellebex.quote.view.detail.PanKouMingxi;
import com.wellebex.standin.StandInServers;
import com.wellebex.standin.http.BsPointFamily;
import com.wellebex.standin.http.ForeignQuoteFamily;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The contract detail screen (1-6) on the quote stand-in and, for positions, the counter. */
@RunWith(RobolectricTestRunner.class)
public class MyStockDetail53ActivityTest {

    private Application app;
    private StandInServers servers;
    private MyStockDetail53Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = QuoteStandIn.start(app);
        // With ticking off, the snapshot and the page's price stay equal while a wait compares
        // them; tearDown turns it back on.
        servers.quote.setTicking(false);
        // the quote head shown over the charts (图表报价 on)
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("tubiaobaojia", "1");
    }

    @After
    public void tearDown() {
        servers.quote.setTicking(true);
        // One test logs in to trade; clearing the sessions keeps that login out of the tests that
        // follow.
        HsConfiguration.getInstance().getTradeInfoConfig().clearSessionList();
    }

    /** A contract as the quote lists hand it on. */
    private static Stock stock(String code, String type, String name) {
        // The market letters map to a numeric code type through getMarketTypeText, which is parsed
        // as a long and then narrowed to the short both constructors take.
        short codeType = (short) Long.parseLong(Tool.getMarketTypeText(type));
        StockInfoNew info = new StockInfoNew(code, codeType);
        info.setStockTypeCode(type);
        info.setStockName(name);
        // The Stock carries the info and a CodeInfo with the same code and code type.
        Stock stock = new Stock();
        stock.setmCodeInfoNew(info);
        stock.setCodeInfo(new CodeInfo(code, codeType));
        stock.setStockName(name);
        return stock;
    }

    /** Opens the detail of the second of three contracts of a list, as a tap in the list does. */
    private void open() throws Exception {
        List<Stock> list = new ArrayList<>();
        list.add(stock("i2909", "XDCE", "铁矿石2909"));
        list.add(stock("m2909", "XDCE", "豆粕2909"));
        list.add(stock("y2909", "XDCE", "豆油2909"));
        // The page opens on the middle item of this shared list, so swiping up has a next contract
        // to move to, y2909.
        HsConfiguration.getInstance().setShareStockList(list);
        Intent intent = new Intent(app, MyStockDetail53Activity.class).putExtra("stock_key", list.get(1));
        activity = Robolectric.buildActivity(MyStockDetail53Activity.class, intent).setup().get();
        QuoteStandIn.idle();
    }

    /** Opens the page on its k-line tab and gives the chart. */
    private KlineView openKline() throws Exception {
        open();
        activity.findViewById(R.id.bottom_Kline).performClick();
        // The k-line page only appears after the tab click, so the chart is waited for rather than
        // looked up at once.
        QuoteStandIn.await("the k-line page", () -> find(KlineView.class) != null);
        return find(KlineView.class);
    }

    /**
     * The expected price text: last_px from the quote server's snapshot, formatted with the
     * market's price precision, ready to compare with what the page shows.
     */
    private String price(String code) {
        Map<String, Object> quote = servers.quote.snapshot(code, "XDCE");
        return Tool.formatDecimal((Double) quote.get("last_px"), H5DataCenter.getInstance().getPricePrecision("XDCE"));
    }

    private <T extends View> T find(Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    /**
     * Depth first and pre-order: a shown view of the type wins over its children, siblings are
     * tried in child order, and isShown skips views on hidden tabs, so a tab's page is only found
     * once it is visible.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theHeadShowsTheContractAndItsQuote() throws Exception {
        open();
        assertEquals("豆粕2909(m2909)", ((TextView) activity.findViewById(R.id.stock_name_title)).getText().toString());
        QuoteStandIn.await("the intraday page", () -> find(StockFenshiView.class) != null);
        StockFenshiView page = find(StockFenshiView.class);
        // The head's current price has to match the snapshot formatted with XDCE precision.
        QuoteStandIn.await("the quote", () -> price("m2909").equals(text(page.headView, R.id.TV_price_current)));
        // the last viewed contract is kept for the recently viewed page
        List<String> history = HsConfiguration.getInstance().getRuntimeConfig().getSearchHistory();
        // The contract is stored in market_code_name form as the last entry of the history.
        assertEquals("XDCE_m2909_豆粕2909", history.get(history.size() - 1));
    }

    /** The detail screen of gold deferred (Au(T+D), SGEX), a contract of another foreign market. */
    private void openGold() {
        Stock gold = stock("Au(T+D)", "SGEX", "黄金延期");
        HsConfiguration.getInstance().setShareStockList(new ArrayList<>(java.util.Collections.singletonList(gold)));
        // No idle follows the build here; the callers wait or idle themselves.
        activity = Robolectric.buildActivity(MyStockDetail53Activity.class,
                new Intent(app, MyStockDetail53Activity.class).putExtra("stock_key", gold)).setup().get();
    }

    @Test
    public void aContractOfAnotherForeignMarketIsQuotedOverTheUnifiedQuoteService() throws Exception {
        openGold();
        QuoteStandIn.await("the intraday page", () -> find(StockFenshiView.class) != null);
        StockFenshiView page = find(StockFenshiView.class);
        Map<String, Object> quote = servers.quote.snapshot("Au(T+D)", "SGEX");
        String last = Tool.formatDecimal((Double) quote.get("last_px"), H5DataCenter.getInstance().getPricePrecision("SGEX"));
        QuoteStandIn.await("the quote (v1/real)", () -> last.equals(text(page.headView, R.id.TV_price_current)));
        // The foreign quote family records each requested symbol as code.market, here
        // Au(T+D).SGEX.
        assertTrue(servers.family(ForeignQuoteFamily.class).requested().contains("Au(T+D).SGEX"));
    }

    @Test
    public void theOrderBookTabOfAContractOfAnotherForeignMarketShowsItsQuote() throws Exception {
        openGold();
        QuoteStandIn.idle();
        activity.findViewById(R.id.bottom_pankou).performClick();
        QuoteStandIn.await("the order book page", () -> find(PanKouMingxi.class) != null);
        PanKouMingxi page = find(PanKouMingxi.class);
        Map<String, Object> quote = servers.quote.snapshot("Au(T+D)", "SGEX");
        String last = Tool.formatDecimal((Double) quote.get("last_px"), H5DataCenter.getInstance().getPricePrecision("SGEX"));
        QuoteStandIn.await("the quote (v1/real)", () -> last.equals(text(page, R.id.new_price)));
    }

    @Test
    public void theF10TabLoadsTheF10PageOfTheContract() throws Exception {
        open();
        activity.findViewById(R.id.bottom_news).performClick();
        QuoteStandIn.await("the F10 page", () -> find(WebView.class) != null
                && shadowOf(find(WebView.class)).getLastLoadedUrl() != null);
        String url = shadowOf(find(WebView.class)).getLastLoadedUrl();
        // The F10 URL starts with the configured f10_unify_url and carries the contract code after
        // we_type=1.
        assertTrue(url, url.startsWith(HsConfiguration.getInstance().getParamConfig().getConfig("f10_unify_url")));
        assertTrue(url, url.contains("&we_type=1&contract_code=m2909"));
        // the page the F10 stand-in answers: the contract's profile
        assertTrue(HomeTestSupport.page(url).contains("<h3>豆粕2909(m2909)</h3>"));
    }

    @Test
    public void theOrderBookTabShowsTheQuoteAndItsDetailTabTheTicks() throws Exception {
        // Three trades are made on the quote server first, so the ticks list has at least three
        // rows to wait for.
        for (int i = 0; i < 3; i++) {
            servers.quote.trade("m2909", "XDCE");
        }
        open();
        activity.findViewById(R.id.bottom_pankou).performClick();
        QuoteStandIn.await("the order book page", () -> find(PanKouMingxi.class) != null);
        PanKouMingxi page = find(PanKouMingxi.class);
        QuoteStandIn.await("the quote", () -> price("m2909").equals(text(page, R.id.new_price)));

        page.findViewById(R.id.mingxi_text).performClick();
        QuoteStandIn.await("the ticks (6005)", () -> find(ListView.class) != null && find(ListView.class).getCount() >= 3);
        // The ticks list is the first shown ListView in the window once mingxi_text is tapped; its
        // first row is the newest trade, whose price equals the current last_px.
        ListView ticks = find(ListView.class);
        // newest first: the last trade, at the latest price
        assertEquals(price("m2909"), ((TextView) ticks.getAdapter().getView(0, null, ticks)
                .findViewById(R.id.mingxi_item_price)).getText().toString());
    }

    @Test
    public void theIntradayTabDrawsTheTrendOfTheDay() throws Exception {
        open();
        QuoteStandIn.await("the intraday page", () -> find(StockFenshiView.class) != null);
        FenshiView chart = find(StockFenshiView.class).getFenShiView();
        // The trend items arrive after the page appears, so the wait is for a non-empty list
        // before the newest price is compared.
        QuoteStandIn.await("the trend (6001)", () -> !chart.getItems().isEmpty());
        assertEquals(price("m2909"), Tool.formatDecimal(chart.getNewPrice(), H5DataCenter.getInstance().getPricePrecision("XDCE")));
    }

    @Test
    public void theKlineTabLoadsBarsChangesPeriodAndLoadsOlderBarsWhenScrolledBack() throws Exception {
        KlineView chart = openKline();
        // The first load gives 600 bars at period 6.
        QuoteStandIn.await("daily bars (6002)", () -> chart.getBars().size() == 600);
        assertEquals(6, chart.getPeriod());

        // the period bar under the chart (kline_time_set_show): weekly bars
        activity.findViewById(R.id.Ktime_button_layout).performClick();
        // The period buttons are found by their text within the bottomtime view tree.
        CompoundButton week = findButton(activity.findViewById(R.id.bottomtime), "1周");
        assertNotNull(week);
        // Checking 1周 moves the chart to period 7; the wait passes once there are 600 bars and the
        // last two are seven days apart, for example 20290701 and 20290708, and the title then
        // reads 周线.
        week.setChecked(true);
        QuoteStandIn.await("weekly bars", () -> chart.getPeriod() == 7 && chart.getBars().size() == 600
                && daysBetween(chart.getBars().get(598).getDate(), chart.getBars().get(599).getDate()) == 7);
        assertEquals("周线", ((TextView) activity.findViewById(R.id.nav_title)).getText().toString());

        // The oldest bar before paging; once older bars load it must sit 600 places from the end,
        // since the new bars go in front.
        int firstDate = chart.getBars().get(0).getDate();
        // drags the chart right until its oldest bar shows: older bars are asked for
        QuoteStandIn.await("older bars", () -> {
            drag(chart, 0.2f, 0.9f);
            return chart.getBars().size() > 600;
        });
        assertTrue(chart.getBars().get(0).getDate() < firstDate);
        assertEquals(firstDate, chart.getBars().get(chart.getBars().size() - 600).getDate());
    }

    @Test
    public void theKlineTabMarksTheBuyAndSellPointsOfTheContract() throws Exception {
        KlineView chart = openKline();
        // bsPoints is private and read through reflection; the wait watches this same list object,
        // so it passes only if the chart adds to it in place.
        java.lang.reflect.Field field = KlineView.class.getDeclaredField("bsPoints");
        field.setAccessible(true);
        List<?> points = (List<?>) field.get(chart);
        QuoteStandIn.await("the points of m2909", () -> points.size() == 2);
        // The buy and sell point service was asked for m2909 first.
        assertEquals("m2909", servers.family(BsPointFamily.class).asked.get(0));
        Map<String, Object> quote = servers.quote.snapshot("m2909", "XDCE");
        // The first point's price equals the snapshot's low_px exactly (delta 0), and the second
        // point is a sell, S.
        assertEquals((Double) quote.get("low_px"), ((KlineBSModel.Point) points.get(0)).price, 0);
        assertEquals("S", ((KlineBSModel.Point) points.get(1)).bs);
    }

    @Test
    public void aSwipeUpMovesToTheNextContractOfTheList() throws Exception {
        open();
        QuoteStandIn.await("the intraday page", () -> find(StockFenshiView.class) != null);
        // Under Robolectric, SystemClock.sleep moves the clock on 400 ms before the swipe.
        SystemClock.sleep(400);
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 420, 0));
        // Down at y 420 and up at y 40, 50 ms apart with no move events in between, is a fast
        // upward swipe on the activity, which moves to the next contract of the list, y2909.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 40, 0));
        QuoteStandIn.idle();
        assertEquals("豆油2909(y2909)", ((TextView) activity.findViewById(R.id.stock_name_title)).getText().toString());
        StockFenshiView page = find(StockFenshiView.class);
        QuoteStandIn.await("the next contract's quote", () -> price("y2909").equals(text(page.headView, R.id.TV_price_current)));
    }

    @Test
    public void afterATradeLoginThePositionIsDrawnOnTheIntradayChart() throws Exception {
        // the default account, trading the quote stand-in's instruments
        double last = (Double) servers.quote.snapshot("m2909", "XDCE").get("last_px");
        // The counter is connected before the login of account 10001; the session supplies the
        // futures account for F2 with hedge type 0.
        CounterLogin.connect(servers.counter.getAddress());
        Session session = CounterLogin.login("10001", "111111");
        HsConfiguration.getInstance().getTradeInfoConfig().setLoggedIn(true);
        // A two-lot order for m2909 at the current last price, which ends up as the position the
        // chart labels 多2手 at that price.
        FutsEntrustConfirmPacket order = new FutsEntrustConfirmPacket();
        order.setContractCode("m2909");
        order.setExchangeType("F2");
        order.setEntrustBs("1");
        order.setFuturesDirection("1");
        order.setHedgeType("0");
        order.setEntrustAmount("2");
        order.setFutuEntrustPrice(String.valueOf(last));
        order.setFuturesAccount(session.getFuturesAccount("F2", "0"));
        // The counter answers the order with return code 0.
        assertEquals(0, CounterLogin.send(order).getReturnCode());
        // the positions as the trade page keeps them in the session
        INetworkEvent holds = CounterLogin.request(RequestAPI::queryFuturesHold);
        session.setHoldQuery(new TradeQuery(holds.getMessageBody()));

        open();
        QuoteStandIn.await("the intraday page", () -> find(StockFenshiView.class) != null);
        // Posted only after the intraday page exists; the hold lines are read after the bus has
        // delivered it.
        EventBus.getDefault().post(new EventAction("trade_module", "event_quote_refresh_hold"));
        QuoteStandIn.idle();
        List<FenshiView.HoldLine> lines = find(StockFenshiView.class).getFenShiView().getHoldLines();
        // The long line is the first one if its label starts with 多, otherwise the second.
        FenshiView.HoldLine longLine = lines.get(0).label.startsWith("多") ? lines.get(0) : lines.get(1);
        assertEquals("多2手", longLine.label);
        // The long line sits at the entry price, the last_px the order used, within 1e-6, and its
        // profit text ends in 元.
        assertEquals(last, longLine.price, 1e-6);
        assertTrue(longLine.profit, longLine.profit.endsWith("元"));
    }

    /**
     * Days between two yyyyMMdd dates given as ints, so 20290701 and 20290708 give 7;
     * LocalDate.parse throws on a value that is not a real date.
     */
    private static long daysBetween(int from, int to) {
        java.time.format.DateTimeFormatter day = java.time.format.DateTimeFormatter.BASIC_ISO_DATE;
        return java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(String.valueOf(from), day),
                java.time.LocalDate.parse(String.valueOf(to), day));
    }

    /** Drags across the view from one fraction of its width to another. */
    private static void drag(View view, float from, float to) {
        // Moves run at a third of the height in ten steps 5 ms apart, with the lift at 60 ms; on a
        // view 480 wide, from 0.2 to 0.9 goes from x 96 to 432 in steps of 33.6.
        int width = view.getWidth();
        float y = view.getHeight() / 3f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width * from, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 5, MotionEvent.ACTION_MOVE, width * (from + (to - from) * i / 10), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, width * to, y, 0));
    }

    /**
     * Depth-first search for the first CompoundButton whose text equals the given text; unlike
     * find it ignores visibility, and it returns null when there is none.
     */
    private static CompoundButton findButton(View view, String text) {
        if (view instanceof CompoundButton && text.equals(((CompoundButton) view).getText().toString())) {
            return (CompoundButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CompoundButton found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
