/*
 * Drives the app from the launcher into HsMainActivity and checks the main shell through its
 * views. The helpers tap a bottom tab by its tag, press back, and read the page name of
 * UiManager's current view, and each one calls AppLauncher.step() so the posted work runs before
 * the next assertion. setUp prepares the servers through AppLauncher.prepare, gives the counter an
 * account and a trade_servers_list parameter, and grants the phone and location permissions;
 * tearDown stops the servers. The first test walks the tabs, the market drawer, the trade login
 * and the back key. The second turns on an operation-centre parameter and waits for two popups
 * after the window gains focus.
 */
package com.wellebex.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Process;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.business.center.dialog.data.CenterControlPopupAboutPacket;
import com.wellebex.business.center.dialog.view.PopupActivity;
import com.wellebex.business.center.dialog.view.PopupAffiche;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.main.R;
import com.wellebex.main.manager.BottomManager;
import com.wellebex.standin.StandInServers;
import com.wellebex.trade.login.TradeLoginActivity;
import com.wellebex.winner.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Main shell: the bottom tabs switch the views (the trade tab through the trade login), the market
 * drawer opens from the market page and picks a market, back returns home and twice there exits.
 */
@RunWith(RobolectricTestRunner.class)
public class HsMainActivityTest {
    private Application app;
    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // AppLauncher.prepare returns the servers the app talks to, and they are seeded here
        // before any test starts the launcher.
        servers = AppLauncher.prepare(app);
        // The first test's trade login later enters this account number and password.
        servers.counter.getCounter().addAccount("80001", "111111", 1_000_000);
        servers.counter.getCounter().setParameter(1, "trade_servers_list", "111:1:1:恒生UF:2");
        // The permissions are granted up front on the shadow application, so permission checks
        // during the run find them granted.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * Returns the page name of UiManager's current view; the tests compare it with a tab's tag,
     * for example tag "1-18" must show page "1-18".
     */
    private static String shown() {
        return UiManager.getInstance().getCurrentView().getPageName();
    }

    /**
     * Looks the tab up by its tag inside the bottom bar and fails with the key in the message if
     * it is absent. It then clicks the tab and steps once, so the switch is applied before the
     * caller asserts.
     */
    private static void tapTab(HsMainActivity main, String key) throws InterruptedException {
        ViewGroup bar = main.findViewById(R.id.main_bottom_layout);
        View tab = bar.findViewWithTag(key);
        assertNotNull("no tab " + key, tab);
        tab.performClick();
        AppLauncher.step();
    }

    /**
     * A tab counts as shown only when three things agree: the current page name, the tag of
     * BottomManager's current tab, and that tab's selected state.
     */
    private static void assertTabShows(String key) {
        assertEquals(key, shown());
        assertEquals(key, BottomManager.getInstance().currentTab.getTag());
        assertTrue(BottomManager.getInstance().currentTab.isSelected());
    }

    /**
     * Sends a single ACTION_DOWN back key and then steps, so each call is exactly one press; the
     * exit sequence at the end of the first test counts on that.
     */
    private static void back(HsMainActivity main) throws InterruptedException {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppLauncher.step();
    }

