package com.wellebex.trade.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.wellebex.armo.sdk.common.busi.trade.futures.FutsEntrustConfirmPacket;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsLoginPacket;
import com.wellebex.armo.sdk.common.config.DtkConfig;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Session;
import com.wellebex.common.model.Stock;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.trade.R;
import com.wellebex.common.model.TradeType;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.network.HsHandler;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.router.JTRouter;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.common.utils.ShPrefUtils;
import com.wellebex.standin.StandInServers;
import com.wellebex.standin.counter.Counter;
import com.wellebex.standin.counter.CounterServer;
import com.wellebex.trade.application.TradeApplication;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Test help for the trade home: the stand-ins running with the app pointed at them, the trade
 * module started, an account with a few contracts on the counter, logged in as the trade login
 * does (28017 through RequestAPI, the session built by HsHandler), and the main screen's view
 * container hosting the "trade" view.
 */
public final class TradeHomeHost {

    public static final String ACCOUNT = "80001";
    public static final String PASSWORD = "111111";

    /** The main screen as far as the trade home needs it: a page with the views' container. */
    public static class MainPage extends AbstractBaseActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void onSetContentView(Context context, ViewGroup content) {
            FrameLayout container = new FrameLayout(context);
            getMainLayout().addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1600));
            UiManager.getInstance().setContainer(container);
        }

        @Override
        protected void onWellebexInitPage() {
        }
    }

    /** One set for the test class: the quote connection keeps the address it first reads. */
    private static StandInServers shared;

    public final Application app;
    public final StandInServers servers;
    public final Counter counter;
    private final CounterServer counterServer;
    public ActivityController<MainPage> page;

    public TradeHomeHost(Application app) throws Exception {
        this.app = app;
        new MyContentProvider().attachInfo(app, null);
        DBUtils db = DBUtils.getInstance(app);
        db.init();
        db.clearAll();
        ShPrefUtils.getInstance(app).clear();
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        JTRouter.init(app);
        if (shared == null) {
            shared = StandInServers.start();
        }
        servers = shared.pointAppAt(app);
        HsConfiguration configuration = HsConfiguration.getInstance();
        configuration.init(app);
        idle();
        TradeApplication.init(app);
        configuration.getTradeInfoConfig().loadTradeTypes();
        counterServer = CounterServer.start(new Counter(), 0);
        counter = counterServer.getCounter();
        counter.addAccount(ACCOUNT, PASSWORD, 1_000_000);
        // the contracts of the quote stand-in and the code table, traded at their last close
        counter.addContract("SR909", "白糖909", "F1", "1", 10, 0.07, 5, 0, "20290912", 5812);
        counter.addContract("cu2908", "沪铜2908", "F3", "1", 5, 0.10, 5, 0, "20290815", 78950);
        configuration.getCodeFileConfig().refresh();
        await(() -> configuration.getCodeMessageMap().containsKey("SR909"));
        connectQuotes(app);
        MacsNetManager.closeServiceNetwork();
        DtkConfig.getInstance().getServerList().clear();
        MacsNetManager.setSessionNo(null);
        MacsNetManager.setKickedOut(false);
        assertTrue(MacsNetManager.connectTradeServers(counterServer.getAddress(), 0));
    }

    /** The app's quote connection (H5DataCenter) to the quote stand-in, logged in. */
    public static void connectQuotes(Application app) throws InterruptedException {
        final boolean[] in = {false};
        H5DataCenter.setStateListener(new H5DataCenter.QuoteNetStateListener() {
            @Override
            public void onNetworkError() {
            }

            @Override
            public void onConnecting(int state) {
            }

            @Override
            public void onLoginSuccess() {
                in[0] = true;
            }
        });
        H5DataCenter.getInstance().connect(app, 0);
        await(() -> in[0]);
        H5DataCenter.setStateListener(null);
    }

    /** Logs the account in as the trade login does and returns the session made current. */
    public Session login() throws InterruptedException {
        HsConfiguration configuration = HsConfiguration.getInstance();
        final Session session = loginSession(ACCOUNT, PASSWORD, "2");
        FutsLoginPacket packet = session.getFutsLoginPacket();
        final AtomicReference<INetworkEvent> reply = new AtomicReference<>();
        RequestAPI.sendRequest(packet, new HsHandler() {
            @Override
            public void handleMessage(Message msg) {
                INetworkEvent e = (INetworkEvent) msg.obj;
                if (e.getReturnCode() == 0) {
                    configuration.getTradeInfoConfig().saveSession(session, true);
                    configuration.getTradeInfoConfig().setLoggedIn(true);
                }
                super.handleMessage(msg);
                reply.set(e);
            }

            @Override
            public void handleResponse(Message message) {
            }

            @Override
            public void onFinish() {
            }
        });
        await(() -> reply.get() != null);
        assertEquals(0, reply.get().getReturnCode());
        return configuration.getTradeInfoConfig().getCurrentSession();
    }

    /**
     * The login screen's packet for the first trade type, and the session it saves on a good reply:
     * the screen's values (password, server, counter type), filled from the reply by HsHandler.
     */
    public static Session loginSession(String account, String password, String counterType) {
        TradeType type = HsConfiguration.getInstance().getTradeInfoConfig().getTradeTypes().get(0);
        FutsLoginPacket packet = new FutsLoginPacket();
        packet.setEntrustWay("1");
        packet.setTradeTypeCode(type.getTypeCode());
        packet.setBranchNo("1001");
        packet.setInputContent(type.getLoginInputs().get(0).inputContent);
        packet.setAccountContent(account);
        packet.setPassword(password);
        packet.setOpStation("test-device");
        packet.setInfoByParam("trade_server", "1");
        Session session = new Session();
        session.putInfo("password", password);
        session.putInfo("trade_server", "1");
        session.setSessionType(type.getSessionType());
        session.setCounterType(counterType);
        session.setFutsLoginPacket(packet);
        return session;
    }

    /** Opens the main screen and switches it to the trade home, as the bottom bar does. */
    public FutureTradeView openTradeHome(Bundle arguments) {
        page = Robolectric.buildActivity(MainPage.class).setup();
        UiManager.getInstance().openPage("trade", arguments);
        idle();
        return (FutureTradeView) UiManager.getInstance().getCurrentView();
    }

    /** An order sent straight to the counter (not through the app's screens). */
    public INetworkEvent order(String code, String exchange, String bs, String direction, int amount, String price)
            throws InterruptedException {
        Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
        FutsEntrustConfirmPacket packet = new FutsEntrustConfirmPacket();
        packet.setContractCode(code);
        packet.setExchangeType(exchange);
        packet.setEntrustBs(bs);
        packet.setFuturesDirection(direction);
        packet.setHedgeType("0");
        packet.setEntrustAmount(String.valueOf(amount));
        packet.setFutuEntrustPrice(price);
        packet.setFuturesAccount(session.getFuturesAccount(exchange, "0"));
        final AtomicReference<INetworkEvent> reply = new AtomicReference<>();
        RequestAPI.sendRequest(packet, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply.set((INetworkEvent) msg.obj);
            }
        });
        await(() -> reply.get() != null);
        return reply.get();
    }

    public void stop() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        MacsNetManager.closeTradeNetwork();
        MacsNetManager.closeServiceNetwork();
        HsConfiguration.getInstance().getTradeInfoConfig().clearSessionList();
        if (H5DataCenter.getInstance().getSession() != null) {
            H5DataCenter.getInstance().getSession().destroy();
        }
        counterServer.stop();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds (a few seconds at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Taps the contract input of an order panel and picks a watchlist contract on the keyboard that opens. */
    public void pickContract(View panel, String name) throws InterruptedException {
        EditText contract = panel.findViewById(R.id.et_stock_name);
        long now = SystemClock.uptimeMillis();
        contract.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle();
        View keyboard = shadowOf(app).getLatestPopupWindow().getContentView();
        GridView grid = find(keyboard, GridView.class);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView cell = grid.getAdapter().getView(i, null, grid).findViewById(R.id.stock_name);
            if (name.contentEquals(cell.getText())) {
                cell.performClick();
            }
        }
        idle();
        assertEquals(name, contract.getText().toString());
    }

    /** Puts a contract of the quote stand-in in the watchlist. */
    public static void watch(String code, String type, String name) {
        Stock stock = new Stock();
        stock.setCodeAndType(code, type);
        stock.setStockName(name);
        MyStockTool.addMyStock(stock.getmCodeInfoNew());
    }

    /** Clicks a tab of the trade home (持仓, 挂单, 委托, 成交) and returns its list. */
    public static ListView tab(View home, String title) {
        text(home, title).performClick();
        idle();
        return find(home.findViewById(R.id.bottom_container), ListView.class);
    }

    /** The text of the trade dialog shown last. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog == null ? null : dialog.findViewById(R.id.trade_dialog_content);
        return content == null ? "" : content.getText().toString();
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view under root showing exactly this text. */
    public static TextView text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = text(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
