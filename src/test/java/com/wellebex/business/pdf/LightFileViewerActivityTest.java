package com.wellebex.business.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.filepdfgmu.R;
import com.wellebex.common.application.CommonApplication;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.plugin.HSJSCallbackManager;
import com.wellebex.standin.http.HttpStandIn;
import com.wellebex.standin.http.PdfFileFamily;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LightFileViewerActivityTest {

    /**
     * The bar's label once the countdown ends; while the countdown runs, the label has "(" and
     * more text after this.
     */
    private static final String AGREE = "我已阅读并同意以上内容";

    /** The page's JS callback of the reader call: keeps what it is answered. */
    static class PageCallback implements IPluginCallback {
        /**
         * Success objects in arrival order; array and failure callbacks are ignored, so only JSON
         * object successes count.
         */
        final List<JSONObject> answers = new ArrayList<>();

        public void sendSuccessInfoJavascript(JSONObject data) { answers.add(data); }
        public void sendSuccessInfoJavascript(JSONArray data) { }
        public void sendSuccessInfoJavascript(JSONObject data, boolean complete) { answers.add(data); }
        public void sendSuccessInfoJavascript(JSONArray data, boolean complete) { }
        public void sendFailInfoJavascript(JSONObject data, String errorCode, String errorExtInfo) { }
        public void sendFailInfoJavascript(JSONObject data, String errorCode, String errorExtInfo, boolean complete) { }
        public void sendFailInfoJavascript(String data, String errorCode, String errorCodeInfo, String errorExtInfo) { }
        public void sendFailInfoJavascript(String data, String errorCode, String errorCodeInfo, String errorExtInfo, boolean complete) { }
        public void sendFailInfoJavascript(String errorCode, String errorCodeInfo) { }
        public void sendFailInfoJavascript(String errorCode, String errorCodeInfo, boolean complete) { }
        public String getBundleUrl() { return null; }
    }

    private Application app;
    private HttpStandIn server;
    private PdfFileFamily files;
    private final PageCallback page = new PageCallback();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MyContentProvider.class);
        CommonApplication.init(app);
        server = HttpStandIn.start(0);
        files = new PdfFileFamily();
        server.add(files);
        // Stored under the "pdfPreview" names so the viewer's answer reaches page.
        HSJSCallbackManager.getInstance().storeJSCallback("pdfPreview", "pdfPreview", null, page);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens a 3-page agreement as the reader JS API does: gmu://file with filePath and param. */
    private LightFileViewerActivity openForcedReading(int countDownSeconds) throws Exception {
        String url = server.getBaseUrl() + files.publish("agreement.pdf", TestPdf.pages(3), "application/pdf");
        JSONObject param = new JSONObject().put("forceRead", true).put("countDownTime", countDownSeconds);
        JSONObject input = new JSONObject().put("filePath", url).put("param", param);
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_gmu_title", "风险揭示书");
        Activity h5 = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(0, GmuManager.getInstance().openGmu(h5, "gmu://file", input, bundle));
        Intent started = shadowOf(h5).getNextStartedActivity();
        LightFileViewerActivity viewer = Robolectric.buildActivity(LightFileViewerActivity.class, started).setup().get();
        TextView total = viewer.findViewById(R.id.totalPage);
        for (int i = 0; i < 500 && !"3".contentEquals(total.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("3", total.getText().toString());
        return viewer;
    }

    private static void lastPage(Activity viewer) {
        ((PDFView) viewer.findViewById(R.id.pdf_view)).jumpTo(2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void countDown(int seconds) {
        // Moves the main looper's clock on, firing the countdown's delayed ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void theConfirmBarUnlocksAtTheLastPageAfterTheCountdownAndAnswersThePage() throws Exception {
        LightFileViewerActivity viewer = openForcedReading(2);
        View bar = viewer.findViewById(R.id.linearBtm);
        TextView agree = viewer.findViewById(R.id.agreetext);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertFalse(bar.isClickable());
        assertTrue(agree.getText().toString().startsWith(AGREE + "("));

        // Three seconds is more than the two-second countdown, so the label loses its suffix; the
        // bar stays locked because the first page is still shown.
        countDown(3);
        assertEquals(AGREE, agree.getText().toString());
        assertFalse(bar.isClickable());

        lastPage(viewer);
        assertTrue(bar.isClickable());

        bar.performClick();
        assertEquals(1, page.answers.size());
        assertTrue(page.answers.get(0).getBoolean("finishReading"));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void reachingTheLastPageFirstWaitsForTheCountdown() throws Exception {
        LightFileViewerActivity viewer = openForcedReading(5);
        View bar = viewer.findViewById(R.id.linearBtm);

        // Last page first with a five-second countdown: after 2 s the bar is locked and a click
        // sends nothing, and after 6 s in all it unlocks.
        lastPage(viewer);
        countDown(2);
        assertFalse(bar.isClickable());
        bar.performClick();
        assertTrue(page.answers.isEmpty());

        countDown(4);
        assertTrue(bar.isClickable());
        assertEquals(AGREE, ((TextView) viewer.findViewById(R.id.agreetext)).getText().toString());
    }
}
