package com.wellebex.business.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.wellebex.business.R;
import com.wellebex.business.constant.ServerAddr;
import com.wellebex.business.webview.HtmlActivity;
import com.wellebex.business.webview.OriginalHtmlActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.PageConfig;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.router.JTRouter;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.main.activity.ScreenTestSupport;
import com.wellebex.main.activity.UserLoginActivity;
import com.wellebex.standin.StandInServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The link dispatcher, over the app's page tables (biz, main and trade): the test reads the page
 * id (activity_id) and extras of the intent the dispatcher forwards.
 */
@RunWith(RobolectricTestRunner.class)
public class CenterControlUtilsTest {

    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        new MyContentProvider().attachInfo(app, null);
        DBUtils db = DBUtils.getInstance(app);
        db.init();
        db.clearAll();
        HsConfiguration.getInstance().init(app);
        PageConfig pages = PageConfig.getInstance(app);
        pages.loadConfig(R.raw.biz_page_config);
        pages.loadConfig(R.raw.main_page_config);
        pages.loadConfig(R.raw.trade_page_config);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Emptying the queue here means next() only sees intents started by the click under test.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what set-up started
        }
    }

    /**
     * Only evt is set; a test sets text, title, type or id itself when the link needs them.
     */
    private static CenterControlData link(String evt) {
        CenterControlData data = new CenterControlData();
        data.setEvt(evt);
        return data;
    }

    /**
     * Fails with a message instead of a null pointer when the click started nothing.
     */
    private Intent next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no page was opened", intent);
        return intent;
    }

    @Test
    public void httpLinkOpensTheWebPage() {
        CenterControlData data = link("http://127.0.0.1:1/news/5?from=icon");
        data.setText("资讯");
        data.setType("native");
        CenterControlUtils.handleIconClick(data, activity);

        Intent intent = next();
        assertEquals(HtmlActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1-90", intent.getStringExtra("activity_id"));
        assertEquals("http://127.0.0.1:1/news/5?from=icon", intent.getStringExtra("key_url"));
        assertEquals("资讯", intent.getStringExtra("activity_title_key"));
        // Each query parameter of the link is also passed on as a string extra, as from=icon
        // becomes the from extra; the text becomes activity_title_key and the page is 1-90.
        assertEquals("icon", intent.getStringExtra("from"));
    }

    @Test
    public void noCacheLinkOpensTheUncachedPageWithoutTheMarker() {
        CenterControlUtils.handleIconClick(link("https://127.0.0.1:1/p?no_cache=1"), activity);

        Intent intent = next();
        assertEquals(OriginalHtmlActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1-190", intent.getStringExtra("activity_id"));
        assertEquals("https://127.0.0.1:1/p", intent.getStringExtra("key_url"));
    }

    @Test
    public void nativeLinkOpensThePageOfItsIdWithItsParameters() {
        CenterControlData data = link("native://1-90-2?key_url=http%3A%2F%2F127.0.0.1%3A1%2Fterms");
        data.setTitle("协议");
        CenterControlUtils.handleIconClick(data, activity);

        Intent intent = next();
        assertEquals(OriginalHtmlActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1-90-2", intent.getStringExtra("activity_id"));
        assertEquals("http://127.0.0.1:1/terms", intent.getStringExtra("key_url"));
        assertEquals("协议", intent.getStringExtra("title_name"));
    }

    @Test
    public void userLoginFlagAsksForLoginAndContinuesAfterIt() throws Exception {
        // Only this test needs the router and the servers, since the login page logs in against
        // them; ServerAddr is loaded after the servers start.
        JTRouter.init(app);
        StandInServers servers = StandInServers.start(app);
        ServerAddr.load();
        try {
            CenterControlData data = link("native://1-90-2?login_flag=1");
            CenterControlUtils.handleIconClick(data, activity);

            Intent login = next();
            assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals("1-50-4", login.getStringExtra("activity_id"));
            // No second intent is started: the target page waits until the user has logged in.
            assertNull(shadowOf(app).getNextStartedActivity());

            // the login page logs the user in and hands the pending link back
            UserLoginActivity page = Robolectric.buildActivity(UserLoginActivity.class, login).setup().get();
            ScreenTestSupport.logIn(page, ScreenTestSupport.MOBILE, ScreenTestSupport.PASSWORD);
            ScreenTestSupport.await("logged in", page::isFinishing);

            assertEquals("1-90-2", next().getStringExtra("activity_id"));
        } finally {
            servers.stop();
        }
    }

    @Test
    public void tradeLoginFlagWithoutTradeSessionAsksForTradeLogin() {
        // With is_registed true and no trade session, login_flag=2 leads to page 1-21-1 with
        // trade_type 2 and the data's id 2-90 as next_activity_id.
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_registed", "true");
        CenterControlData data = link("native://1-90-2?login_flag=2");
        data.setId("2-90");
        CenterControlUtils.handleIconClick(data, activity);

        Intent intent = next();
        assertEquals("1-21-1", intent.getStringExtra("activity_id"));
        assertEquals(2, intent.getIntExtra("trade_type", 0));
        assertEquals("2-90", intent.getStringExtra("next_activity_id"));
    }

    @Test
    public void accountAnalysisLinkWithoutATradeSessionOpensThePageWithAnEmptyAccount() {
        CenterControlData data = link("http://127.0.0.1:1/zhfx");
        data.setText("账户分析");
        CenterControlUtils.handleIconClick(data, activity);

        // With no trade session, fund_account is appended to the link with an empty value,
        // followed by further parameters after the ampersand.
        assertTrue(next().getStringExtra("key_url").startsWith("http://127.0.0.1:1/zhfx?fund_account=&"));
    }

    @Test
    public void richTextLinkOpensTheTextPage() {
        // The richtext link is passed to HtmlActivity unchanged, with no_title set so the page
        // shows no title.
        CenterControlUtils.handleIconClick(link("richtext://7"), activity);

        Intent intent = next();
        assertEquals(HtmlActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("richtext://7", intent.getStringExtra("key_url"));
        assertTrue(intent.getBooleanExtra("no_title", false));
    }
}
