package com.wellebex.winner.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.standin.StandInServers;
import com.wellebex.standin.http.CloudFamily;
import com.wellebex.standin.http.QuoteTokenFamily;
import com.wellebex.winner.AppLauncher;
import com.wellebex.winner.R;
import com.wellebex.winner.guide.GuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Launch: the launcher screen shows its progress and the agreement; agreeing connects to the
 * stand-ins and opens the guide on the first run, then the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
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
    public void agreeingConnectsToTheStandInsThenOpensTheGuideAndTheMainScreen() throws Exception {
        SplashActivity splash = (SplashActivity) AppLauncher.startLauncher(app);
        assertEquals("初始化中...", ((TextView) splash.findViewById(R.id.mSplashRate)).getText().toString());
        Dialog agreement = AppLauncher.latestDialog();
        assertTrue(AppLauncher.dialogText(agreement).contains("《用户协议》和《隐私政策》"));
        // The same singleton is read again after agreeing, to see what the launch changed.
        HsConfiguration configuration = HsConfiguration.getInstance();
        // There is no address before agreeing, so nothing has connected yet.
        assertNull(MacsNetManager.getCurrentAddress());

        AppLauncher.tapDialog(agreement, true);
        GuideActivity guide = AppLauncher.runUntil(app, GuideActivity.class, 60_000);

        assertEquals("true", configuration.getRuntimeConfig().getConfig("is_confirm_individual_privacy"));
        assertEquals(servers.counter.getAddress(), MacsNetManager.getCurrentAddress());
        assertTrue(configuration.getParamConfig().isParamUpdated());
        assertTrue(configuration.isReadyForH5());
        assertNotNull(H5DataCenter.getInstance().getSession());
        String quoteToken = PreferenceManager.getDefaultSharedPreferences(app).getString("quote_access_token", null);
        // Each token is checked against the family that handed it out, so a token read from the
        // wrong key or made up locally fails here.
        assertTrue(servers.family(QuoteTokenFamily.class).isIssued(quoteToken));
        String cloudToken = configuration.getRuntimeConfig().getConfig("cloud_server_access_tokrn");
        assertTrue(servers.family(CloudFamily.class).isIssued(cloudToken));
        // The launcher finishes itself once the guide is open.
        assertTrue(splash.isFinishing());

        AppLauncher.swipeThroughGuide(guide);
        HsMainActivity main = AppLauncher.runUntil(app, HsMainActivity.class, 30_000);
        // The guide finishes once the main screen opens.
        assertTrue(guide.isFinishing());
        assertNotNull(main);
        assertEquals("false", configuration.getRuntimeConfig().getConfig("first_time"));
    }
}
