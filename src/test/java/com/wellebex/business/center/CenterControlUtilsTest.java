package com.wellebex.business.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellebex.business.R;
import com.wellebex.business.webview.HtmlActivity;
import com.wellebex.business.webview.OriginalHtmlActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.PageConfig;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.utils.DBUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

/**
 * The link dispatcher. The business pages come from the app's biz_page_config; the login pages
 * (not in the build yet) are page lines pointing at a plain Activity, so the test reads the page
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
        Method load = PageConfig.class.getDeclaredMethod("loadConfig", java.io.InputStream.class);
        load.setAccessible(true);
        load.invoke(pages, new ByteArrayInputStream(("<pages><page id=\"1-50-4\" activity=\"android.app.Activity\"/>"
                + "<page id=\"1-21-1\" activity=\"android.app.Activity\"/></pages>").getBytes(StandardCharsets.UTF_8)));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what set-up started
        }
    }

    private static CenterControlData link(String evt) {
        CenterControlData data = new CenterControlData();
        data.setEvt(evt);
        return data;
    }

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
    public void userLoginFlagAsksForLoginAndContinuesAfterIt() {
        CenterControlData data = link("native://1-90-2?login_flag=1");
        CenterControlUtils.handleIconClick(data, activity);

        Intent login = next();
        assertEquals("1-50-4", login.getStringExtra("activity_id"));
        CenterControlData pending = (CenterControlData) login.getSerializableExtra("icon_home_data");
        assertEquals("native://1-90-2?login_flag=1", pending.getEvt());
        assertNull(shadowOf(app).getNextStartedActivity());

        // the login page reports success with the pending link
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_registed", "true");
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(CenterControlUtils.userLoginSuccess).putExtra("icon_home_data", pending));
        ShadowLooper.idleMainLooper();

        assertEquals("1-90-2", next().getStringExtra("activity_id"));
    }

    @Test
    public void tradeLoginFlagWithoutTradeSessionAsksForTradeLogin() {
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
    public void richTextLinkOpensTheTextPage() {
        CenterControlUtils.handleIconClick(link("richtext://7"), activity);

        Intent intent = next();
        assertEquals(HtmlActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("richtext://7", intent.getStringExtra("key_url"));
        assertTrue(intent.getBooleanExtra("no_title", false));
    }
}
