/*
 * Checks the info tab "1-18" in three forms. setUp starts the servers and sets defaults that pick
 * the plain web form. Each test may override info_model_type or is_info_home before openInfo,
 * which opens the main screen and the tab and asserts which view class was chosen. The tests then
 * read the URL that view's web page last loaded. The hybrid form's page is also fetched to count
 * its news items, or to follow a news link through the page's JavaScript bridge into the article
 * screen.
 */
package com.wellebex.main.baseView.mainInfo;

import static com.wellebex.main.baseView.HomeTestSupport.page;
import static com.wellebex.main.baseView.HomeTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellebex.business.base.BaseView;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.webview.WinnerWebView;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.main.R;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.main.baseView.HomeTestSupport;
import com.wellebex.quote.activity.QHStcokDetailActivity;
import com.wellebex.standin.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The info tab ("1-18") in its three forms loads its address. */
@RunWith(RobolectricTestRunner.class)
public class InfoTabTest {

    private StandInServers servers;
    /**
     * Set by openInfo and read by each test afterwards to find the web page.
     */
    private HsMainActivity main;

    @Before
    public void setUp() throws Exception {
        servers = HomeTestSupport.start();
        // params takes key and value pairs in turn; with these defaults the tab opens as
        // WebBrowserView, as the first test checks.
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
        // Runs work posted to the main looper, so the page switch has finished before the current
        // view is read.
        ShadowLooper.idleMainLooper();
        // Compares exact classes, so a subclass of the expected view would fail.
        assertEquals(view, UiManager.getInstance().getCurrentView().getClass());
    }

    @Test
    public void theDefaultInfoTabLoadsTheLightInformationPage() {
        openInfo(WebBrowserView.class);
        WebView web = HomeTestSupport.findWebView(main);
        assertNotNull(web);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("info.vhost.light.com/model/general_model.html?prod=tzyjhtml5&user_impType=android"));
        // The URL must end with chnl set to the cloud_channel value from setUp.
        assertTrue(url, url.endsWith("&chnl=tzyjcloudqh"));
    }

    @Test
    public void theHybridInfoTabLoadsTheCompositeInformationAddress() throws Exception {
        // Overrides setUp's "0" before openInfo, which selects HybridBrowserView.
        params("info_model_type", "1");
        openInfo(HybridBrowserView.class);
        // The hybrid view's page sits inside the WinnerWebView at gapview, so it is reached
        // through getWebView.
        WebView web = ((WinnerWebView) main.findViewById(R.id.gapview)).getWebView();
        String url = shadowOf(web).getLastLoadedUrl();
        // Only the prefix is checked: the configured composite_information_url, then user_impType
        // and an openid whose value is left open.
        assertTrue(url, url.startsWith(HsConfiguration.getInstance().getParamConfig().getConfig("composite_information_url")
                + "&user_impType=android&openid="));
        // the page lists every news item
        assertEquals(4, page(url).split("<li>").length - 1);
    }

    @Test
    public void aNewsLinkOfTheInfoPageOpensTheArticlePage() throws Exception {
        params("info_model_type", "1");
        openInfo(HybridBrowserView.class);
        WebView web = ((WinnerWebView) main.findViewById(R.id.gapview)).getWebView();
        // Group 1 captures the single-quoted argument of viewvisible('...') in the page, which is
        // the article's address.
        Matcher link = Pattern.compile("viewvisible\\('([^']+)'\\)").matcher(page(shadowOf(web).getLastLoadedUrl()));
        assertTrue(link.find());
        // the link's onclick calls the page's bridge with the article's address
        Object bridge = shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge");
        // Reflection calls viewvisible(String) just as the page's onclick would. setAccessible
        // lets the call go through even if the bridge's class is not public.
        Method viewvisible = bridge.getClass().getMethod("viewvisible", String.class);
        viewvisible.setAccessible(true);
        viewvisible.invoke(bridge, link.group(1));

        Intent article = HomeTestSupport.nextStarted();
        assertEquals(QHStcokDetailActivity.class.getName(), article.getComponent().getClassName());
        // The article screen is identified by the "1-18-1-1" activity id.
        assertEquals("1-18-1-1", article.getStringExtra("activity_id"));
        QHStcokDetailActivity page = Robolectric.buildActivity(QHStcokDetailActivity.class, article).setup().get();
        assertEquals("期货资讯", ((TextView) page.findViewById(com.wellebex.quote.R.id.stock_name)).getText().toString());
        String url = shadowOf(HomeTestSupport.findWebView(page)).getLastLoadedUrl();
        // The article page must load exactly the address taken from the link.
        assertEquals(link.group(1), url);
        assertTrue(page(url).contains("<h3>交易所调整保证金</h3>"));
    }

    @Test
    public void theWebInfoTabLoadsTheInfoHomeAddress() {
        String url = servers.http.getBaseUrl() + "/info_home_url/index.html";
        // Turning is_info_home on overrides setUp and selects InfoWebConfigView, which loads
        // info_home_url.
        params("info_home_url", url, "is_info_home", "true");
        openInfo(InfoWebConfigView.class);
        WebView web = HomeTestSupport.findWebView(main);
        assertNotNull(web);
        // Exact equality means the address was loaded unchanged.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
