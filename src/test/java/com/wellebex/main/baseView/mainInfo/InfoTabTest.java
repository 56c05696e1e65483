package com.wellebex.main.baseView.mainInfo;

import static com.wellebex.main.baseView.HomeTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.wellebex.business.base.BaseView;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.webview.WinnerWebView;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.main.R;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.main.baseView.HomeTestSupport;
import com.wellebex.standin.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The info tab ("1-18") in its three forms loads its address. */
@RunWith(RobolectricTestRunner.class)
public class InfoTabTest {

    private StandInServers servers;
    private HsMainActivity main;

    @Before
    public void setUp() throws Exception {
        servers = HomeTestSupport.start();
        params("cloud_channel", "tzyjcloudqh", "home_model", "", "is_info_home", "false", "info_model_type", "0");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** Opens the main screen and its info tab; the parameters set choose the tab's view. */
    private void openInfo(Class<? extends BaseView> view) {
        main = HomeTestSupport.main();
        UiManager.getInstance().openPage("1-18", null);
        ShadowLooper.idleMainLooper();
        assertEquals(view, UiManager.getInstance().getCurrentView().getClass());
    }

    @Test
    public void theDefaultInfoTabLoadsTheLightInformationPage() {
        openInfo(WebBrowserView.class);
        WebView web = HomeTestSupport.findWebView(main);
        assertNotNull(web);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("info.vhost.light.com/model/general_model.html?prod=tzyjhtml5&user_impType=android"));
        assertTrue(url, url.endsWith("&chnl=tzyjcloudqh"));
    }

    @Test
    public void theHybridInfoTabLoadsTheCompositeInformationAddress() {
        params("info_model_type", "1");
        openInfo(HybridBrowserView.class);
        WebView web = ((WinnerWebView) main.findViewById(R.id.gapview)).getWebView();
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(HsConfiguration.getInstance().getParamConfig().getConfig("composite_information_url")
                + "&user_impType=android&openid="));
    }

    @Test
    public void theWebInfoTabLoadsTheInfoHomeAddress() {
        String url = servers.http.getBaseUrl() + "/info_home_url/index.html";
        params("info_home_url", url, "is_info_home", "true");
        openInfo(InfoWebConfigView.class);
        WebView web = HomeTestSupport.findWebView(main);
        assertNotNull(web);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
