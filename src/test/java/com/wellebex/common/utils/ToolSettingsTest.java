/*
 * Robolectric tests of Tool methods that read ParamConfig settings. setUp initializes
 * HsConfiguration with the application only if it has no ParamConfig yet, then keeps that
 * ParamConfig. Each test writes settings with setValue and checks what Tool derives from them.
 */
package com.wellebex.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules that read the app's settings: trade-server routes, channel, option kinds. */
@RunWith(RobolectricTestRunner.class)
public class ToolSettingsTest {

    private ParamConfig params;

    @Before
    public void setUp() {
        // Initialization runs only once, because the configuration instance outlives a single
        // test.
        if (HsConfiguration.getInstance().getParamConfig() == null) {
            HsConfiguration.getInstance().init(RuntimeEnvironment.getApplication());
        }
        params = HsConfiguration.getInstance().getParamConfig();
    }

    @Test
    public void tradeServerIsSentThroughItsConfiguredRoute() {
        // Routes are comma-separated id:name pairs with spaces trimmed; a routed id gives its
        // name, any other id passes through, and null gives "".
        params.setValue("trade_servers_route", "1:JSD01, 3:CTP01");
        assertEquals("CTP01", Tool.formatTradeServer(" 3 "));
        assertEquals("2", Tool.formatTradeServer("2"));
        assertEquals("", Tool.formatTradeServer(null));
        params.setValue("trade_servers_route", "");
        assertEquals("3", Tool.formatTradeServer("3"));
    }

    @Test
    public void channelAndOptionKindsComeFromTheSettings() {
        params.setValue("cloud_channel", "yaqhhq");
        assertEquals("yaqhhq", Tool.getChannelId());

        // The codes after the dot that count as options are taken from this list.
        params.setValue("option_kind_list", "IO,MO");
        assertTrue(Tool.isOption("CCFX.IO"));
        assertFalse(Tool.isOption("CCFX.IF"));
        assertTrue(Tool.needsUnderlyingConvert("CCFX.IO"));
        assertEquals("000300", Tool.convertUnderlyingCode("IO2501"));
    }
}