    @Test
    public void tabsSwitchViewsTheDrawerPicksAMarketAndBackTwiceOnHomeExits() throws Exception {
        AppLauncher.startLauncher(app);
        // Accepts the launcher's latest dialog by passing true, then waits up to 60 000 ms for
        // HsMainActivity.
        AppLauncher.tapDialog(AppLauncher.latestDialog(), true);
        HsMainActivity main = AppLauncher.runUntil(app, HsMainActivity.class, 60_000);
        List<String> tabs = AppLauncher.texts(main.findViewById(R.id.main_bottom_layout));
        // There are five tab labels in this order, and the home tab "1-4" is the selected one at
        // start.
        assertEquals(List.of("首页", "行情", "交易", "资讯", "我的"), tabs);
        assertTabShows("1-4");

        tapTab(main, "1-18");
        assertTabShows("1-18");
        tapTab(main, "2-30-1");
        assertTabShows("2-30-1");

        // the market page's drawer button opens the drawer listing the markets; a market closes it
        tapTab(main, "1-21-31");
        assertTabShows("1-21-31");
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // The drawer button sits in the market page's own root view rather than in the activity
        // layout, so it is looked up from the current view.
        UiManager.getInstance().getCurrentView().getRootView().findViewById(com.wellebex.quote.R.id.drawer_market).performClick();
        AppLauncher.step();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        RecyclerView markets = main.findViewById(R.id.market_view);
        assertTrue(markets.getAdapter().getItemCount() > 0);
        // An explicit measure and layout at 600 x 1600 makes the RecyclerView bind its children,
        // so getChildAt(0) has a first market to click.
        markets.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        markets.layout(0, 0, 600, 1600);
        markets.getChildAt(0).performClick();
        AppLauncher.step();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // Choosing a market closes the drawer and leaves the market tab selected.
        assertTabShows("1-21-31");

        // without a trade account the trade tab goes through the trade login, then shows trade
        tapTab(main, "trade");
        // No trade account is logged in, so tapping trade starts TradeLoginActivity; the test
        // types in the account that setUp added.
        TradeLoginActivity login = AppLauncher.runUntil(app, TradeLoginActivity.class, 10_000);
        ((EditText) login.findViewById(com.wellebex.trade.R.id.account_edit)).setText("80001");
        ((EditText) login.findViewById(com.wellebex.trade.R.id.password_edit)).setText("111111");
        CheckBox risk = login.findViewById(com.wellebex.trade.R.id.confirm_risk);
        risk.performClick();
        AppLauncher.step();
        // Ticking the risk box may bring up FutureTradeDialog. It is confirmed only when it is
        // showing, so the test passes either way.
        if (FutureTradeDialog.getInstance().isShowing()) {
            FutureTradeDialog.getInstance().getConfirmButton().performClick();
        }
        login.findViewById(com.wellebex.trade.R.id.trade_login).performClick();
        // Steps up to 500 times and stops early once the login activity is finishing; if it never
        // finishes, the assertion after the loop fails.
        for (int i = 0; i < 500 && !login.isFinishing(); i++) {
            AppLauncher.step();
        }
        assertTrue(login.isFinishing());
        assertTabShows("trade");

        // back leaves a tab for home; on home it asks once, then exits
        back(main);
        assertTabShows("1-4");
        back(main);
        // The first back press on home only shows the exit toast and keeps the process alive; the
        // second press kills it, as ShadowProcess records.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        back(main);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * This overload returns true if any dialog Robolectric recorded as shown is of the given type
     * and is still showing; dismissed dialogs don't count.
     */
    private static boolean shown(Class<? extends Dialog> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void afterTheParameterUpdateTheFocusedMainScreenShowsTheActivityPopupAndTheNotice() throws Exception {
        // The parameter is set before the launch so the operation-centre popups are enabled for
        // this run.
        servers.counter.getCounter().setParameter(1, "tzyj_operation_managercenter", "true");
        AppLauncher.startLauncher(app);
        AppLauncher.tapDialog(AppLauncher.latestDialog(), true);
        HsMainActivity main = AppLauncher.runUntil(app, HsMainActivity.class, 60_000);
        // the notice asked for after func 300 has come; the window manager then focuses the screen
        AppLauncher.await("the notice of the operation centre", () -> CenterControlPopupAboutPacket.needShow);
        main.onWindowFocusChanged(true);
        // the activity popup asked for on focus comes before the popups show (600 ms later)
        for (int i = 0; i < 600 && new CenterControlPopupAboutPacket("11").getActivityListBean() == null; i++) {
            Thread.sleep(100);
        }
        // Both popup types must be showing at the same time for the await to pass.
        AppLauncher.await("the activity popup and the notice", () -> shown(PopupActivity.class) && shown(PopupAffiche.class));
    }
}
