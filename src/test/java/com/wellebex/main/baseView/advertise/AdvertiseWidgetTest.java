package com.wellebex.main.baseView.advertise;

import static com.wellebex.main.baseView.HomeTestSupport.params;
import static org.junit.Assert.assertEquals;

import androidx.viewpager.widget.ViewPager;

import com.wellebex.main.R;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.main.baseView.HomeTestSupport;
import com.wellebex.standin.StandInServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The home page's banner (home_model 3) with the parameter's own ads. */
@RunWith(RobolectricTestRunner.class)
public class AdvertiseWidgetTest {

    private StandInServers servers;

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void aBannerOfTwoAdsTurnsToTheSecondAfterTheDelay() throws Exception {
        servers = HomeTestSupport.start();
        String base = servers.http.getBaseUrl();
        // The ads are comma-separated, and each one's fields are split by |. The two entries here
        // give a pager of two pages with the images at the server's base URL.
        params("cloud_channel", "tzyjcloudqh", "is_web_home", "false", "is_need_individual_privacy", "false",
                "advertisement", "0,0|" + base + "ad1.png|2-39|日历,0|" + base + "ad2.png|1-22|消息",
                "home_model", "3");
        HsMainActivity main = HomeTestSupport.main();
        ViewPager pager = main.findViewById(R.id.vPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        // Moving the main looper's clock on by three seconds runs the banner's delayed turn, from
        // item 0 to item 1.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
    }
}
