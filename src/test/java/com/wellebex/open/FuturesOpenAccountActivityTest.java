/*
 * Follows routing code 2-16 to FuturesOpenAccountActivity and checks that its web view loaded the
 * configured suitability_loadurl. It then calls the page's external.nativePage() bridge, as the
 * page's button would. With the broker the servers know, the activity finishes and starts the
 * account-opening screen with a broker id, the mobile number and a page URL on the HTTP server.
 * With broker 9999 it finishes and shows the refusal as a toast. setUp turns on
 * need_webproperty_operation before any activity is built.
 */
package com.wellebex.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.beldavia.app.cfmmckh.activity.BeldaviaMainActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.main.activity.ScreenTestSupport;
import com.wellebex.standin.StandInServers;
import com.wellebex.standin.http.FuturesOpenFamily;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class FuturesOpenAccountActivityTest {

    private Application app;
    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = ScreenTestSupport.start();
        HsConfiguration.getInstance().getParamConfig().setValue("need_webproperty_operation", "true");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private FuturesOpenAccountActivity openSuitabilityPage() throws Exception {
        ForwardUtils.forward(app, "2-16");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FuturesOpenAccountActivity.class.getName(), intent.getComponent().getClassName());
        FuturesOpenAccountActivity activity = Robolectric.buildActivity(FuturesOpenAccountActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        // ShadowWebView keeps the last URL passed to loadUrl, so this checks the page the activity
        // opened at setup.
        assertEquals(HsConfiguration.getInstance().getParamConfig().getConfig("suitability_loadurl"), web.getLastLoadedUrl());
        // the page's button calls external.nativePage()
        Object external = web.getJavascriptInterface("external");
        // The bridge object is only known as Object here, so nativePage is found by reflection.
        // setAccessible lets the call through even if the bridge's class is not public.
        Method nativePage = external.getClass().getMethod("nativePage");
        nativePage.setAccessible(true);
        nativePage.invoke(external);
        return activity;
    }

    @Test
    public void theSuitabilityPageLeadsToTheAccountOpeningScreen() throws Exception {
        FuturesOpenAccountActivity activity = openSuitabilityPage();

        // await keeps checking until the activity is finishing, and only then is the started
        // intent read.
        ScreenTestSupport.await("opening screen started", activity::isFinishing);
        Intent opening = shadowOf(app).getNextStartedActivity();
        assertEquals(BeldaviaMainActivity.class.getName(), opening.getComponent().getClassName());
        assertEquals("0208", opening.getStringExtra("brokerId"));
        assertEquals(ScreenTestSupport.MOBILE, opening.getStringExtra("mobile"));
        // The page URL must begin with the HTTP server's base URL followed by
        // FuturesOpenFamily.PAGE.
        assertTrue(opening.getStringExtra("beldaviaUrl").startsWith(servers.http.getBaseUrl() + FuturesOpenFamily.PAGE));
    }

    @Test
    public void aBrokerTheServiceDoesNotKnowIsRefusedWithItsMessage() throws Exception {
        // This replaces the configured broker id with one the servers do not recognize, before the
        // page is opened.
        HsConfiguration.getInstance().getParamConfig().setValue("futures_open_account", "9999");
        FuturesOpenAccountActivity activity = openSuitabilityPage();

        ScreenTestSupport.await("page closed", activity::isFinishing);
        // The toast text includes the rejected broker id, 9999.
        assertEquals("期货公司 9999 未开通网上开户", ShadowToast.getTextOfLatestToast());
    }
}
