/*
 * Robolectric tests that drive trade requests against a local counter server started by
 * StandInServers and check how the app reacts when a reply rejects the session. setUp resets the
 * database, router, configuration and application init, adds one account to the counter, connects
 * to it and subscribes this test to EventBus so that posted EventAction names land in events;
 * tearDown closes both networks and stops the servers. The first test queries with a session
 * number that a second login has replaced, then idles the main looper until the UI falls back to
 * page 1-4. The second test lets the counter expire the session and checks the dialog that is
 * shown and what confirming it does.
 */
package com.wellebex.business.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.R;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.base.BaseView;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.home.manager.ViewMapping;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.receiver.CounterLogin;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.PageConfig;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.router.JTRouter;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.standin.StandInServers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Session guard: replies of the counter stand-in that say the account was logged in elsewhere or
 * the session expired. The trade login page (not in the build yet) is a page line pointing at a
 * plain Activity; the test reads the page id it is opened with.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessApplicationTest {

    /**
     * Minimal activity that runs AbstractBaseActivity's lifecycle with both of its hooks left
     * empty, so only the base class's own behaviour is exercised.
     */
    public static class Host extends AbstractBaseActivity {
        @Override
        protected void onWellebexInitPage() {
        }

        @Override
        protected void onSetContentView(Context context, ViewGroup parent) {
        }
    }

    /**
     * Page view that the tests register in ViewMapping so that UiManager can open pages by name;
     * its root is an empty FrameLayout and it loads nothing.
     */
    public static class Tab extends BaseView {
        public Tab(Context context, String pageName, Bundle arguments) {
            super(context, pageName, arguments);
            rootView = new FrameLayout(context);
        }

        @Override
        protected void initData() {
        }

        @Override
        protected void initView() {
        }
    }

    private Application app;
    private StandInServers servers;
    /**
     * With EventBus's default posting thread mode, onEvent runs on whichever thread posts, so a
     * CopyOnWriteArrayList lets network threads add while the test thread reads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Records only the action string of each EventAction posted while this test is registered,
     * that is between setUp and tearDown.
     */
    @Subscribe
    public void onEvent(EventAction action) {
        events.add(action.getAction());
    }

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
        BusinessApplication.init(app);
        // The kicked-out flag is reset before each test so that one test's outcome does not carry
        // into the next.
        MacsNetManager.setKickedOut(false);
        // Both tests log in with this account and password.
        servers.counter.getCounter().addAccount("80001", "111111", 1_000_000);
        CounterLogin.connect(servers.counter.getAddress());
        // Registration comes last, so events only counts what is posted after set-up.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        MacsNetManager.closeServiceNetwork();
        MacsNetManager.closeTradeNetwork();
        servers.stop();
    }

    /**
     * The AppCompat theme must be set on the activity before setup(), which runs it through
     * create, start and resume.
     */
    private Host host() {
        Intent intent = new Intent(app, Host.class).putExtra("isview", "true").putExtra("activity_id", "1-6");
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class, intent);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        return controller.setup().get();
    }

    /**
     * Polls up to 400 times, sleeping 10 ms and then running the tasks queued on the main looper,
     * so it waits about 4 s at most; replies handed to a main-looper Handler only run when the
     * looper is idled.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void kickedOutReplyWithoutSessionLeavesTradeForTheTradeLogin() throws Exception {
        // loadConfig is private, so it is called by reflection on a one-line XML table that maps
        // page 1-21-1 to android.app.Activity, giving the kick-out a login page whose intent can
        // be read.
        Method load = PageConfig.class.getDeclaredMethod("loadConfig", java.io.InputStream.class);
        load.setAccessible(true);
        load.invoke(PageConfig.getInstance(app), new ByteArrayInputStream(
                "<pages><page id=\"1-21-1\" activity=\"android.app.Activity\"/></pages>".getBytes(StandardCharsets.UTF_8)));
        Host host = host();
        // Pages 1-4 and trade are both registered; opening trade makes it the current view, so a
        // switch back to 1-4 shows the kick-out was handled.
        ViewMapping.getInstance().register("1-4", "首页", Tab.class);
        ViewMapping.getInstance().register("trade", "交易", Tab.class);
        UiManager.getInstance().setContainer(new FrameLayout(host));
        UiManager.getInstance().openPage("trade", null);
        // Empties Robolectric's queue of started intents, so the next intent read is the one the
        // kick-out starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what set-up started
        }

        // the account logs in here, then again elsewhere: the first session is kicked out
        String first = CounterLogin.login("80001", "111111").getLoginInfo().get("SessionNo");
        // The second login replaces the first session on the counter, so the first session number
        // is now rejected.
        CounterLogin.login("80001", "111111");
        // With the session list cleared, the app holds no trade session; only the stale number is
        // set on MacsNetManager for the query to carry.
        HsConfiguration.getInstance().getTradeInfoConfig().clearSessionList();
        MacsNetManager.setSessionNo(first);
        RequestAPI.queryFuturesEntrusts(new Handler(Looper.getMainLooper()));
        // The reply is handled on the main looper, so the wait both idles it and checks for the
        // switch to page 1-4.
        await(() -> "1-4".equals(UiManager.getInstance().getCurrentView().getPageName()));

        assertTrue(events.contains("trade_login_invalid"));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertNotNull(login);
        assertEquals("1-21-1", login.getStringExtra("activity_id"));
        assertTrue(host.isFinishing());
        assertNull(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession());
    }

    @Test
    public void expiredSessionReplyShowsTheDisconnectDialogWhichLogsOut() throws Exception {
        CounterLogin.login("80001", "111111");
        host();
        // The sleep below gives this timeout time to pass, so the next query is sent on an expired
        // session.
        servers.counter.getCounter().setSessionTimeout(1);
        Thread.sleep(20);

        INetworkEvent reply = CounterLogin.request(RequestAPI::queryFuturesEntrusts);
        assertEquals(MacsNetManager.ERROR_CODE_SESSION_EXPIRED, reply.getErrorNo());
        // Idling runs the work the reply posted to the main looper, so the dialog exists before it
        // is checked.
        ShadowLooper.idleMainLooper();

        // the listener BusinessApplication registered tells the user on the page on top
        assertTrue(FutureTradeDialog.getInstance().isShowing());
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.trade_dialog_content);
        assertEquals("连接断开\n" + reply.getErrorInfo(), content.getText().toString());
        // The cancel button is hidden, which leaves confirm as the only way to close the dialog.
        assertEquals(View.GONE, FutureTradeDialog.getInstance().getCancelButton().getVisibility());
        // confirming logs out: sessions cleared, pages closed
        FutureTradeDialog.getInstance().getConfirmButton().performClick();
        assertNull(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession());
        // No activity is tracked any more, so the host page was closed as well.
        assertNull(HsActivityManager.getInstance().getCurrentActivity());
    }
}
