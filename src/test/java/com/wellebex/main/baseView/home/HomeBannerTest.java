/*
 * Launches the app through AppLauncher and drops the screens the main screen starts at launch. It
 * then clicks the second banner picture and follows the started intent into HtmlActivity. The test
 * checks the title extra, that the WebView loads the server's base address, and that the page
 * served there has the expected heading.
 */
package com.wellebex.main.baseView.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.wellebex.business.webview.HtmlActivity;
import com.wellebex.main.R;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.main.baseView.HomeTestSupport;
import com.wellebex.standin.StandInServers;
import com.wellebex.winner.AppLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The banner of the launch's home page: without the operation centre, its pictures link to the site. */
@RunWith(RobolectricTestRunner.class)
public class HomeBannerTest {

    private StandInServers servers;

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void aPictureOfTheLaunchBannerOpensTheCompanySite() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        servers = AppLauncher.prepare(app);
        AppLauncher.startLauncher(app);
        AppLauncher.tapDialog(AppLauncher.latestDialog(), true);
        HsMainActivity main = AppLauncher.runUntil(app, HsMainActivity.class, 60_000);
        // Drains Robolectric's queue of started activities, so the next intent read is the one the
        // banner tap started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the main screen started
        }

        // the built-in pictures, linked by the parameter advertisement
        ViewPager pager = main.findViewById(R.id.vPager);
        ((View) pager.getAdapter().instantiateItem(pager, 1)).performClick();
        Intent page = HomeTestSupport.nextStarted();
        assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("投资赢家", page.getStringExtra("activity_title_key"));
        // Robolectric only records started activities, so the page is built from the captured
        // intent to see what its WebView loads.
        HtmlActivity site = Robolectric.buildActivity(HtmlActivity.class, page).setup().get();
        String url = shadowOf(HomeTestSupport.findWebView(site)).getLastLoadedUrl();
        // The link is the server's base URL itself, so the page fetched from it can be checked for
        // its heading.
        assertEquals(servers.http.getBaseUrl(), url);
        assertTrue(HomeTestSupport.page(url).contains("<h3>投资赢家</h3>"));
    }
}
