package com.wellebex.main.baseView;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.wellebex.business.constant.ServerAddr;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.PageConfig;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.router.JTRouter;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.main.R;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.standin.StandInServers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Test help for the home page, the info tab and the mine tab: the app's configuration pointed at
 * the stand-ins, the page tables of the app, and the main screen that shows them.
 */
public final class HomeTestSupport {

    /** Pages the home page opens whose screens are not in the build: plain activities here. */
    private static final String[] ABSENT_PAGES = {"1-6", "1-21-31", "1-28",
            "1-21-31-41", "2-23-1", "2-23-2"};

    private HomeTestSupport() {
    }

    /** Starts the stand-ins and initialises the app's configuration and page tables on them. */
    public static StandInServers start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JTRouter.init(app);
        new MyContentProvider().attachInfo(app, null);
        DBUtils.getInstance(app).init();
        DBUtils.getInstance(app).clearAll();
        StandInServers servers = StandInServers.start(app);
        HsConfiguration.getInstance().init(app);
        ShadowLooper.idleMainLooper();
        ServerAddr.load();
        PageConfig pages = PageConfig.getInstance(app);
        pages.loadConfig(R.raw.main_page_config);
        pages.loadConfig(R.raw.biz_page_config);
        StringBuilder absent = new StringBuilder("<pages>");
        for (String id : ABSENT_PAGES) {
            absent.append("<page id=\"").append(id).append("\" activity=\"android.app.Activity\"/>");
        }
        Method load = PageConfig.class.getDeclaredMethod("loadConfig", java.io.InputStream.class);
        load.setAccessible(true);
        load.invoke(pages, new ByteArrayInputStream(absent.append("</pages>").toString().getBytes(StandardCharsets.UTF_8)));
        return servers;
    }

    /** Sets parameters (key, value, key, value ...) as the parameter packet would. */
    public static void params(String... keyValues) {
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            HsConfiguration.getInstance().getParamConfig().setValue(keyValues[i], keyValues[i + 1]);
        }
    }

    /**
     * The main screen (HsMainActivity) as the app opens it: it registers the home, info and mine
     * views the parameters choose and shows the home page; what it started is dropped.
     */
    public static HsMainActivity main() {
        HsMainActivity main = Robolectric.buildActivity(HsMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop
        }
        return main;
    }

    /** The first WebView of the screen, or null. */
    public static android.webkit.WebView findWebView(android.app.Activity activity) {
        return findWebView(activity.getWindow().getDecorView());
    }

    /** The next screen started, which must be there. */
    public static Intent nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no page was opened", intent);
        return intent;
    }

    /** The first WebView under the view, or null. */
    public static android.webkit.WebView findWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.webkit.WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page at the address, as the stand-in answers it. */
    public static String page(String url) throws java.io.IOException {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The page that the screen's first WebView loaded last, as the stand-in answers it. */
    public static String shownPage(android.app.Activity activity) throws java.io.IOException {
        return page(shadowOf(findWebView(activity)).getLastLoadedUrl());
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(what, condition.getAsBoolean());
    }
}
