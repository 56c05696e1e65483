package com.wellebex.business.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.wellebex.business.constant.ServerAddr;
import com.wellebex.common.application.CommonApplication;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.RuntimeConfig;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.standin.http.HttpStandIn;
import com.wellebex.standin.http.OperationCenterFamily;
import com.wellebex.standin.http.RichTextFamily;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class HtmlActivityTest {

    /**
     * The shadow WebView records this URL but does not fetch it, so no server needs to listen on
     * this port for the tests that use it.
     */
    private static final String URL = "http://127.0.0.1:8080/news/detail.html?id=7";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MyContentProvider.class);
        CommonApplication.init(app);
        // Runs the tasks posted during initialisation now, so they do not fire in the middle of a
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private HtmlActivity open(String url, String title) {
        Intent intent = new Intent(app, HtmlActivity.class).putExtra("key_url", url).putExtra("activity_title_key", title);
        return Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
    }

    /** Calls a method of a JS object the page sees under the name. */
    private static Object callJs(HtmlActivity activity, String object, String method) throws Exception {
        Object js = shadowOf(activity.webView).getJavascriptInterface(object);
        // getMethod finds only public methods, here with no arguments. setAccessible lets the
        // invoke succeed even when the object's own class is not public.
        Method m = js.getClass().getMethod(method);
        m.setAccessible(true);
        return m.invoke(js);
    }

    @Test
    public void opensTheUrlUnderItsTitleWithTheJsObjectsAndTheirBackClosesIt() throws Exception {
        HtmlActivity activity = open(URL, "期货资讯");

        assertEquals("期货资讯", activity.getHeaderView().getTitleView().getText().toString());
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals(URL, web.getLastLoadedUrl());
        // Each of these six names must be registered on the WebView; a missing one fails with its
        // name as the message.
        for (String name : new String[]{"PhoneNum", "external", "back", "WebViewJavascriptBridge", "action", "WinnerJavascriptBridge"}) {
            assertNotNull(name, web.getJavascriptInterface(name));
        }

        // Calling backhome on the back object must finish the activity.
        callJs(activity, "back", "backhome");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBackKeyGoesBackInThePageBeforeItClosesIt() {
        HtmlActivity activity = open(URL, "期货资讯");
        ShadowWebView web = shadowOf(activity.webView);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // With history available, the back key goes back inside the WebView, consumes the event
        // and leaves the activity open.
        web.setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        web.setCanGoBack(false);
        // Without history, the same key closes the activity. The looper is idled first in case the
        // finish is posted rather than immediate.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePageGetsThePhoneNumberOnlyOfARegisteredUser() throws Exception {
        RuntimeConfig runtime = HsConfiguration.getInstance().getRuntimeConfig();
        // The number is stored first, yet getTelephone returns an empty string until is_registed
        // is set to true.
        runtime.setConfig("user_telephone", "13800000000");
        HtmlActivity activity = open(URL, "活动");

        assertEquals("", callJs(activity, "external", "getTelephone"));
        runtime.setConfig("is_registed", "true");
        assertEquals("13800000000", callJs(activity, "external", "getTelephone"));
    }

    @Test
    public void richTextIsFetchedByItsContentIdAndShown() throws Exception {
        HttpStandIn server = HttpStandIn.start(0);
        RichTextFamily richText = new RichTextFamily();
        server.add(richText);
        richText.put("7", "<p>交易所公告</p>");
        // Points the operation-centre address stored in the database at the local server.
        // CommonApplication and ServerAddr are then reloaded so the rich-text request is sent
        // there.
        DBUtils.getInstance(app).saveValue("tzyj_operation_managercenter_addr", server.getBaseUrl() + OperationCenterFamily.PREFIX, "");
        CommonApplication.init(app);
        ServerAddr.load();
        try {
            HtmlActivity activity = open("richtext://7", "公告");
            ShadowWebView web = shadowOf(activity.webView);
            // Polls up to 500 times at 10 ms each until loadDataWithBaseURL has been called,
            // because the content arrives from the server asynchronously.
            for (int i = 0; i < 500 && web.getLastLoadDataWithBaseURL() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals("[7]", richText.asked.toString());
            assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<p>交易所公告</p>"));
        } finally {
            // The server is stopped in finally so that a failed assertion does not leave it
            // running.
            server.stop();
        }
    }
}
