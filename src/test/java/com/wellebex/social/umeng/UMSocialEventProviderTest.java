/*
 * Robolectric tests that MobclickAgentUtils reports events only when the mobclick_agent parameter
 * is "true". setUp clears the router's static registries and turns information sharing on.
 * startAndReport registers and initialises the social services, then sends one plain event and one
 * with parameters. recorded reads the messages logged under the analytics log tag, one per
 * reported event.
 */
package com.wellebex.social.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.common.application.CommonApplication;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.provider.MyContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UMSocialEventProviderTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MyContentProvider.class, app.getPackageName() + ".mycontentprovider");
        CommonApplication.init(app);
        // Empties three static maps of the router's Warehouse through reflection, so providers
        // registered by an earlier test do not carry over and initSocialShare registers them
        // afresh.
        for (String name : new String[]{"providerInstances", "routeMetas", "interfaceIndex"}) {
            Field field = Class.forName("com.wellebex.common.router.Warehouse").getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        }
        HsConfiguration.getInstance().getParamConfig().setValue("isneed_infomation_share", "true");
        // Clears the log so recorded sees only this test's events.
        ShadowLog.clear();
    }

    /** What the analytics stand-in recorded. */
    private static List<String> recorded() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private void startAndReport() {
        // Registration comes before initialisation, then the two events are sent.
        MobclickAgentUtils.initSocialShare(app);
        MobclickAgentUtils.initSocial(app);
        MobclickAgentUtils.onEvent(app, "tradeSettingBack");
        MobclickAgentUtils.onEventWithParams(app, "userCenter_return_tips", Collections.singletonMap("state", "on"));
    }

    @Test
    public void eventsAreReportedWhenStatisticsAreOn() {
        HsConfiguration.getInstance().getParamConfig().setValue("mobclick_agent", "true");
        startAndReport();
        assertEquals(2, recorded().size());
        // Each message is "event " plus the event id, followed by the parameter map's toString
        // when parameters were given.
        assertEquals("event tradeSettingBack", recorded().get(0));
        assertEquals("event userCenter_return_tips {state=on}", recorded().get(1));
    }

    @Test
    public void nothingIsReportedWhenStatisticsAreOff() {
        HsConfiguration.getInstance().getParamConfig().setValue("mobclick_agent", "false");
        startAndReport();
        assertTrue(recorded().isEmpty());
    }
}
