/*
 * Robolectric tests for the idle timer in MyCount. setUp resets the database and loads a one-line
 * page table that maps 5-1 to android.app.Activity. It also sets trade_timeinterval to 60, saves a
 * session for account 80001 and resets MyCount. Each test opens a Host page, restarts the timer
 * and advances the main looper's clock. It then looks at the next started activity and at
 * MyCount's locked and expired flags.
 */
package com.wellebex.business.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.PageConfig;
import com.wellebex.common.model.Session;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.router.JTRouter;
import com.wellebex.common.utils.DBUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Idle lock: after trade_timeinterval without activity the trade session expires and, on the main
 * page or a trade page, the lock page "5-1" opens (a page line pointing at a plain Activity here,
 * as the lock page is not in the build yet).
 */
@RunWith(RobolectricTestRunner.class)
public class MyCountTest {

    public static class Host extends AbstractBaseActivity {
        @Override
        protected void onWellebexInitPage() {
        }

        @Override
        protected void onSetContentView(Context context, ViewGroup parent) {
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        new MyContentProvider().attachInfo(app, null);
        DBUtils db = DBUtils.getInstance(app);
        db.init();
        db.clearAll();
        JTRouter.init(app);
        HsConfiguration.getInstance().init(app);
        // loadConfig is private, so reflection calls it with an in-memory XML stream;
        // setAccessible has to come before invoke.
        Method load = PageConfig.class.getDeclaredMethod("loadConfig", java.io.InputStream.class);
        load.setAccessible(true);
        load.invoke(PageConfig.getInstance(app), new ByteArrayInputStream(
                "<pages><page id=\"5-1\" activity=\"android.app.Activity\"/></pages>".getBytes(StandardCharsets.UTF_8)));
        // The tests treat this value as seconds: 59 seconds of idle looper time does nothing, and
        // 61 seconds expires the session.
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("trade_timeinterval", "60");
        HashMap<String, String> info = new HashMap<>();
        info.put("fund_account", "80001");
        Session session = new Session();
        session.setLoginInfo(info);
        HsConfiguration.getInstance().getTradeInfoConfig().saveSession(session, true);
        // Resetting here keeps expired or locked state from an earlier test from carrying over.
        MyCount.getInstance().reset();
    }

    private Host open(String pageId) {
        Intent intent = new Intent(app, Host.class).putExtra("isview", "true").putExtra("activity_id", pageId);
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class, intent);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        Host host = controller.setup().get();
        // Drains the started-activity queue so the later checks see only what the timer starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what opening the page started
        }
        return host;
    }

    @Test
    public void idleTimeOnTheMainPageLocksTheTrade() {
        open("1-4");
        MyCount.restart();

        // 59 seconds is just inside the 60-second interval, so no activity may start yet. Two more
        // seconds, 61 in all, pass the interval.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertNotNull(lock);
        // The lock intent names its page through the activity_id extra.
        assertEquals("5-1", lock.getStringExtra("activity_id"));
        assertTrue(MyCount.isLocked());
        assertTrue(MyCount.getInstance().expired);
    }

    @Test
    public void idleTimeOnAnotherPageExpiresWithoutTheLockPage() {
        open("1-18");
        MyCount.restart();

        // On page 1-18, the same 61 seconds sets expired but starts nothing and leaves the lock
        // off.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(MyCount.getInstance().expired);
        assertFalse(MyCount.isLocked());
    }
}
