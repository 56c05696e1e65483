/*
 * Robolectric test for MyUnCatchExceptionHandler in MODE_RESTART. After init installs the default
 * handler, a forced uncaught exception must leave the crash marker, kill the process and make the
 * next Host page finish itself. Calling init again must clear the marker. setUp keeps the previous
 * default handler and clears recorded kills, and tearDown restores that handler so later tests do
 * not run with this one.
 */
package com.wellebex.business.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.ViewGroup;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.router.JTRouter;
import com.wellebex.common.utils.DBUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/** Crash handler: an uncaught exception leaves the lock file, and a page started after it exits the app. */
@RunWith(RobolectricTestRunner.class)
public class MyUnCatchExceptionHandlerTest {

    public static class Host extends AbstractBaseActivity {
        @Override
        protected void onWellebexInitPage() {
        }

        @Override
        protected void onSetContentView(Context context, ViewGroup parent) {
        }
    }

    private Application app;
    private Thread.UncaughtExceptionHandler previous;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new MyContentProvider().attachInfo(app, null);
        DBUtils.getInstance(app).init();
        JTRouter.init(app);
        HsConfiguration.getInstance().init(app);
        previous = Thread.getDefaultUncaughtExceptionHandler();
        // Without clearing, a kill recorded by an earlier test would let wasKilled pass.
        ShadowProcess.clearKilledProcesses();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    @Test
    public void crashLeavesTheLockFileThatTheNextPageSees() {
        MyUnCatchExceptionHandler.init(MyUnCatchExceptionHandler.MODE_RESTART, app);
        assertFalse(MyUnCatchExceptionHandler.hasCrashed(app));

        // Calls the installed handler directly on the test thread instead of throwing, so the test
        // keeps running after the crash is handled.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(MyUnCatchExceptionHandler.hasCrashed(app));
        // ShadowProcess only records the kill, so the test continues past it.
        assertTrue("restart ends the process", ShadowProcess.wasKilled(Process.myPid()));

        Intent intent = new Intent(app, Host.class).putExtra("isview", "true").putExtra("activity_id", "1-4");
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class, intent);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        Host page = controller.setup().get();
        // isFinishing right after setup shows the page reacted to the marker while it was
        // starting.
        assertTrue("the page after a crash exits", page.isFinishing());

        // the next start of the app clears the marker
        MyUnCatchExceptionHandler.init(MyUnCatchExceptionHandler.MODE_RESTART, app);
        assertFalse(MyUnCatchExceptionHandler.hasCrashed(app));
    }
}
