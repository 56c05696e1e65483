/*
 * Refuses the agreement twice. The process survives the first refusal, and a different dialog with
 * the no-service text replaces the first one. The second refusal kills the process, as
 * ShadowProcess records. Afterwards the privacy flag is stored as "false" and MacsNetManager has
 * no address, so no connection was made.
 */
package com.wellebex.winner.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.os.Process;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.standin.StandInServers;
import com.wellebex.winner.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * Launch: refusing the agreement asks once more; refusing again ends the app without connecting.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashRefusalTest {
    private Application app;
    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppLauncher.prepare(app);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void refusingTwiceEndsTheAppWithoutConnecting() throws Exception {
        AppLauncher.startLauncher(app);
        Dialog agreement = AppLauncher.latestDialog();
        AppLauncher.tapDialog(agreement, false);
        // ShadowProcess records a kill instead of ending the test JVM, so it can be checked both
        // before and after.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        Dialog again = AppLauncher.latestDialog();
        // A new dialog is shown, not the first one shown again.
        assertNotSame(agreement, again);
        assertTrue(AppLauncher.dialogText(again).contains("我们将无法为您提供服务"));
        AppLauncher.tapDialog(again, false);

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals("false", HsConfiguration.getInstance().getRuntimeConfig().getConfig("is_confirm_individual_privacy"));
        // No current address proves the refusal stopped the launch before any connection.
        assertNull(MacsNetManager.getCurrentAddress());
    }
}
