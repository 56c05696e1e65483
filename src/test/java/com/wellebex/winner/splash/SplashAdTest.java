package com.wellebex.winner.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.wellebex.common.network.MacsNetManager;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.main.ad.AdvertiseConfig;
import com.wellebex.main.ad.AdvertiseConfigModel;
import com.wellebex.main.ad.AdvertiseConfigService;
import com.wellebex.standin.StandInServers;
import com.wellebex.standin.http.OfflinePackFamily;
import com.wellebex.winner.AppLauncher;
import com.wellebex.winner.R;
import com.wellebex.winner.guide.GuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Launch-screen ad: the start fetches the offline packages and AdvertiseConfigService keeps the
 * next ad from the launch-page package; the next start shows it with a skip button counting down.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    private Application app;
    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppLauncher.prepare(app);
        servers.family(OfflinePackFamily.class).setOpenPage(3, true,
                OfflinePackFamily.ad("7", "开户有礼", "native://1-18", 0xE53935));
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void theServiceKeepsTheNextAdAndTheNextStartShowsItWithSkipAndCountdown() throws Exception {
        AppLauncher.startLauncher(app);
        AppLauncher.tapDialog(AppLauncher.latestDialog(), true);
        AppLauncher.runUntil(app, GuideActivity.class, 60_000);
        // Nothing is saved yet on the first run.
        assertNull(AdvertiseConfig.load(app));

        // the launch-page package arrives, and the service started by the launch screen reads it
        File openPage = new File(app.getFilesDir(), "gmu_offline/" + OfflinePackFamily.OPEN_PAGE_DOMAIN + "/control/openPage");
        for (int i = 0; i < 500 && !openPage.isFile(); i++) {
            AppLauncher.step();
        }
        assertTrue(openPage.isFile());
        // Robolectric records started services without running them, so the test takes the intent
        // and drives the service itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AdvertiseConfigService.class.getName(), started.getComponent().getClassName());
        // create, then startCommand with flags 0 and start id 1, as the system would run it.
        Robolectric.buildService(AdvertiseConfigService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 500 && AdvertiseConfig.load(app) == null; i++) {
            AppLauncher.step();
        }
        AdvertiseConfigModel ad = AdvertiseConfig.load(app);
        assertNotNull(ad);
        assertEquals("7", ad.getUniCode());
        assertEquals(3, ad.getCountDown());
        assertTrue(ad.isShowSkip());
        assertEquals("native://1-18", ad.getJumpAddress());
        // By now the image url points at a file on disk.
        assertTrue(new File(ad.getImageUrl()).isFile());

        // the next start (a new process on a device: the old one's trading connection is gone)
        // shows the ad, its detail link, and once connected the skip countdown
        MacsNetManager.closeTradeNetwork();
        SplashActivity next = (SplashActivity) AppLauncher.startLauncher(app);
        View skip = next.findViewById(R.id.mSplashSkipBtn);
        View detail = next.findViewById(R.id.splash_detail);
        // The detail view is awaited first, for up to 500 steps.
        for (int i = 0; i < 500 && detail.getVisibility() != View.VISIBLE; i++) {
            AppLauncher.step();
        }
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.mSplashTop).getVisibility());
        // The skip button gets a longer cap of 1500 steps, because it appears only once the launch
        // has connected.
        for (int i = 0; i < 1500 && skip.getVisibility() != View.VISIBLE; i++) {
            AppLauncher.step();
        }
        assertEquals(View.VISIBLE, skip.getVisibility());
        // One more step so that the countdown text is filled.
        AppLauncher.step();
        String count = ((TextView) next.findViewById(R.id.mSplashSkipTime)).getText().toString();
        // Any of 1 to 3 is accepted, since the countdown starts at 3 and some ticks may already
        // have passed.
        assertTrue(count, count.matches("[123]"));
        skip.performClick();
        HsMainActivity main = AppLauncher.runUntil(app, HsMainActivity.class, 10_000);
        assertNotNull(main);
        assertTrue(next.isFinishing());
    }
}
