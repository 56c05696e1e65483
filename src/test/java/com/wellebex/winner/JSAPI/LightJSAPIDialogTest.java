/*
 * Drives the started app to its main screen and opens a web page through the forwardPage JS call.
 * It then asks LightJSAPI.openDialog for four dialog types and checks what each one shows. The
 * page's WellebexJSBridgeCallback is built on a second thread and handed to LightJSAPI before any
 * dialog call, so the text dialog's answer can be read back from that web view's last evaluated
 * JavaScript. Both the helper and the test wait by calling AppLauncher.step in loops capped at 500
 * rounds, not by sleeping.
 */
package com.wellebex.winner.JSAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.wellebex.business.R;
import com.wellebex.business.webview.LightHtmlActivity;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.main.baseView.HomeTestSupport;
import com.wellebex.plugin.WellebexJSBridgeCallback;
import com.wellebex.standin.StandInServers;
import com.wellebex.winner.AppLauncher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

/** JS openDialog from a web page of the started app: the dialog shows over that page. */
@RunWith(RobolectricTestRunner.class)
public class LightJSAPIDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServers servers;

    @After
    public void tearDown() {
        servers.stop();
    }

    /** openDialog called by the page through the framework; the dialog then shown (and the answer sent). */
    private static Dialog openDialog(String json) throws Exception {
        // The latest dialog before the call is kept so the loop can tell when a new one has
        // appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        new LightJSAPI().openDialog(new JSONObject(json));
        // The i == 0 term makes the loop step at least once. After that it steps until the latest
        // dialog differs from the one kept, for at most 500 rounds. Whatever
        // AppLauncher.latestDialog gives after that is returned, even if no new dialog came.
        for (int i = 0; i < 500 && (i == 0 || ShadowDialog.getLatestDialog() == before); i++) {
            AppLauncher.step();
        }
        return AppLauncher.latestDialog();
    }

    @Test
    public void eachTypeShowsOverTheCallingPageAndAButtonGoesToTheDispatcher() throws Exception {
        // Same launch order as the other launch tests: prepare the servers, start the launcher,
        // accept the first dialog, then wait up to 60 000 for the main screen.
        servers = AppLauncher.prepare(app);
        AppLauncher.startLauncher(app);
        AppLauncher.tapDialog(AppLauncher.latestDialog(), true);
        AppLauncher.runUntil(app, HsMainActivity.class, 60_000);
        // Page id 1-90-3 with an encoded about:blank key_url opens LightHtmlActivity, and the
        // LightJSAPITest.Page stub gets the answer "ok {}".
        assertEquals("ok {}", LightJSAPITest.call(new LightJSAPITest.Page(), "forwardPage",
                "{\"pageId\":\"1-90-3?key_url=about%3Ablank\"}"));
        Activity page = AppLauncher.runUntil(app, LightHtmlActivity.class, 30_000);
        WebView web = HomeTestSupport.findWebView(page);
        // the framework's callback for the page's web view (it waits for the main thread)
        AtomicReference<WellebexJSBridgeCallback> callback = new AtomicReference<>();
        // The callback is built on another thread so that this thread stays free to call
        // AppLauncher.step while the constructor waits. The loop below gives up after 500 rounds.
        new Thread(() -> callback.set(new WellebexJSBridgeCallback("7", web))).start();
        for (int i = 0; i < 500 && callback.get() == null; i++) {
            AppLauncher.step();
        }
        // From here on, LightJSAPI answers to the web view rather than to a LightJSAPITest.Page
        // stub.
        LightJSAPI.setPluginCallback(callback.get());

        Dialog text = openDialog("{\"type\":\"text\",\"title\":\"通知\",\"content\":\"夜盘交易时间调整\",\"buttons\":["
                + "{\"type\":\"btn\",\"text\":\"查看\",\"event\":\"native://1-90-2?key_url=http%3A%2F%2F127.0.0.1%3A1%2Fnote\"}]}");
        // The expected text lists the title, the content and the button text in that order,
        // separated by " | ".
        assertEquals("通知 | 夜盘交易时间调整 | 查看", AppLauncher.dialogText(text));
        // The answer reached the page as a LightJSBridge.callbackFromNative call with the callback
        // id "7" given above and error_code "0".
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("LightJSBridge.callbackFromNative('7',{\"info\":{\"error_code\":\"0\""));
        ((ViewGroup) text.findViewById(R.id.btnContainer)).getChildAt(0).performClick();
        assertEquals("http://127.0.0.1:1/note", LightJSAPITest.started(app, "1-90-2").getStringExtra("key_url"));

        // A real PNG is written to the cache dir so the image dialog has a file to load. The 100
        // quality is ignored for PNG.
        File png = new File(app.getCacheDir(), "act.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The image type takes a local file path as its content, not a URL.
        Dialog image = openDialog("{\"type\":\"image\",\"content\":\"" + png.getAbsolutePath() + "\"}");
        assertTrue(image.findViewById(R.id.contentImageView).isShown());
        image.dismiss();

        Dialog url = openDialog("{\"type\":\"url\",\"content\":\"http://127.0.0.1:1/act.html\"}");
        // The url type puts a WebView as the first child of contentContainer. Only the last loaded
        // URL is checked, not the page content.
        WebView shown = (WebView) ((ViewGroup) url.findViewById(R.id.contentContainer)).getChildAt(0);
        assertEquals("http://127.0.0.1:1/act.html", shadowOf(shown).getLastLoadedUrl());
        url.dismiss();

        // The custom type renders its content as HTML, so the b tags drop out and only their text
        // remains.
        Dialog custom = openDialog("{\"type\":\"custom\",\"content\":\"<b>夜盘</b>提示\"}");
        assertEquals("夜盘提示", AppLauncher.dialogText(custom));
    }
}
