package com.wellebex.main.activity;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.wellebex.business.constant.ServerAddr;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.PageConfig;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.router.JTRouter;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.main.R;
import com.wellebex.standin.StandInServers;
import com.wellebex.winner.AppLauncher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Test help for the user and service screens: the app pointed at the stand-ins, a signed-in user;
 * or the app launched as the launch example does and the user logged in through its pages.
 */
public final class ScreenTestSupport {

    public static final String USER = "U10001";
    public static final String MOBILE = "13800010001";
    public static final String PASSWORD = "11111111";

    private ScreenTestSupport() {
    }

    /** Starts the stand-ins, points the app at them and signs in the user centre's user U10001. */
    public static StandInServers start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JTRouter.init(app);
        Robolectric.setupContentProvider(MyContentProvider.class);
        DBUtils.getInstance(app).init();
        DBUtils.getInstance(app).clearAll();
        StandInServers servers = StandInServers.start(app);
        HsConfiguration.getInstance().init(app);
        ShadowLooper.idleMainLooper();
        ServerAddr.load();
        // the main module's page table, as MainApplication loads it at start
        PageConfig.getInstance(app).loadConfig(R.raw.main_page_config);
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("client_id2", USER);
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_telephone", MOBILE);
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_registed", "true");
        return servers;
    }

    /** The launch example up to the main screen (once a test class: the app keeps static state). */
    public static HsMainActivity launch(Application app) throws Exception {
        AppLauncher.startLauncher(app);
        AppLauncher.tapDialog(AppLauncher.latestDialog(), true);
        return AppLauncher.runUntil(app, HsMainActivity.class, 60_000);
    }

    /** Taps the main screen's bottom tab of the page (2-30-1 mine, 1-4 home ...). */
    public static void tapTab(HsMainActivity main, String pageId) throws InterruptedException {
        main.findViewById(R.id.main_bottom_layout).findViewWithTag(pageId).performClick();
        AppLauncher.step();
    }

    /** Types the mobile number and password into the login page (1-50-4) and taps 登录. */
    public static void logIn(UserLoginActivity login, String mobile, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.edit_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        AppLauncher.step();
    }

    /** Launches the app and logs U10001 in from the mine tab's header; the mine tab shows. */
    public static HsMainActivity launchAndLogIn(Application app) throws Exception {
        HsMainActivity main = launch(app);
        tapTab(main, "2-30-1");
        main.findViewById(R.id.top_layout).performClick();
        UserLoginActivity login = AppLauncher.runUntil(app, UserLoginActivity.class, 10_000);
        logIn(login, MOBILE, PASSWORD);
        await("logged in", login::isFinishing);
        return main;
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")", condition.getAsBoolean());
    }

    /** Waits for a toast with exactly this text. */
    public static void awaitToast(String text) throws InterruptedException {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
