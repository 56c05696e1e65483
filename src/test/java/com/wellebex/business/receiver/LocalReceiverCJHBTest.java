/*
 * Robolectric tests for the fill-report broadcast handled by LocalReceiverCJHB. Each test
 * registers a pending reversal in the session's map, sends a fill broadcast, and checks the popup,
 * the map and the orders the counter holds. setUp resets the database, starts the servers, adds
 * account 80001 on the counter, connects and logs in, and gives the session an empty reversal map.
 * It also turns the popup on and the notice off, then starts a Host activity so there is a running
 * page. tearDown closes both networks before stopping the servers.
 */
package com.wellebex.business.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.business.R;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.FutureFanShouMessage;
import com.wellebex.common.model.Session;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.router.JTRouter;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.standin.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/**
 * Trade fill reports: the fill is shown, and a closing order that fills within its window makes
 * BackHandOpenHandler send the opposite opening order, which the counter stand-in receives.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalReceiverCJHBTest {

    /**
     * A minimal AbstractBaseActivity with empty init and content hooks, used only so that a page
     * is running.
     */
    public static class Host extends AbstractBaseActivity {
        @Override
        protected void onWellebexInitPage() {
        }

        @Override
        protected void onSetContentView(Context context, ViewGroup parent) {
        }
    }

    private Application app;
    private StandInServers servers;
    private Session session;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        new MyContentProvider().attachInfo(app, null);
        DBUtils db = DBUtils.getInstance(app);
        db.init();
        db.clearAll();
        JTRouter.init(app);
        servers = StandInServers.start(app);
        HsConfiguration.getInstance().init(app);
        // The login below uses this same account and password, so the counter accepts it.
        servers.counter.getCounter().addAccount("80001", "111111", 1_000_000);
        CounterLogin.connect(servers.counter.getAddress());
        session = CounterLogin.login("80001", "111111");
        session.setFanShouMessageMap(new HashMap<>());
        // With the popup on and the notice off, the fill is reported through a PopupWindow whose
        // text the test can read.
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("trade_success_popupwindow", "true");
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("trade_success_notice", "false");
        Intent intent = new Intent(app, Host.class).putExtra("isview", "true").putExtra("activity_id", "1-6");
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class, intent);
        // The theme is set before setup so an AppCompat theme is in place when the activity is
        // created.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        controller.setup();
    }

    @After
    public void tearDown() {
        MacsNetManager.closeServiceNetwork();
        MacsNetManager.closeTradeNetwork();
        servers.stop();
    }

    /** A closing sell of a long position, waiting to be reversed. */
    private void pendingReverse(String entrustNo, int amount, long placedAt) {
        FutureFanShouMessage message = new FutureFanShouMessage();
        message.setEntrust_no(entrustNo);
        message.setContract_code("SR909");
        message.setCurFExchType("F1");
        message.setHedge_type("0");
        message.setEntrust_bs("2");
        message.setAmount(amount);
        message.setKaicang_price("5800");
        message.setSystem_time(placedAt);
        session.getFanShouMessageMap().put(entrustNo, message);
    }

    private void fill(String entrustNo, String amount) {
        // The explicit component sends the broadcast straight to LocalReceiverCJHB. Idling the
        // main looper afterwards lets onReceive and any work it posts finish before the
        // assertions.
        Intent intent = new Intent("com.wellebex.winner.trade.message.cjhb");
        intent.setComponent(new ComponentName(app.getPackageName(), LocalReceiverCJHB.class.getName()));
        intent.putExtra("code", "SR909");
        intent.putExtra("price", "5800");
        intent.putExtra("amount", amount);
        intent.putExtra("direction", "2");
        intent.putExtra("entrust_bs", "2");
        intent.putExtra("entrust_no", entrustNo);
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Queries the counter's futures orders through the same waiting helper and wraps the reply
     * body for row access.
     */
    private TradeQuery counterOrders() throws InterruptedException {
        return new TradeQuery(CounterLogin.request(RequestAPI::queryFuturesEntrusts).getMessageBody());
    }

    @Test
    public void closingFillShowsTheFillAndSendsTheOppositeOpeningOrder() throws Exception {
        pendingReverse("E1", 1, System.currentTimeMillis());
        fill("E1", "1");

        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        String shown = ((TextView) popup.getContentView().findViewById(R.id.cjhb_text)).getText().toString();
        assertTrue(shown, shown.contains("卖平1手") && shown.contains("委托号E1"));
        // A complete fill removes the entry, so the same order cannot be reversed a second time.
        assertFalse(session.getFanShouMessageMap().containsKey("E1"));

        TradeQuery orders = counterOrders();
        assertEquals(1, orders.getRowCount());
        orders.setIndex(0);
        assertEquals("SR909", orders.getInfoByParam("contract_code"));
        assertEquals("1", orders.getInfoByParam("entrust_amount"));
        // These checks look for the buy and open wording in the counter's text fields, not for a
        // code value.
        assertTrue(orders.getInfoByParam("entrust_bs"), orders.getInfoByParam("entrust_bs").contains("买"));
        assertTrue(orders.getInfoByParam("futures_direction"), orders.getInfoByParam("futures_direction").contains("开"));
    }

    @Test
    public void partialFillsAddUpBeforeTheOrderIsReversed() throws Exception {
        pendingReverse("E2", 3, System.currentTimeMillis());
        fill("E2", "1");
        // After 1 of 3 lots, nothing has been sent and the filled amount 1 is kept on the entry.
        // The next fill of 2 brings the total to 3, and only then does one order for all 3 lots go
        // out.
        assertEquals(0, counterOrders().getRowCount());
        assertEquals(1, session.getFanShouMessageMap().get("E2").getSussess_amount());

        fill("E2", "2");
        TradeQuery orders = counterOrders();
        assertEquals(1, orders.getRowCount());
        orders.setIndex(0);
        assertEquals("3", orders.getInfoByParam("entrust_amount"));
    }

    @Test
    public void fillAfterTheWindowIsNotReversed() throws Exception {
        // Placed TIMEOUT_MS plus one second ago, so the fill falls outside the window. The entry
        // is still removed, but no order is sent.
        pendingReverse("E3", 1, System.currentTimeMillis() - BackHandOpenHandler.TIMEOUT_MS - 1000);
        fill("E3", "1");

        assertFalse(session.getFanShouMessageMap().containsKey("E3"));
        assertEquals(0, counterOrders().getRowCount());
    }
}
