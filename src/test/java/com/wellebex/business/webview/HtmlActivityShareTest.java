/*
 * Opens HtmlActivity from the mine tab's online-service entry and runs the app until that screen
 * is up. It then shares twice, once through the page's JavaScript object and once from the header,
 * each time picking the first board entry and checking the ACTION_SEND intent sent to the
 * installed package. setUp enables information sharing, sets the share key and secret in
 * ParamConfig, and installs the target package. tearDown stops the servers that
 * AppLauncher.prepare started.
 */
package com.wellebex.business.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.widget.ListView;

import com.wellebex.common.config.ParamConfig;
import com.wellebex.main.R;
import com.wellebex.main.notification.NotificationSettingActivityTest;
import com.wellebex.standin.StandInServers;
import com.wellebex.winner.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Share from a web page: the page's external.urlShare opens the share board, and a pick shares. */
@RunWith(RobolectricTestRunner.class)
public class HtmlActivityShareTest {
    private Application app;
    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppLauncher.prepare(app);
        ParamConfig params = new ParamConfig(app);
        params.initConfig();
        // Turns on the information-share parameter and sets the key and secret that the share
        // platform is configured with.
        params.setValue("isneed_infomation_share", "true");
        params.setValue("wx_app_key", "wx-key");
        params.setValue("wx_app_secret", "wx-secret");
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Adding the package to the shadow package manager makes it appear installed. The board is
        // then expected to list that platform as its first entry.
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void aShareFromTheWebPageReachesThePickedPlatform() throws Exception {
        NotificationSettingActivityTest.tapInMineTab(app, R.id.online_service);
        HtmlActivity page = AppLauncher.runUntil(app, HtmlActivity.class, 10_000);

        Object external = shadowOf(page.webView).getJavascriptInterface("external");
        // The interface object is held only as Object, so urlShare is found and invoked by
        // reflection with four strings. The first is empty, and the last is the link that the
        // shared text must end with.
        external.getClass().getMethod("urlShare", String.class, String.class, String.class, String.class)
                .invoke(external, "", "夜盘回顾", "期货早报", "http://127.0.0.1:1/news/9");
        // step lets queued main-thread work run, so the share board dialog exists before it is
        // read.
        AppLauncher.step();
        ListView board = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals("微信", board.getAdapter().getItem(0).toString());
        // performItemClick receives a real item view for position 0, which fires the board's click
        // listener as a tap would.
        board.performItemClick(board.getAdapter().getView(0, null, board), 0, 0);
        AppLauncher.step();

        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://127.0.0.1:1/news/9"));
        // Besides the intent, a success toast must be shown after the pick.
        assertEquals("微信分享成功了", ShadowToast.getTextOfLatestToast());

        // the header's share sends the page itself as the link
        page.onHeaderClick("head_share");
        AppLauncher.step();
        board = ShadowAlertDialog.getLatestAlertDialog().getListView();
        board.performItemClick(board.getAdapter().getView(0, null, board), 0, 0);
        AppLauncher.step();
        // The expected link is the WebView's current URL. When the WebView reports none, it is the
        // key_url extra the activity was started with.
        String link = TextUtils.isEmpty(page.webView.getUrl()) ? page.getIntent().getStringExtra("key_url") : page.webView.getUrl();
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
    }
}
