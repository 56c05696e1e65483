/*
 * Tests that refreshing the cloud configuration through HsConfiguration fills parameter values and
 * the cloud market list, and that a restart through init keeps the parameters. It also checks that
 * a failed download falls back to the file fetched earlier. setUp clears the database and shared
 * preferences, initialises the HsConfiguration singleton, and starts the servers whose CloudFamily
 * serves the file and counts its downloads.
 */
package com.wellebex.common.config;

import static com.wellebex.common.config.CodeFileConfigTest.await;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.wellebex.common.model.CloudMarketConfig;
import com.wellebex.common.network.WinnerAPIRequest;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.common.utils.ShPrefUtils;
import com.wellebex.standin.StandInServers;
import com.wellebex.standin.http.CloudFamily;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudFileConfigTest {

    private Context context;
    private HsConfiguration configuration;
    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        DBUtils.getInstance(context).init();
        DBUtils.getInstance(context).clearAll();
        ShPrefUtils.getInstance(context).clear();
        configuration = HsConfiguration.getInstance();
        configuration.init(context);
        servers = StandInServers.start(context);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private List<CloudMarketConfig> refreshAndAwaitMarkets() throws InterruptedException {
        // The list is emptied first so that await, which polls for up to ten seconds, can succeed
        // only once this refresh has refilled it.
        configuration.setCloudMarketList(new ArrayList<CloudMarketConfig>());
        configuration.getCloudFileConfig().refresh();
        await(() -> !configuration.getCloudMarketList().isEmpty());
        return configuration.getCloudMarketList();
    }

    @Test
    public void theCloudConfigSetsParametersThatARestartKeepsAndTheMarkets() throws Exception {
        String liveUrl = servers.http.getBaseUrl() + "/news_live_url/live.html";

        List<CloudMarketConfig> markets = refreshAndAwaitMarkets();

        assertEquals(liveUrl, configuration.getParamConfig().getConfig("news_live_url"));
        assertEquals(6, markets.size());
        assertEquals("XSGE", markets.get(0).getPlatformCode());
        assertEquals("cu", markets.get(0).getCodeConfigs().get(1).getCode());
        // The refresh must fetch the cloud file exactly once.
        assertEquals(1, servers.family(CloudFamily.class).downloads(CloudFamily.CLOUD_CONFIG));

        // init is called again as a restart would call it, and the parameter must still read back
        // the same URL.
        configuration.init(context);
        assertEquals(liveUrl, configuration.getParamConfig().getConfig("news_live_url"));
    }

    @Test
    public void aFailedDownloadAppliesTheFileGotBefore() throws Exception {
        refreshAndAwaitMarkets();
        // The download is pointed at a file the server lacks, so this refresh fails. Six markets
        // must still come back, and the download count must stay at one.
        WinnerAPIRequest.cloudConfigUrl = CloudFamily.fileUrl(servers.http.getBaseUrl(), "no_such_file.xml");

        assertEquals(6, refreshAndAwaitMarkets().size());
        assertEquals(1, servers.family(CloudFamily.class).downloads(CloudFamily.CLOUD_CONFIG));
    }
}
