/*
 * Runs the site screen against one reachable counter server and one address where nothing listens.
 * setUp lists both in the site parameter, makes the reachable one current and connects to it. The
 * test runs the speed test and expects a time for the live site and a dash value for the closed
 * one. It then picks the closed site and checks that it moves to the front of the stored order.
 */
package com.wellebex.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.config.DtkConfig;
import com.wellebex.common.application.CommonApplication;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.common.utils.SiteOffer;
import com.wellebex.setting.R;
import com.wellebex.standin.counter.CounterServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class SiteSelectActivityTest {

    private CounterServer counter;
    private String closedSite;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MyContentProvider.class, app.getPackageName() + ".mycontentprovider");
        DBUtils.getInstance(app).init();
        DBUtils.getInstance(app).clearAll();
        CommonApplication.init(app);
        ShadowLooper.idleMainLooper();
        // Port 0 lets the system choose a free port.
        counter = CounterServer.start(0);
        // Binding and then closing a socket yields a local port that nothing listens on
        // afterwards, used as the unreachable site.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedSite = "127.0.0.1:" + socket.getLocalPort();
        }
        ParamConfig params = HsConfiguration.getInstance().getParamConfig();
        // Entries are name@host:port separated by commas; the first is the reachable main site.
        params.setValue(ParamConfig.siteCt, "主站@" + counter.getAddress() + ",备站@" + closedSite);
        params.setValue(ParamConfig.siteUn, "");
        params.setValue(ParamConfig.siteCm, "");
        SiteOffer.getInstance().reset();
        // site_current holds the addresses in order, current first; the test later checks that
        // this order flips.
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("site_current", counter.getAddress() + "," + closedSite);
        assertTrue(MacsNetManager.connectTradeServers(counter.getAddress(), 0));
    }

    @After
    public void tearDown() {
        // Closes the trade connection and clears the server list so the next test does not see
        // this one's servers, then stops the counter.
        MacsNetManager.closeTradeNetwork();
        DtkConfig.getInstance().getServerList().clear();
        counter.stop();
    }

    private static String ping(LinearLayout row) {
        return ((TextView) row.findViewById(R.id.site_ping)).getText().toString();
    }

    @Test
    public void theSpeedTestTimesEachSiteAndTheChosenOneMovesToTheFront() throws Exception {
        SiteSelectActivity activity = Robolectric.buildActivity(SiteSelectActivity.class).setup().get();
        LinearLayout sites = activity.findViewById(R.id.sites_list);
        assertEquals(2, sites.getChildCount());
        LinearLayout first = (LinearLayout) sites.getChildAt(0);
        LinearLayout second = (LinearLayout) sites.getChildAt(1);
        assertEquals("主站", ((TextView) first.findViewById(R.id.site_name)).getText().toString());
        assertTrue(((RadioButton) first.findViewById(R.id.site_radiobtn)).isChecked());

        // The header button tagged site_speed starts the speed test, which fills each row's ping
        // label asynchronously. The loop idles the main looper for up to 10 seconds until both
        // labels are set.
        activity.getHeaderView().findViewWithTag("site_speed").performClick();
        long end = System.currentTimeMillis() + 10000;
        while ((ping(first).isEmpty() || ping(second).isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ping(first), ping(first).matches("\\d+ms"));
        // The closed port gets no timing and shows --ms.
        assertEquals("--ms", ping(second));

        second.performClick();
        assertTrue(((RadioButton) second.findViewById(R.id.site_radiobtn)).isChecked());
        // Choosing the second site moves it to the front: closedSite,counter instead of
        // counter,closedSite.
        assertEquals(closedSite + "," + counter.getAddress(),
                HsConfiguration.getInstance().getRuntimeConfig().getConfig("site_current"));
        assertEquals("重启软件后生效.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
