/*
 * Tests the contract code table that CodeFileConfig downloads from CloudFamily. It checks the
 * parsed fields, reuse of the stored table after a restart, and a new download only when the
 * served table changes. await, which CloudFileConfigTest also uses, checks a condition every 20
 * ms. refreshAndAwait empties the code map first, so waiting for a code proves that this refresh
 * filled it.
 */
package com.wellebex.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.wellebex.common.model.CodeMessage;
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

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CodeFileConfigTest {

    private Context context;
    private HsConfiguration configuration;
    private StandInServers servers;
    private CloudFamily cloud;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        DBUtils.getInstance(context).init();
        DBUtils.getInstance(context).clearAll();
        ShPrefUtils.getInstance(context).clear();
        configuration = HsConfiguration.getInstance();
        configuration.init(context);
        servers = StandInServers.start(context);
        cloud = servers.family(CloudFamily.class);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is tested before each sleep, so a condition already true returns at once.
        // Otherwise the assertion fails once about 10000 ms have passed.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private void refreshAndAwait(String code) throws InterruptedException {
        configuration.setCodeMessageMap(new HashMap<String, CodeMessage>());
        configuration.getCodeFileConfig().refresh();
        await(() -> configuration.getCodeMessageMap().containsKey(code));
    }

    @Test
    public void theDownloadedTableIsUsedAndReadAgainFromItsFileAfterARestart() throws Exception {
        refreshAndAwait("CU2908");
        // Map keys are upper-case codes. Below, the table row rb2911 is keyed RB2911, while
        // getContractCode keeps the lower-case form.
        CodeMessage copper = configuration.getCodeMessageMap().get("CU2908");
        assertEquals("沪铜2908", copper.getName());
        assertEquals("XSGE", copper.getCodeType());
        assertEquals("F3", copper.getExchangeType());
        assertEquals(5, copper.getContractMultiplier());
        // The 1e-6 delta allows for float rounding of the 0.1 price step.
        assertEquals(0.1f, configuration.getCodeMessageMap().get("M2909-C-3000").getMinPriceStep(), 1e-6);
        assertEquals(21, configuration.getCodeMessageMap().size());
        assertEquals(1, cloud.downloads(CloudFamily.CODE_TABLE));

        // Emptying the map and calling init acts as a restart. The 21 codes must come back from
        // the stored file, and the download count staying at 1 shows that no new download
        // happened.
        configuration.setCodeMessageMap(new HashMap<String, CodeMessage>());
        configuration.init(context);
        await(() -> configuration.getCodeMessageMap().containsKey("CU2908"));
        assertEquals(21, configuration.getCodeMessageMap().size());
        assertEquals(1, cloud.downloads(CloudFamily.CODE_TABLE));
    }

    @Test
    public void theTableIsDownloadedAgainOnlyWhenItsMd5Changes() throws Exception {
        refreshAndAwait("CU2908");
        // A second refresh with the same table served must not download it again.
        refreshAndAwait("CU2908");
        assertEquals(1, cloud.downloads(CloudFamily.CODE_TABLE));

        // Serving a one-row table replaces the file, so the next refresh downloads it and the map
        // then holds just that row.
        cloud.putFile(CloudFamily.CODE_TABLE, ("<codes><code code=\"rb2911\" type=\"XSGE\" name=\"螺纹钢2911\""
                + " exchange_type=\"F3\" price_step=\"1\" multiplier=\"10\"/></codes>").getBytes(StandardCharsets.UTF_8));
        refreshAndAwait("RB2911");
        assertEquals(1, configuration.getCodeMessageMap().size());
        assertEquals("rb2911", configuration.getCodeMessageMap().get("RB2911").getContractCode());
        assertEquals(2, cloud.downloads(CloudFamily.CODE_TABLE));
    }
}
