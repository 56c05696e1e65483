/*
 * Runs H5DataCenter against a local QuoteServer started with port 0, whose port is read back
 * afterwards. Setup saves that address under ParamConfig.cloudQuoteSdkAdd, connects, waits for the
 * login callback and the market list units, then starts a HandlerThread whose Handler copies each
 * reply into a queue. Each test sends a tagged request and takes the next queued reply through
 * reply, which checks the message code and tag before reading the data as the expected kind.
 * Covered are price scaling and futures fields of quotes, searches, K-line bars, pushed quotes
 * through AutoPushUtil and a request the server never answers.
 */
package com.wellebex.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.DealDetails53;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.model.StockKline;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.common.utils.ShPrefUtils;
import com.wellebex.common.utils.autopush.AutoPushListener;
import com.wellebex.common.utils.autopush.AutoPushUtil;
import com.wellebex.quote.QuoteStandIn;
import com.wellebex.standin.quote.QuoteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class H5DataCenterTest {

    /** One server for the class: H5DataCenter keeps the address it reads on first use. */
    private static QuoteServer server;

    /**
     * Copies of every reply message, in arrival order; the test thread blocks on this queue with a
     * timeout.
     */
    private final BlockingQueue<Message> replies = new LinkedBlockingQueue<>();
    private HandlerThread thread;
    private Handler handler;
    private H5DataCenter center;

    @Before
    public void connect() throws Exception {
        if (server == null) {
            // On its first start the server is told to leave request 6005 unanswered, which the
            // timeout test depends on.
            server = QuoteServer.start(0);
            server.leaveUnanswered(6005);
        }
        Context context = RuntimeEnvironment.getApplication();
        // as the system creates the app's provider: attached to the application
        new MyContentProvider().attachInfo(context, null);
        DBUtils db = DBUtils.getInstance(context);
        db.init();
        db.clearAll();
        ShPrefUtils.getInstance(context).clear();
        db.saveValue(ParamConfig.cloudQuoteSdkAdd, "127.0.0.1:" + server.getPort(), "");
        // Configuration is initialised only after the address is stored, and the main looper is
        // idled so any work it posted to the main thread runs before connecting.
        HsConfiguration.getInstance().init(context);
        ShadowLooper.idleMainLooper();

        final CountDownLatch login = new CountDownLatch(1);
        // The listener is set before connect so the login callback cannot be missed; without it
        // the await fails setup after 10 s.
        H5DataCenter.setStateListener(new H5DataCenter.QuoteNetStateListener() {
            @Override
            public void onNetworkError() {
            }

            @Override
            public void onConnecting(int state) {
            }

            @Override
            public void onLoginSuccess() {
                login.countDown();
            }
        });
        center = H5DataCenter.getInstance();
        center.connect(context, 0);
        assertTrue("login", login.await(10, TimeUnit.SECONDS));
        // the market list (2002) is asked for on login; its units arrive with the reply
        for (long end = System.currentTimeMillis() + 5000; !QuoteStandIn.unitsLoaded(center)
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }

        thread = new HandlerThread("quote-replies");
        thread.start();
        // Replies go to the looper of a separate thread, so they can be handled while the test
        // thread is blocked in poll.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once handleMessage returns, so a copy is queued
                // rather than msg itself.
                replies.add(Message.obtain(msg));
            }
        };
    }

    @After
    public void close() {
        // The static listener is removed and the session destroyed, so the next setup connects
        // anew; quit stops the reply thread's looper.
        H5DataCenter.setStateListener(null);
        if (center != null && center.getSession() != null) {
            center.getSession().destroy();
        }
        if (thread != null) {
            thread.quit();
        }
    }

    private static Stock stock(String code, String type) {
        Stock stock = new Stock();
        stock.setCodeAndType(code, type);
        return stock;
    }

    /**
     * Waits up to 5 s for the next reply. The kind argument only tells getData which type is
     * expected, and comes back itself if the data is of another type.
     */
    private <T> T reply(int what, Object tag, T kind) throws InterruptedException {
        Message msg = replies.poll(5, TimeUnit.SECONDS);
        assertNotNull("reply " + what, msg);
        assertEquals(what, msg.what);
        DataCenterMessage data = (DataCenterMessage) msg.obj;
        assertEquals(tag, data.getRequestTag());
        return data.getData(kind);
    }

    /**
     * A linear search by code that fails the test with the missing code instead of returning null.
     */
    private static Realtime find(List<Realtime> list, String code) {
        for (Realtime realtime : list) {
            if (code.equals(realtime.getCode())) {
                return realtime;
            }
        }
        throw new AssertionError("no quote of " + code);
    }

    /**
     * A quote must hold together: the last price within the day's low and high and within the
     * limit prices, the best bid below the best ask, and getRiZeng equal to getChiCang minus
     * getZuoChiCangLiang.
     */
    private static void assertConsistent(Realtime q) {
        assertTrue(q.getLowPrice() <= q.getNewPrice() && q.getNewPrice() <= q.getHighPrice());
        assertTrue(q.getDownLimitPrice() <= q.getNewPrice() && q.getNewPrice() <= q.getUpLimitPrice());
        assertTrue(q.getBuyItems().get(0).price < q.getSellItems().get(0).price);
        assertEquals(q.getChiCang() - q.getZuoChiCangLiang(), q.getRiZeng());
    }

    @Test
    public void quotesAreScaledByTheUnitsOfTheMarketListAndCarryFuturesFields() throws Exception {
        // A raw price is divided by this unit, so with the CCFX unit of 10000 a raw 39864000
        // becomes 3986.4.
        assertEquals(10000, center.getPriceUnit("CCFX"), 0);
        assertEquals(100, center.getPriceUnit("XINE"), 0);
        assertEquals(100, center.getPriceUnit("XDCE-O"), 0);
        // a futures type's own key is passed over for XDCE, XZCE and XSGE: the default divisor
        assertEquals(1000, center.getPriceUnit("XDCE"), 0);
        assertEquals(3, center.getPricePrecision("CCFX"));
        assertEquals(1, center.getPricePrecision("XDCE-O"));

        // Contracts of three markets go in one request, so each reply quote has to be scaled with
        // the unit of its own market.
        center.queryStockQuotes(new ArrayList<>(Arrays.asList(stock("IF2909", "CCFX"),
                stock("m2909-C-3000", "XDCE-O"), stock("m2909", "XDCE"))), handler, "list");
        ArrayList<Realtime> quotes = reply(3001, "list", new ArrayList<Realtime>());
        assertEquals(3, quotes.size());

        Realtime index = find(quotes, "IF2909");
        assertEquals("沪深300指数2909", index.getStockName());
        assertEquals("CCFX", index.getStockTypeCode());
        assertEquals(3986.4, index.getPrevClosePrice(), 1e-9);
        assertEquals(3982.0, index.getPrevSettlementPrice(), 1e-9);
        assertEquals(142330, index.getZuoChiCangLiang());
        assertEquals("IF2909", index.getContractCode());
        assertEquals("20290919", index.getExpireDate());
        // A futures contract has no call or put flag, while the option below reports C together
        // with its strike and underlying.
        assertNull(index.getCallOrPut());
        assertConsistent(index);

        Realtime call = find(quotes, "m2909-C-3000");
        assertEquals("C", call.getCallOrPut());
        assertEquals(3000.0, call.getExercisePrice(), 1e-9);
        assertEquals("m2909", call.getUnderlying());
        assertEquals("20290807", call.getExpireDate());
        assertEquals(96.5, call.getPrevSettlementPrice(), 1e-9);
        assertConsistent(call);

        // XDCE prices use the default divisor of 1000 and still come out as 3052.0.
        assertEquals(3052.0, find(quotes, "m2909").getPrevClosePrice(), 1e-9);

        Stock single = stock("sc2909", "XINE");
        center.queryStockQuote(single, handler, "single");
        // A single-quote request carries no tag, so the reply's tag is null, and the previous
        // close is also written into the Stock that was passed in.
        Realtime oil = reply(3001, null, new Realtime());
        assertEquals("原油2909", oil.getStockName());
        assertEquals(512.3, oil.getPrevClosePrice(), 1e-9);
        assertEquals(512.3, single.getPrevClosePrice(), 1e-9);
    }

    @Test
    public void searchListsTheTypesAskedForAndKlinesComeInUnits() throws Exception {
        // With count 0 and the default configuration, the search covers both the futures type XDCE
        // and the option type XDCE-O.
        center.queryStockList("m2909", 0, handler, 1);
        HashSet<String> types = new HashSet<>();
        for (Stock stock : reply(3002, 1, new ArrayList<Stock>())) {
            assertTrue(stock.getCode().startsWith("m2909"));
            types.add(stock.getStockTypeCode());
        }
        assertEquals(new HashSet<>(Arrays.asList("XDCE", "XDCE-O")), types);

        // Turning isNeedOptional off removes the option type from the search, leaving only the
        // futures contract.
        HsConfiguration.getInstance().getParamConfig().setValue(ParamConfig.isNeedOptional, "false");
        center.queryStockList("m2909", 0, handler, 2);
        ArrayList<Stock> futures = reply(3002, 2, new ArrayList<Stock>());
        assertEquals(1, futures.size());
        assertEquals("豆粕2909", futures.get(0).getStockName());

        // with a count the type list is left empty and the server searches every type
        center.queryStockList("003511", 0, handler, 3);
        assertTrue(reply(3002, 3, new ArrayList<Stock>()).isEmpty());
        center.queryStockList("003511", 1, handler, 4);
        assertEquals("XBHS", reply(3002, 4, new ArrayList<Stock>()).get(0).getStockTypeCode());

        // Asks for 20 bars of IF2909; the loop then checks each bar's shape, its range and that
        // dates rise strictly from one bar to the next.
        center.queryKline(stock("IF2909", "CCFX"), 0, 0, 6, 20, handler, "day");
        ArrayList<StockKline.Item> bars = reply(6002, "day", new ArrayList<StockKline.Item>());
        assertEquals(20, bars.size());
        for (int i = 0; i < bars.size(); i++) {
            StockKline.Item bar = bars.get(i);
            assertTrue(bar.getLowPrice() <= Math.min(bar.getOpenPrice(), bar.getClosePrice()));
            assertTrue(bar.getHighPrice() >= Math.max(bar.getOpenPrice(), bar.getClosePrice()));
            // within the daily limits around the 3982.0 settlement, so divided by 10000
            assertTrue(bar.getLowPrice() > 3600 && bar.getHighPrice() < 4400);
            assertTrue(i == 0 || bar.getDate() > bars.get(i - 1).getDate());
        }
    }

    @Test
    public void pushedQuoteReachesTheRegisteredListener() throws Exception {
        // Pushed quotes arrive through the listener and are read with a timeout; the code list is
        // a CopyOnWriteArrayList because the listener interface returns that type.
        final BlockingQueue<Realtime> pushed = new LinkedBlockingQueue<>();
        final CopyOnWriteArrayList<StockInfoNew> codes = new CopyOnWriteArrayList<>();
        for (String[] c : new String[][]{{"IF2909", "CCFX"}, {"m2909", "XDCE"}}) {
            StockInfoNew info = new StockInfoNew(c[0], (short) 0);
            info.setStockTypeCode(c[1]);
            codes.add(info);
        }
        AutoPushListener listener = new AutoPushListener() {
            @Override
            public void receiveAuto(Realtime realtime) {
                pushed.add(realtime);
            }

            @Override
            public CopyOnWriteArrayList<StockInfoNew> getCodeInfos() {
                return codes;
            }
        };
        AutoPushUtil.registerListener(listener);
        try {
            Realtime quote = null;
            // the subscription goes out 2 s after the last change; trades are pushed once it is in
            long end = System.currentTimeMillis() + 10000;
            while (quote == null && System.currentTimeMillis() < end) {
                // Each pass advances the main looper by 500 ms of virtual time so the delayed
                // subscription can fire, asks the server for a trade and waits 200 ms for a push;
                // the loop gives up after 10 s of real time.
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                server.trade("IF2909", "CCFX");
                quote = pushed.poll(200, TimeUnit.MILLISECONDS);
            }
            assertNotNull("push", quote);
            // Either subscribed contract may be the first one pushed, so each is checked against
            // its own previous close.
            if ("IF2909".equals(quote.getCode())) {
                assertEquals(3986.4, quote.getPrevClosePrice(), 1e-9);
                assertEquals("沪深300指数2909", quote.getStockName());
            } else {
                assertEquals("m2909", quote.getCode());
                assertEquals(3052.0, quote.getPrevClosePrice(), 1e-9);
            }
            assertConsistent(quote);
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving the listener in place
            // for later tests.
            AutoPushUtil.unregisterListener(listener);
        }
    }

    @Test
    public void unansweredRequestTimesOutThroughTheSessionTimer() throws Exception {
        // The elapsed time is checked against 1000 ms below, so a timeout of 1 means one second;
        // the server leaves 6005 unanswered, so the session timer has to produce the reply.
        center.getSession().getSettings().setTimeout(1);
        long start = System.currentTimeMillis();
        center.queryDealDetails(stock("IF2909", "CCFX"), 0, 15, handler, "ticks");
        DealDetails53 deals = reply(6005, null, new DealDetails53());
        assertTrue(System.currentTimeMillis() - start >= 1000);
        // A timed-out request still yields a 6005 reply with a null tag and an empty result, not
        // silence.
        assertTrue(deals.getItems().isEmpty());
    }
}
