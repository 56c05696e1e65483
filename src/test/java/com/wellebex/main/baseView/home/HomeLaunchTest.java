package com.wellebex.main.baseView.home;

import static com.wellebex.winner.AppLauncher.await;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.wellebex.main.R;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.standin.StandInServers;
import com.wellebex.winner.AppLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home page of the launch: the widgets that the site's parameters (func 300) name, filled from the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HomeLaunchTest {

    private StandInServers servers;

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void theSitesHomeModelBuildsTheWidgetsWithTheLiveNewsAndTheHotProducts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        servers = AppLauncher.prepare(app);
        AppLauncher.startLauncher(app);
        AppLauncher.tapDialog(AppLauncher.latestDialog(), true);
        HsMainActivity main = AppLauncher.runUntil(app, HsMainActivity.class, 60_000);

        assertNotNull(main.findViewById(R.id.control_home_icon_grid));
        assertNotNull(main.findViewById(R.id.home_future_calendar_text1));
        // the live feed at the cloud config's news_live_url
        ViewFlipper live = main.findViewById(R.id.vf_home_news_live);
        await("news live rows", () -> live.getChildCount() == 3);
        // the hot products, and their pictures' files (303), each saved when its reply comes
        ListView products = main.findViewById(R.id.fundProduct_lv);
        await("three products", () -> products.getAdapter().getCount() == 3);
        for (int i = 1; i <= 3; i++) {
            String file = "macs_fp_financial_product" + i + ".png";
            await(file, () -> app.getFileStreamPath(file).exists());
        }
    }
}
