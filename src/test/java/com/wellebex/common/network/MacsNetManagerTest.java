/*
 * Drives the trade networking end to end against a Counter served on a local socket. Each test
 * configures the app as it would at start-up, connects the trade servers to the CounterServer's
 * address, then sends packets through RequestAPI and checks the replies that reach an HsHandler
 * subclass. Replies collects every INetworkEvent the main looper delivers, and the static await
 * polls a condition while idling that looper, because replies are posted there from the network
 * side. The login helper saves the session as current only on a good login reply, and order reads
 * that session, so order needs loggedIn first. setUp and tearDown reset the shared singletons
 * (database, preferences, site list, MacsNetManager statics, activity stack) so that no state
 * carries from one test to the next.
 */
package com.wellebex.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsEntrustCancelPacket;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsEntrustConfirmPacket;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsLoginPacket;
import com.wellebex.armo.sdk.common.config.DtkConfig;
import com.wellebex.armo.sdk.common.net.FrameCodec;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.Session;
import com.wellebex.common.router.JTRouter;
import com.wellebex.trade.home.TradeHomeHost;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.common.utils.ShPrefUtils;
import com.wellebex.common.utils.SiteOffer;
import com.wellebex.standin.counter.Counter;
import com.wellebex.standin.counter.CounterServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The trading jobs of MacsNetManager / RequestAPI / HsHandler against the counter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MacsNetManagerTest {

    private Context context;
    private HsConfiguration configuration;
    /**
     * Holds the accounts, parameters and order behaviour the server answers with; tests change it
     * (resting orders, session timeout, parameters) before or after logging in.
     */
    private Counter counter;
    /**
     * Started on port 0, so the OS picks a free port; its address becomes the trading site the app
     * connects to.
     */
    private CounterServer server;

    /**
     * Order matters here: storage is cleared before the site is saved, the site is saved before
     * HsConfiguration.init reads it, and queued main-looper work runs before the trade types load
     * and site 0 is picked.
     */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the router the start sets up first (CommonApplication.init): the fill's broadcast receiver uses it
        JTRouter.init(RuntimeEnvironment.getApplication());
        // Clears the database, the app's own preferences and the default preferences, so a
        // session, site or parameter version left by an earlier test is not read back.
        DBUtils db = DBUtils.getInstance(context);
        db.init();
        db.clearAll();
        ShPrefUtils.getInstance(context).clear();
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        // SiteOffer is a singleton; reset drops the sites offered in an earlier test before this
        // test's site is stored.
        SiteOffer.getInstance().reset();
        counter = new Counter();
        // Account 10001 with password 111111 and a balance of 1000000: the values the login, funds
        // and order assertions below expect.
        counter.addAccount("10001", "111111", 1000000);
        server = CounterServer.start(counter, 0);
        // the trading site the app offers, stored before the start
        db.saveValue(ParamConfig.siteCm, server.getAddress(), "");
        configuration = HsConfiguration.getInstance();
        configuration.init(context);
        ShadowLooper.idleMainLooper();
        configuration.getTradeInfoConfig().loadTradeTypes();
        // as SplashActivity.connectServer: the current site, else the first one offered
        configuration.getRuntimeConfig().setConfig("site_current", SiteOffer.getInstance().getSite(0));
        // setUp fails at once if the connect returns false, so no test runs without a trade
        // connection.
        assertTrue(MacsNetManager.connectTradeServers(configuration.getRuntimeConfig().getConfig("site_current"), 0));
    }

    /**
     * Undoes MacsNetManager's static state (connection, session number, kick-out flag, listener)
     * and the other singletons; the server is stopped after the client side is closed.
     */
    @After
    public void tearDown() {
        MacsNetManager.closeTradeNetwork();
        MacsNetManager.setSessionNo(null);
        MacsNetManager.setKickedOut(false);
        MacsNetManager.setDotokenErrorListener(null);
        DtkConfig.getInstance().getServerList().clear();
        configuration.getTradeInfoConfig().clearSessionList();
        HsActivityManager.getInstance().finishAllActivities();
        server.stop();
    }

    /** Collects the replies that reach an HsHandler. */
    private static class Replies extends HsHandler {
        /**
         * Holds events in arrival order; await removes the one it returns, so a later await for
         * the same function id waits for a new reply.
         */
        final List<INetworkEvent> events = new ArrayList<>();
        /**
         * Counts onFinish calls; the wrong-password test expects exactly one.
         */
        int finished;

        /**
         * Records the event before passing it on to HsHandler, whose own handling (toasts, filling
         * the session, logging in again) is what the tests check.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof INetworkEvent) {
                events.add((INetworkEvent) msg.obj);
            }
            super.handleMessage(msg);
        }

        /**
         * Left empty: tests read replies from the events list, not from this callback.
         */
        @Override
        public void handleResponse(Message message) {
        }

        @Override
        public void onFinish() {
            finished++;
        }

        /**
         * Waits up to the 5-second limit of await until a reply with the function id has arrived,
         * then takes it out of the list; with two replies of the same id, the earlier one is
         * returned first.
         */
        INetworkEvent await(int functionId) {
            MacsNetManagerTest.await(() -> find(functionId) != null);
            INetworkEvent e = find(functionId);
            events.remove(e);
            return e;
        }

        /**
         * Linear search; returns the first match or null.
         */
        private INetworkEvent find(int functionId) {
            for (INetworkEvent e : events) {
                if (e.getFunctionId() == functionId) {
                    return e;
                }
            }
            return null;
        }
    }

    /**
     * Polls the condition and runs queued main-looper work between checks, since replies reach
     * handlers only when that looper runs; fails with "no answer in time" after 5000 ms, and an
     * interrupt also fails the test.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                // The short sleep gives the network threads time to run between looper passes.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Logs in as the trade login does: the login packet of the login screen, and on a good reply
     * a session holding the screen's values (password, server, counter type), saved as current,
     * which HsHandler fills from the reply.
     */
    private Replies login(String password) {
        // Builds the session and its login packet from the account, the password and the third
        // argument, the way the login screen does.
        final Session local = TradeHomeHost.loginSession("10001", password, "3");
        FutsLoginPacket packet = local.getFutsLoginPacket();
        // Saves the local session as current only for a login reply (28017) with return code 0,
        // and does so before super.handleMessage, so HsHandler fills the already saved session
        // from the reply.
        Replies replies = new Replies() {
            @Override
            public void handleMessage(Message msg) {
                // Assumes every message reaching this handler carries an INetworkEvent.
                INetworkEvent e = (INetworkEvent) msg.obj;
                if (e.getFunctionId() == 28017 && e.getReturnCode() == 0) {
                    configuration.getTradeInfoConfig().saveSession(local, true);
                    configuration.getTradeInfoConfig().setLoggedIn(true);
                }
                super.handleMessage(msg);
            }
        };
        // Returns before any reply has arrived; callers await the 28017 reply themselves.
        RequestAPI.sendRequest(packet, replies);
        return replies;
    }

    /**
     * Fails the test unless the login reply's return code is 0, then returns the session HsHandler
     * filled from that reply.
     */
    private Session loggedIn() {
        assertEquals(0, login("111111").await(28017).getReturnCode());
        return configuration.getTradeInfoConfig().getCurrentSession();
    }

    /** An order as the order views build it: futures account and single seat of the exchange from the session. */
    private INetworkEvent order(Replies replies, String code, String exchange, String bs, String direction, int amount, String price) {
        // The futures account and the seat come from the current session, so loggedIn must have
        // run first.
        Session session = configuration.getTradeInfoConfig().getCurrentSession();
        FutsEntrustConfirmPacket packet = new FutsEntrustConfirmPacket();
        packet.setContractCode(code);
        packet.setExchangeType(exchange);
        packet.setEntrustBs(bs);
        packet.setFuturesDirection(direction);
        packet.setHedgeType("0");
        packet.setEntrustAmount(String.valueOf(amount));
        packet.setFutuEntrustPrice(price);
        packet.setFuturesAccount(session.getFuturesAccount(exchange, "0"));
        List<Session.SeatModel> seats = session.getSeatList(exchange);
        // The seat number is set only when the exchange has exactly one seat; with none or
        // several, the packet goes out without one.
        if (seats.size() == 1) {
            packet.setSeatNo(seats.get(0).getSeatNo());
        }
        RequestAPI.sendRequest(packet, replies);
        // The order request is answered with function id 1004.
        return replies.await(1004);
    }

    /**
     * Fails with the counter's error text as the assertion message when the return code is not 0;
     * otherwise parses the message body.
     */
    private static TradeQuery reply(INetworkEvent event) {
        assertEquals(event.getErrorInfo(), 0, event.getReturnCode());
        return new TradeQuery(event.getMessageBody());
    }

    /**
     * Funds query with "0" as its argument, waiting for its 1508 reply.
     */
    private static TradeQuery funds(Replies replies) {
        RequestAPI.queryFuturesFetchBalance(replies, "0");
        return reply(replies.await(1508));
    }

    /** The row whose column has the value; fails when there is none. */
    private static TradeQuery row(TradeQuery query, String column, String value) {
        for (int i = 0; i < query.getRowCount(); i++) {
            query.setIndex(i);
            if (value.equals(query.getInfoByParam(column))) {
                return query;
            }
        }
        throw new AssertionError("no row with " + column + "=" + value);
    }

    /**
     * Checks that HsHandler filled the saved session from the reply: account, session number,
     * client id, branch, password, trade type code, and per-exchange futures accounts and seats.
     */
    @Test
    public void loginWithTheRightPasswordGivesTheSessionOfTheCounter() {
        Replies replies = login("111111");
        INetworkEvent event = replies.await(28017);
        assertEquals(0, event.getReturnCode());

        Session session = configuration.getTradeInfoConfig().getCurrentSession();
        assertEquals("10001", session.getFundAccount());
        assertEquals(event.getSessionNo(), session.getSessionNo());
        assertEquals("C10001", session.getClientId());
        assertEquals("1001", session.getBranchNo());
        assertEquals("111111", session.getPassword());
        assertEquals("1", session.getTradeTypeCode());
        // The reply body, read again as a login packet, carries a non-empty user token.
        assertFalse(new FutsLoginPacket(event.getMessageBody()).getUserToken().isEmpty());
        // the trading codes and seats of the login reply, per exchange
        assertEquals("100011", session.getFuturesAccount("F1", "0"));
        assertEquals("100013", session.getFuturesAccount("F3", null));
        assertEquals("003", session.getSeatList("F3").get(0).getSeatNo());
        assertEquals("1", session.getSeatSupportFlag());
        // later requests carry the session number the counter gave
        assertEquals("1000000.00", funds(replies).getInfoByParam("rights_balance"));
    }

    /**
     * Error number -51 with the counter's error text, a toast with the same text, onFinish called
     * once, and no session saved because the return code was not 0.
     */
    @Test
    public void aWrongPasswordComesBackAsTheCountersError() {
        Replies replies = login("000000");
        INetworkEvent event = replies.await(28017);

        assertEquals("-51", event.getErrorNo());
        assertEquals("账号或密码错误", event.getErrorInfo());
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(1, replies.finished);
        assertNull(configuration.getTradeInfoConfig().getCurrentSession());
        // no session was opened: a query is refused
        RequestAPI.queryFuturesFetchBalance(replies, "0");
        // Without a session, the funds query is answered locally with ERROR_CODE_SESSION_EXPIRED
        // in its 1508 reply.
        assertEquals(MacsNetManager.ERROR_CODE_SESSION_EXPIRED, replies.await(1508).getErrorNo());
    }

    /**
     * The funds reply is stored and read back under the key of fund account plus account type;
     * with no orders placed, margin and frozen margin are 0.00.
     */
    @Test
    public void aFundsQueryFillsTheSessionsAssetData() {
        Session session = loggedIn();
        Replies replies = new Replies();

        session.setAssetQuery(funds(replies));

        TradeQuery assets = session.getAssetQuery(session.getFundAccount() + session.getAccountType());
        assertEquals("1000000.00", assets.getInfoByParam("rights_balance"));
        assertEquals("1000000.00", assets.getInfoByParam("enable_balance"));
        assertEquals("0.00", assets.getInfoByParam("bail_balance"));
        assertEquals("0.00", assets.getInfoByParam("entrust_margin"));
    }

    @Test
    public void aLimitOrderShowsInOrdersAndPositionsAndTakesFunds() {
        loggedIn();
        Replies replies = new Replies();

        // Buys 2 SR909 on F1 at 5800 with entrust_bs "1" and direction "1"; the 1504 query returns
        // these two fields as text, not as the codes sent.
        INetworkEvent placed = order(replies, "SR909", "F1", "1", "1", 2, "5800");
        reply(placed);
        String entrustNo = new FutsEntrustConfirmPacket(placed.getMessageBody()).getEntrustNo();
        assertNotNull(entrustNo);

        RequestAPI.queryFuturesEntrusts(replies);
        TradeQuery orders = row(reply(replies.await(1504)), "entrust_no", entrustNo);
        assertEquals("SR909", orders.getInfoByParam("contract_code"));
        assertEquals("买入", orders.getInfoByParam("entrust_bs"));
        assertEquals("开仓", orders.getInfoByParam("futures_direction"));
        assertEquals("2", orders.getInfoByParam("business_amount"));

        RequestAPI.queryFuturesHold(replies);
        TradeQuery holds = row(reply(replies.await(1503)), "contract_code", "SR909");
        assertEquals("2", holds.getInfoByParam("real_amount"));
        // The position carries the F1 futures account that order took from the session.
        assertEquals("100011", holds.getInfoByParam("futures_account"));

        // margin 5800 x 10 x 7% x 2 = 8120, fee 3 x 2 = 6
        TradeQuery funds = funds(replies);
        // The fee comes off the rights balance: 1000000 - 6 = 999994; the enable balance also
        // loses the margin: 999994 - 8120 = 991874.
        assertEquals("999994.00", funds.getInfoByParam("rights_balance"));
        assertEquals("991874.00", funds.getInfoByParam("enable_balance"));
        assertEquals("8120.00", funds.getInfoByParam("bail_balance"));
    }

    @Test
    public void aCancelTakesARestingOrderOut() {
        // Orders rest instead of filling, so there is an order left to cancel and its margin stays
        // frozen in entrust_margin.
        counter.setOrdersRest(true);
        loggedIn();
        Replies replies = new Replies();
        // Sells ("2") one m2909 on F2 at 3100 and keeps the order number from the reply.
        String entrustNo = reply(order(replies, "m2909", "F2", "2", "1", 1, "3100")).getInfoByParam("entrust_no");
        assertEquals("2480.00", funds(replies).getInfoByParam("entrust_margin"));

        FutsEntrustCancelPacket cancel = new FutsEntrustCancelPacket();
        cancel.setEntrustNo(entrustNo);
        // The cancel names the order and its exchange; error number "0" in the 1005 reply means
        // the counter accepted it.
        cancel.setExchType("F2");
        RequestAPI.sendRequest(cancel, replies);
        assertEquals("0", reply(replies.await(1005)).getErrorNo());

        RequestAPI.queryFuturesEntrusts(replies);
        TradeQuery orders = row(reply(replies.await(1504)), "entrust_no", entrustNo);
        // The order's status text changes and cancel_amount is 1, the whole lot, so the 2480.00
        // that was frozen goes back and the enable balance is 1000000.00 again.
        assertEquals("已撤", orders.getInfoByParam("entrust_status"));
        assertEquals("1", orders.getInfoByParam("cancel_amount"));
        TradeQuery funds = funds(replies);
        assertEquals("0.00", funds.getInfoByParam("entrust_margin"));
        assertEquals("1000000.00", funds.getInfoByParam("enable_balance"));
    }

    @Test
    public void anExpiredSessionWithNoListenerSendsTheAppBackToLogin() throws Exception {
        loggedIn();
        // An activity on the manager's stack lets the test see that the expiry handling closes it.
        Activity open = Robolectric.buildActivity(Activity.class).get();
        HsActivityManager.getInstance().addActivity(open);
        // A timeout of 0 followed by a 5 ms pause makes the logged-in session expired by the time
        // of the next request.
        counter.setSessionTimeout(0);
        Thread.sleep(5);
        Replies replies = new Replies();

        RequestAPI.queryFuturesFetchBalance(replies, "0");
        INetworkEvent event = replies.await(1508);

        // With no DotokenError listener set, the handler finishes the open activity, leaves no
        // current activity, drops the session and the logged-in flag, and shows the timeout toast.
        assertEquals(MacsNetManager.ERROR_CODE_SESSION_EXPIRED, event.getErrorNo());
        assertTrue(open.isFinishing());
        assertNull(HsActivityManager.getInstance().getCurrentActivity());
        assertNull(configuration.getTradeInfoConfig().getCurrentSession());
        assertFalse(configuration.getTradeInfoConfig().isTradeLoggedIn());
        assertEquals("会话已超时，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aKickOutReachesItsListenerOnceAndTheHandlerLogsInAgain() throws Exception {
        final List<INetworkEvent> kicked = new ArrayList<>();
        // The listener records kick-outs; onTokenExpired stays empty because no expiry is expected
        // here.
        MacsNetManager.setDotokenErrorListener(new MacsNetManager.DotokenError() {
            @Override
            public void onTokenExpired(INetworkEvent event) {
            }

            @Override
            public void onKickedOut(INetworkEvent event) {
                kicked.add(event);
            }
        });
        String firstSession = loggedIn().getSessionNo();
        // the account logs in on another device
        try (Socket other = new Socket("127.0.0.1", server.getPort())) {
            FrameCodec.Frame f = new FrameCodec.Frame();
            f.type = FrameCodec.REQUEST;
            f.functionId = 28017;
            f.systemNo = 111;
            FutsLoginPacket packet = new FutsLoginPacket();
            packet.setAccountContent("10001");
            packet.setPassword("111111");
            f.body = packet.toByteArray();
            FrameCodec.write(other.getOutputStream(), f);
            // Return code 0 confirms the other login succeeded before the app sends anything.
            assertEquals(0, FrameCodec.read(other.getInputStream()).returnCode);
        }
        Replies replies = new Replies();

        RequestAPI.queryFuturesFetchBalance(replies, "0");
        // The first kick-out goes only to the listener: the handler receives no event at all.
        await(() -> kicked.size() == 1);
        assertEquals(MacsNetManager.ERROR_CODE_KICKED, kicked.get(0).getErrorNo());
        assertTrue(replies.events.isEmpty());

        // a second kick-out goes to the handler, which logs in again with the session's login
        RequestAPI.queryFuturesHold(replies);
        // The handler receives the kick-out error in the 1503 reply, then the reply to the login
        // it sends; the listener count stays at 1.
        assertEquals(MacsNetManager.ERROR_CODE_KICKED, replies.await(1503).getErrorNo());
        assertEquals(0, replies.await(28017).getReturnCode());
        assertEquals(1, kicked.size());
        Session session = configuration.getTradeInfoConfig().getCurrentSession();
        // The new login brings a different session number, and the funds query works with it.
        assertFalse(firstSession.equals(session.getSessionNo()));
        assertEquals("1000000.00", funds(replies).getInfoByParam("rights_balance"));
    }

    @Test
    public void aFillIsReportedAfterTheTradeReportRegistration() {
        loggedIn();
        // the service connection is made again with the trade session open: it registers for
        // trade reports (60000) and listens to them
        MacsNetManager.closeServiceNetwork();
        Replies replies = new Replies();

        // Sells 3 SR909 at 5810; orders are not set to rest here, so the counter fills it and
        // sends a trade report.
        String entrustNo = reply(order(replies, "SR909", "F1", "2", "1", 3, "5810")).getInfoByParam("entrust_no");

        // Waits until the app has broadcast anything; the first broadcast must be the fill report,
        // with the order's code, amount, price, order number and futures account as extras.
        await(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.wellebex.winner.trade.message.cjhb", report.getAction());
        assertEquals("SR909", report.getStringExtra("code"));
        assertEquals("3", report.getStringExtra("amount"));
        assertEquals("5810", report.getStringExtra("price"));
        assertEquals(entrustNo, report.getStringExtra("entrust_no"));
        assertEquals("100011", report.getStringExtra("futureAccount"));
    }

    @Test
    public void theParameterUpdateIsStoredAndReadBackAfterAReload() {
        // Three parameter changes come before the first update and one more before the second; the
        // stored version reads 3 after the first update and 4 after the second.
        counter.setParameter(1, ParamConfig.tradeCjhbRegister, "false");
        counter.setParameter(2, ParamConfig.siteCt, "127.0.0.1:1");
        counter.setParameter(1, ParamConfig.urlTradeFunctionConfig, "trade_function.xml");
        // The counter also serves the file that urlTradeFunctionConfig names: one trade type with
        // code 7.
        counter.putFile("trade_function.xml", "<trade><tradetype type=\"1\" code=\"7\" id=\"1\" name=\"期货期权\" session_type=\"1\">"
                + "<login content=\"1\" type=\"0\" name=\"资金账号\"/></tradetype></trade>");
        final List<INetworkEvent> updates = new ArrayList<>();
        // as SplashActivity's handler: a good 300 goes to the parameter config
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                INetworkEvent event = (INetworkEvent) msg.obj;
                // Only a 300 reply with return code 0 is stored, but every event is counted in
                // updates, so the waits end on a failed reply too.
                if (event.getReturnCode() == 0 && event.getFunctionId() == 300) {
                    configuration.getParamConfig().handleNetworkEvent(event);
                }
                updates.add(event);
            }
        };

        configuration.getParamConfig().requestParams(handler);
        await(() -> updates.size() == 1);
        // the trade function file it names is downloaded (303) and read
        await(() -> "7".equals(configuration.getTradeSysConfig().getTradeTypes().get(0).getTypeCode()));
        // After the update with a new siteCt, SiteOffer reports the site list as updated.
        assertTrue(SiteOffer.getInstance().isSiteUpdated());

        // a new start: configuration read from storage again
        configuration.tradeSysConfig = null;
        configuration.init(context);
        ParamConfig params = configuration.getParamConfig();
        // Read back after the reload: the register flag false, siteCt, version 3, and the trade
        // type name from the downloaded file.
        assertFalse(params.getBoolean(ParamConfig.tradeCjhbRegister));
        assertEquals("127.0.0.1:1", params.getConfig(ParamConfig.siteCt));
        assertEquals("3", params.getConfig(ParamConfig.versionKey));
        assertEquals("期货期权", configuration.getTradeSysConfig().getTradeTypes().get(0).getName());

        // the next update sends the stored version and gets only what changed since
        counter.setParameter(2, ParamConfig.siteCt, "127.0.0.1:2");
        params.requestParams(handler);
        await(() -> updates.size() == 2);
        assertEquals("127.0.0.1:2", params.getConfig(ParamConfig.siteCt));
        assertEquals("4", params.getConfig(ParamConfig.versionKey));
        // tradeCjhbRegister is not in the second reply, so it keeps the false stored by the first.
        assertFalse(params.getBoolean(ParamConfig.tradeCjhbRegister));
    }
}
