/*
 * Checks the H5 home page. setUp turns on is_web_home, and each test sets web_home_url before
 * opening the main screen. The current view must then be HomeWebConfigView. With a URL, its
 * WebView must have loaded exactly that URL; with an empty value, no WebView exists at all.
 */
package com.wellebex.main.baseView.home;

import static com.wellebex.main.baseView.HomeTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.wellebex.business.home.manager.UiManager;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.main.baseView.HomeTestSupport;
import com.wellebex.standin.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The H5 home page ("1-4" with is_web_home) loads web_home_url in its web page. */
@RunWith(RobolectricTestRunner.class)
public class HomeWebConfigViewTest {

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        servers = HomeTestSupport.start();
        // This applies to both tests, ahead of the URL each one sets.
        params("is_web_home", "true");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void theWebHomePageLoadsWebHomeUrl() {
        // Built on the HTTP server's base URL, so the page is served by the test's own server.
        String url = servers.http.getBaseUrl() + "/web_home_url/index.html";
        params("web_home_url", url);
        HsMainActivity main = HomeTestSupport.main();
        assertTrue(UiManager.getInstance().getCurrentView() instanceof HomeWebConfigView);
        WebView web = HomeTestSupport.findWebView(main);
        assertNotNull(web);
        // Exact equality means the URL was loaded unchanged, with nothing appended.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void withoutWebHomeUrlNoPageIsLoaded() {
        // An empty value still selects HomeWebConfigView, but the view then creates no web page.
        params("web_home_url", "");
        HsMainActivity main = HomeTestSupport.main();
        assertTrue(UiManager.getInstance().getCurrentView() instanceof HomeWebConfigView);
        // A null result means no WebView was added anywhere in the screen.
        assertNull(HomeTestSupport.findWebView(main));
    }
}
