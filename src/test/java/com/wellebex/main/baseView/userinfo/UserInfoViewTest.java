package com.wellebex.main.baseView.userinfo;

import static com.wellebex.main.baseView.HomeTestSupport.await;
import static com.wellebex.main.baseView.HomeTestSupport.nextStarted;
import static com.wellebex.main.baseView.HomeTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.webview.HtmlActivity;
import com.wellebex.common.config.BindAccountconfig;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.RuntimeConfig;
import com.wellebex.main.R;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.main.baseView.HomeTestSupport;
import com.wellebex.setting.activity.UserSetActivity;
import com.wellebex.standin.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/** The mine tab ("2-30-1"): its entries open their pages, through the login when logged out. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoViewTest {

    private StandInServers servers;
    private HsMainActivity main;

    @Before
    public void setUp() throws Exception {
        servers = HomeTestSupport.start();
        params("cloud_channel", "tzyjcloudqh", "home_message_center_show", "Y", "home_model", "", "is_web_user", "false");
        RuntimeConfig runtime = HsConfiguration.getInstance().getRuntimeConfig();
        runtime.setConfig("client_id2", "U10001");
        runtime.setConfig("user_telephone", "13912345678");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** Opens the main screen and its mine tab, logged in or not. */
    private void openMine(boolean loggedIn) {
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_registed", String.valueOf(loggedIn));
        main = HomeTestSupport.main();
        UiManager.getInstance().openPage("2-30-1", null);
        ShadowLooper.idleMainLooper();
    }

    private Intent tap(int id) {
        main.findViewById(id).performClick();
        return nextStarted();
    }

    @Test
    public void loggedOutEntriesGoToTheLoginFirst() {
        openMine(false);
        assertEquals("登录/注册", ((TextView) main.findViewById(R.id.nick_name)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.login_out).getVisibility());
        for (int[] entry : new int[][]{{R.id.message_btn, 0}, {R.id.user_feedback, 1}, {R.id.bop_layout, 2}, {R.id.uer_publicity, 3}}) {
            Intent login = tap(entry[0]);
            assertEquals("1-50-4", login.getStringExtra("activity_id"));
            assertEquals(new String[]{"1-22", "1-21-31-41", "2-57", "1-28"}[entry[1]], login.getStringExtra("next_activity_id"));
        }
        assertEquals("1-50-4", tap(R.id.top_layout).getStringExtra("activity_id"));
    }

    @Test
    public void loggedInEntriesOpenTheirPages() throws Exception {
        openMine(true);
        assertEquals("139****5678", ((TextView) main.findViewById(R.id.mobile_phone)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_out).getVisibility());
        assertEquals("1-28", tap(R.id.uer_publicity).getStringExtra("activity_id"));
        assertEquals("1-21-31-41", tap(R.id.user_feedback).getStringExtra("activity_id"));
        assertEquals("2-57", tap(R.id.bop_layout).getStringExtra("activity_id"));
        assertEquals("2-23-1", tap(R.id.quote_seeting).getStringExtra("activity_id"));
        Intent system = tap(R.id.system_seeting);
        assertEquals(UserSetActivity.class.getName(), system.getComponent().getClassName());
        Intent online = tap(R.id.online_service);
        assertEquals("1-90", online.getStringExtra("activity_id"));
        assertEquals(HsConfiguration.getInstance().getParamConfig().getConfig("online_mine_service_url"), online.getStringExtra("key_url"));
        HtmlActivity page = Robolectric.buildActivity(HtmlActivity.class, online).setup().get();
        assertTrue(HomeTestSupport.shownPage(page).contains("在线客服为您服务"));
    }

    @Test
    public void theYaChannelQueriesTheBoundAccounts() throws Exception {
        params("cloud_channel", "yaqhhq");
        UserInfoView.bindAccountList = null;
        openMine(true);
        await("bound accounts", () -> UserInfoView.bindAccountList != null);
        assertEquals("10001", UserInfoView.bindAccountList.get(0).getFundAccount());
        assertEquals("10001", BindAccountconfig.currentBindAccount.getFundAccount());
    }

    @Test
    public void logoutAfterConfirmingClearsTheLogin() {
        openMine(true);
        main.findViewById(R.id.login_out).performClick();
        FutureTradeDialog.getInstance().getConfirmButton().performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn());
        assertEquals("登录/注册", ((TextView) main.findViewById(R.id.nick_name)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.login_out).getVisibility());
    }

    @Test
    public void theWebMineTabLoadsItsPage() {
        String url = servers.http.getBaseUrl() + "/web_user_url/index.html";
        params("web_user_url", url, "is_web_user", "true");
        openMine(true);
        assertTrue(UiManager.getInstance().getCurrentView() instanceof UserWebConfigView);
        WebView web = HomeTestSupport.findWebView(main);
        assertNotNull(web);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
