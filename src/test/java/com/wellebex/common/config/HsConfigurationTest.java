/*
 * Tests how HsConfiguration.init builds settings: ParamConfig defaults, database and
 * shared-preference values that override them, RuntimeConfig values saved and reloaded, and a
 * parameter-update reply that stores items and reloads the trading sites in SiteOffer. setUp
 * clears the database, the shared preferences and the SiteOffer singleton. init then initialises
 * the singleton configuration and idles the main looper, so posted setup work has run before any
 * assertion.
 */
package com.wellebex.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.common.event.NetworkEvent;
import com.wellebex.armo.sdk.common.net.FrameCodec;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.common.utils.ShPrefUtils;
import com.wellebex.common.utils.SiteOffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HsConfigurationTest {

    private Context context;
    private DBUtils db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = DBUtils.getInstance(context);
        db.init();
        db.clearAll();
        ShPrefUtils.getInstance(context).clear();
        SiteOffer.getInstance().reset();
    }

    private HsConfiguration init() {
        HsConfiguration configuration = HsConfiguration.getInstance();
        configuration.init(context);
        ShadowLooper.idleMainLooper();
        return configuration;
    }

    @Test
    public void initKeepsBuiltInDefaultsWhenTheConfigFileGivesNothing() {
        HsConfiguration configuration = init();
        ParamConfig params = configuration.getParamConfig();

        // With nothing stored, the product type comes from the built-in default, and the
        // requirement config reports the same value.
        assertEquals("future", params.getConfig(ParamConfig.productType));
        assertEquals("future", configuration.getRequirementConfig().getProductType());
        // time settings are given in seconds and read in milliseconds
        assertEquals(15000, params.getInt(ParamConfig.networkTimeout));
        assertTrue(params.getBoolean(ParamConfig.isForbiddenReg));
        // A key with no setting at all reads back as null.
        assertNull(params.getConfig("no_such_setting"));
        // a runtime value never set falls back to the parameter of the same name
        assertEquals("1800", configuration.getRuntimeConfig().getConfig("trade_timeinterval"));
        // With no site settings stored, site 0 is empty.
        assertEquals("", SiteOffer.getInstance().getSite(0));
    }

    @Test
    public void storedSettingsOverrideDefaultsAndGiveTheTradingSites() {
        db.saveValue(ParamConfig.isForbiddenReg, "false", "");
        db.saveValue(ParamConfig.siteCm, "127.0.0.1:7001,127.0.0.1:7002", "");
        db.saveValue(ParamConfig.siteCt, "127.0.0.1:7002,127.0.0.1:7003", "");
        // This value is taken from shared preferences rather than the database. Stored as 600
        // seconds, it reads back as 600000 ms.
        ShPrefUtils.getInstance(context).putString(ParamConfig.tradeTimeinterval, "600");
        // a key the app does not know is not taken
        db.saveValue("unknown_setting", "x", "");

        HsConfiguration configuration = init();
        ParamConfig params = configuration.getParamConfig();

        assertFalse(params.getBoolean(ParamConfig.isForbiddenReg));
        assertEquals(600000, params.getInt(ParamConfig.tradeTimeinterval));
        assertNull(params.getConfig("unknown_setting"));
        assertEquals("127.0.0.1:7001,127.0.0.1:7002,127.0.0.1:7003", SiteOffer.getInstance().getSite(0));
    }

    @Test
    public void runtimeSettingsAreKeptAcrossAReload() {
        HsConfiguration configuration = init();
        RuntimeConfig runtime = configuration.getRuntimeConfig();
        runtime.setConfig("trade_timeinterval", "300");
        runtime.setConfig("site_current", "127.0.0.1:7001");
        // saveConfig persists both values, so a new RuntimeConfig built on the same context sees
        // them.
        runtime.saveConfig();

        RuntimeConfig reloaded = new RuntimeConfig(context, configuration.getParamConfig());
        reloaded.initConfig();
        // Read through RuntimeConfig, the saved 300 comes back unscaled, unlike the millisecond
        // times ParamConfig returns.
        assertEquals(300, reloaded.getLong("trade_timeinterval"));
        assertEquals("127.0.0.1:7001", reloaded.getConfig("site_current"));

        // clearing a value brings back the default
        reloaded.setConfig("trade_timeinterval", null);
        // No saveConfig follows the null, yet a new instance reads the default 1800.
        RuntimeConfig again = new RuntimeConfig(context, configuration.getParamConfig());
        again.initConfig();
        assertEquals("1800", again.getConfig("trade_timeinterval"));
    }

    @Test
    public void parameterUpdateStoresItemsAndReloadsTheSites() {
        db.saveValue(ParamConfig.siteCm, "127.0.0.1:7001", "");
        HsConfiguration configuration = init();
        assertEquals("127.0.0.1:7001", SiteOffer.getInstance().getSite(0));

        // The reply carries three rows of item_name, item_value and item_type. nextRow closes each
        // row before the next one is filled, and the frame's systemNo and functionId repeat the
        // packet's numbers.
        TablePacket reply = new TablePacket(104, 300);
        // The name has extra spaces and a different case, yet site 0 below shows that it updated
        // the setting stored under ParamConfig.siteCm.
        reply.setInfoByParam("item_name", " Site_CM ");
        reply.setInfoByParam("item_value", "127.0.0.1:7101");
        reply.setInfoByParam("item_type", "2");
        reply.nextRow();
        reply.setInfoByParam("item_name", "is_forbidden_reg");
        reply.setInfoByParam("item_value", "false");
        reply.setInfoByParam("item_type", "1");
        reply.nextRow();
        reply.setInfoByParam("item_name", "version");
        reply.setInfoByParam("item_value", "42");
        reply.setInfoByParam("item_type", "2");
        FrameCodec.Frame frame = new FrameCodec.Frame();
        frame.type = FrameCodec.REPLY;
        frame.functionId = 300;
        frame.systemNo = 104;
        frame.body = reply.toByteArray();

        // The frame is handed to ParamConfig as a received network event, with null as the second
        // argument.
        configuration.getParamConfig().handleNetworkEvent(NetworkEvent.received(frame, null));

        assertTrue(configuration.getParamConfig().isParamUpdated());
        assertFalse(configuration.getParamConfig().getBoolean(ParamConfig.isForbiddenReg));
        // a type 2 "version" row is the site version
        assertEquals("42", db.getValue(ParamConfig.versionSite));
        // The site row marks SiteOffer as updated and reloads it, so site 0 now holds only the new
        // address.
        assertTrue(SiteOffer.getInstance().isSiteUpdated());
        assertEquals("127.0.0.1:7101", SiteOffer.getInstance().getSite(0));
    }
}
