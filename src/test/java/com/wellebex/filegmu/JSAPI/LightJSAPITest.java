/*
 * Runs LightJSAPI's file methods in a Robolectric app, against a real local HTTP server and a stub
 * host page. setUp starts the hybrid framework, grants storage permissions and starts HostPage. It
 * also creates the transfer and Download folders, starts HttpStandIn on a free port to serve
 * FileFamily's files, and routes every API answer to Answers. Downloads answer from other threads,
 * so waitFor polls while running queued main-looper tasks. The tests then check files on disk,
 * intents started from the page, and the success or failure answers.
 */
package com.wellebex.filegmu.JSAPI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ListView;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.filegmu.fileselect.FileSelectorActivity;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.LightResourcePathUtils;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.standin.http.FileFamily;
import com.wellebex.standin.http.HttpStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LightJSAPITest {

    /** A hybrid page hosting the file API. */
    public static class HostPage extends PageBaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is applied before super.onCreate, where the base page sets itself up.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        /**
         * The page shows nothing; the tests need it only as a live activity that starts other
         * activities.
         */
        @Override
        protected void onSetContentView(Context context, ViewGroup content) {
        }
    }

    /** The page's JS callback: keeps every answer. */
    static class Answers implements IPluginCallback {
        /**
         * successes and keeps grow together, with one keep flag for each success, and each failure
         * is stored as "code info" text; the synchronized methods let download threads add answers
         * while the test thread reads them.
         */
        final List<JSONObject> successes = new ArrayList<>();
        final List<Boolean> keeps = new ArrayList<>();
        final List<String> failures = new ArrayList<>();

        /**
         * This throws when no success has arrived yet, so the waitFor conditions check the size
         * first.
         */
        synchronized JSONObject last() {
            return successes.get(successes.size() - 1);
        }

        synchronized int count() {
            return successes.size() + failures.size();
        }

        /**
         * An answer without a keep flag is recorded as keep false, and null data is stored as an
         * empty object so indexes stay aligned with keeps.
         */
        public synchronized void sendSuccessInfoJavascript(JSONObject data) { sendSuccessInfoJavascript(data, false); }
        /**
         * The JSONArray and string-based variants record nothing, so answers sent through them
         * never reach the lists.
         */
        public void sendSuccessInfoJavascript(JSONArray data) { }
        public synchronized void sendSuccessInfoJavascript(JSONObject data, boolean keep) {
            successes.add(data == null ? new JSONObject() : data);
            keeps.add(keep);
        }
        public void sendSuccessInfoJavascript(JSONArray data, boolean complete) { }
        public synchronized void sendFailInfoJavascript(JSONObject data, String errorCode, String errorExtInfo) {
            failures.add(errorCode + " " + errorExtInfo);
        }
        /**
         * The complete flag is dropped and the answer is recorded like any other failure.
         */
        public void sendFailInfoJavascript(JSONObject data, String errorCode, String errorExtInfo, boolean complete) {
            sendFailInfoJavascript(data, errorCode, errorExtInfo);
        }
        public void sendFailInfoJavascript(String data, String errorCode, String errorCodeInfo, String errorExtInfo) { }
        public void sendFailInfoJavascript(String data, String errorCode, String errorCodeInfo, String errorExtInfo, boolean complete) { }
        public void sendFailInfoJavascript(String errorCode, String errorCodeInfo) { }
        public void sendFailInfoJavascript(String errorCode, String errorCodeInfo, boolean complete) { }
        public String getBundleUrl() { return null; }
    }

    private Application app;
    private ActivityController<HostPage> hostController;
    private HostPage host;
    private HttpStandIn server;
    /**
     * Holds the bytes the server sends for /gmufile/<name> URLs.
     */
    private final FileFamily files = new FileFamily();
    private final Answers answers = new Answers();
    private final LightJSAPI api = new LightJSAPI();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HybridCore.initHybridFramework(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        hostController = Robolectric.buildActivity(HostPage.class).setup();
        host = hostController.get();
        // as on a device: the framework's folder (GmuManager.init) and the shared Download folder exist
        new File(AppConfig.QII__LOCAL_FILEPATH_TRANSFER).mkdirs();
        new File(Environment.getExternalStorageDirectory(), "download").mkdirs();
        // Port 0 lets the system choose a free port, and getBaseUrl reports the address that was
        // chosen.
        server = HttpStandIn.start(0).add(files);
        api.setPluginCallback(answers);
    }

    @After
    public void tearDown() {
        // Stopping the server releases its port between tests.
        server.stop();
    }

    /**
     * Arguments alternate key then value, so an odd count would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static JSONObject json(Object... keysAndValues) throws Exception {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        // Seeding with the size makes each size give the same bytes on every run, and different
        // sizes give different content, such as the 100 and 200 bytes in the overwrite test.
        new Random(size).nextBytes(data);
        return data;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition gets 10 seconds; each pass sleeps 10 ms, then runs main-looper tasks so
        // that answers posted there can arrive.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private byte[] load(String path) throws Exception {
        // load answers before it returns, with exactly one new success whose result is the file
        // content in Base64.
        int before = answers.successes.size();
        api.load(json("path", path));
        assertEquals(before + 1, answers.successes.size());
        return Base64.decode(answers.last().getString("result"), Base64.DEFAULT);
    }

    @Test
    public void saveFromBase64ThenLoadGivesTheSameBytes() throws Exception {
        byte[] data = bytes(3000);
        // useSandbox puts the file under the transfer folder, and the leading slash is dropped, so
        // /docs/a.bin lands at docs/a.bin.
        api.save(json("path", "/docs/a.bin", "data", Base64.encodeToString(data, Base64.NO_WRAP), "useSandbox", true));

        assertTrue(answers.failures.toString(), answers.failures.isEmpty());
        assertTrue(new File(AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "docs/a.bin").isFile());
        assertArrayEquals(data, load("docs/a.bin"));
    }

    @Test
    public void overwriteDecidesWhetherAnExistingFileIsReplaced() throws Exception {
        byte[] first = bytes(100);
        byte[] second = bytes(200);
        api.save(json("path", "b.bin", "data", Base64.encodeToString(first, Base64.NO_WRAP), "useSandbox", true));
        // Without overwrite, the second save leaves the first content in place.
        api.save(json("path", "b.bin", "data", Base64.encodeToString(second, Base64.NO_WRAP), "useSandbox", true));
        assertArrayEquals(first, load("b.bin"));

        api.save(json("path", "b.bin", "data", Base64.encodeToString(second, Base64.NO_WRAP), "useSandbox", true,
                "overwrite", true));
        assertArrayEquals(second, load("b.bin"));
    }

    @Test
    public void saveFromUrlReportsProgressThenLoadGivesTheSameBytes() throws Exception {
        byte[] data = bytes(200_000);
        files.put("report.bin", data, "application/octet-stream");
        // The large body lets the download report progress before its last answer.
        api.save(json("path", "dl/report.bin", "url", server.getBaseUrl() + "/gmufile/report.bin", "useSandbox", true));

        // Waiting ends on the first failure or on a success whose complete field is true.
        waitFor(() -> !answers.failures.isEmpty() || answers.successes.size() > 0 && answers.last().optBoolean("complete"));
        assertTrue(answers.failures.toString(), answers.failures.isEmpty());
        JSONObject done = answers.last();
        assertEquals(data.length, done.getDouble("currentSize"), 0);
        assertEquals(data.length, done.getDouble("totalSize"), 0);
        // The final answer carries keep false.
        assertFalse(answers.keeps.get(answers.keeps.size() - 1));
        assertArrayEquals(data, load("dl/report.bin"));
    }

    @Test
    public void saveFromUrlWithNoPageOpenStillSavesTheFile() throws Exception {
        byte[] data = bytes(3000);
        files.put("late.bin", data, "application/octet-stream");
        // The page is destroyed before the call, yet the download still writes the file.
        hostController.pause().stop().destroy();
        api.save(json("path", "late.bin", "url", server.getBaseUrl() + "/gmufile/late.bin", "useSandbox", true));

        waitFor(() -> !answers.failures.isEmpty() || answers.successes.size() > 0 && answers.last().optBoolean("complete"));
        assertTrue(answers.failures.toString(), answers.failures.isEmpty());
        assertArrayEquals(data, load("late.bin"));
    }

    @Test
    public void pathWithParentStepsIsRefused() throws Exception {
        // Each of the three calls has a ".." step and fails with 10002.
        api.save(json("path", "docs/../../secret.txt", "data", "QUJD", "useSandbox", true));
        api.load(json("path", "../shared_prefs/x.xml"));
        api.getSavedFileList(json("isolationPath", "../.."));

        assertEquals(3, answers.failures.size());
        for (String failure : answers.failures) {
            assertEquals("10002 参数格式不正确:路径中不能包含..", failure);
        }
        // Confirms that nothing was written above the transfer folder.
        assertFalse(new File(AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "../secret.txt").exists());
    }

    @Test
    public void previewOfRemotePdfDownloadsItAndOpensTheFileViewer() throws Exception {
        byte[] pdf = bytes(5000);
        files.put("guide.pdf", pdf, "application/pdf");
        api.preview(json("url", server.getBaseUrl() + "/gmufile/guide.pdf", "title", "开户指南"));

        // The download runs off the test thread, so the started intent has to be waited for.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(host).getNextStartedActivity();
        assertEquals("gmu://file", viewer.getDataString());
        assertEquals("开户指南", viewer.getStringExtra("bundle_key_gmu_title"));
        JSONObject input = ((GmuConfig) viewer.getParcelableExtra(GmuManager.BUNDLE_KEY_GMU_CONFIG)).getInputParams();
        File downloaded = new File(input.getString("filePath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "download/previewcache/guide.pdf").getAbsolutePath(),
                downloaded.getAbsolutePath());
        assertTrue(input.getBoolean("isPreview"));
        assertArrayEquals(pdf, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void previewOfAnotherTypeIsHandedToOtherAppsThroughTheProvider() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        try (FileOutputStream out = new FileOutputStream(new File(dir, "chart.png"))) {
            out.write(bytes(64));
        }
        // A URL starting with / is looked up in the shared Download folder; a non-PDF file is
        // offered to other apps through ACTION_VIEW with a content URI from the app's provider and
        // read permission, and the call answers complete at once.
        api.preview(json("url", "/chart.png"));

        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", view.getType());
        assertEquals("content://" + app.getPackageName() + ".filegmu.provider/filegmu_download/chart.png",
                view.getDataString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(answers.last().getBoolean("complete"));
    }

    @Test
    public void downloadTaskFinishesWithTmpFileThatCanBeSavedListedAndRemoved() throws Exception {
        byte[] data = bytes(150_000);
        files.put("statement.csv", data, "text/csv");
        // downloadBuild only creates the task and answers with its taskId; downloadFile starts the
        // transfer.
        api.downloadBuild(json("url", server.getBaseUrl() + "/gmufile/statement.csv"));
        String taskId = answers.last().getString("taskId");

        api.downloadFile(json("taskId", taskId));
        // Answers arrive in order: the taskId, one header answer, progress answers ending at 100,
        // then finish.
        waitFor(() -> answers.count() > 1 && "finish".equals(answers.last().optString("type")));
        assertTrue(answers.failures.isEmpty());
        assertEquals("header", answers.successes.get(1).getString("type"));
        JSONObject progress = answers.successes.get(answers.successes.size() - 2);
        assertEquals("progress", progress.getString("type"));
        assertEquals(100, progress.getInt("progress"));
        JSONObject finish = answers.last();
        assertEquals(200, finish.getInt("statusCode"));
        assertEquals(0, finish.getInt("errorCode"));
        String tmp = finish.getString("tempFilePath");
        assertTrue(tmp, tmp.startsWith("LightResource://tmp_") && tmp.endsWith(".csv"));

        api.getFileInfo(json("filePath", tmp));
        assertEquals(String.valueOf(data.length), answers.last().getString("size"));

        // saveFile moves the temporary file into the common saved area, so the bytes appear under
        // the saved path and the temporary file is gone.
        api.saveFile(json("filePath", tmp));
        String saved = answers.last().getString("savedFilePath");
        assertArrayEquals(data, Files.readAllBytes(new File(LightResourcePathUtils.lightResourceToGmuCommonPath(saved)).toPath()));
        assertFalse(new File(LightResourcePathUtils.lightResourceToGmuCustomPath(tmp, "commonTempFile")).exists());

        // Empty parameters list every saved file.
        api.getSavedFileList(new JSONObject());
        JSONArray list = answers.last().getJSONArray("fileList");
        assertEquals(1, list.length());
        assertEquals(saved, list.getJSONObject(0).getString("path"));
        assertEquals(data.length, list.getJSONObject(0).getLong("size"));

        api.removeSavedFile(json("filePath", saved));
        api.getSavedFileList(new JSONObject());
        assertEquals(0, answers.last().getJSONArray("fileList").length());
        // Removing an already removed file fails with code 10003, the first failure in this test.
        api.removeSavedFile(json("filePath", saved));
        assertTrue(answers.failures.get(0).startsWith("10003"));
    }

    @Test
    public void downloadOfMissingFileFinishesWithHttpError() throws Exception {
        api.downloadBuild(json("url", server.getBaseUrl() + "/gmufile/none.pdf"));
        api.downloadFile(json("taskId", answers.last().getString("taskId")));

        waitFor(() -> answers.count() > 1 && "finish".equals(answers.last().optString("type")));
        JSONObject finish = answers.last();
        assertEquals(404, finish.getInt("statusCode"));
        // A 404 finishes with errorCode 10, the status as result, and no temporary file.
        assertEquals(10, finish.getInt("errorCode"));
        assertEquals("404", finish.getString("result"));
        assertFalse(finish.has("tempFilePath"));
    }

    @Test
    public void downloadWithoutContentLengthFinishesWithIoError() throws Exception {
        // a host that streams the file chunked, with no Content-Length
        server.add(call -> {
            // Returning false leaves paths not handled here to the other handler.
            if (!"/stream/report.csv".equals(call.path)) {
                return false;
            }
            call.exchange.sendResponseHeaders(200, 0);
            call.exchange.getResponseBody().write(bytes(5000));
            return true;
        });
        api.downloadBuild(json("url", server.getBaseUrl() + "/stream/report.csv"));
        api.downloadFile(json("taskId", answers.last().getString("taskId")));

        waitFor(() -> answers.count() > 1 && "finish".equals(answers.last().optString("type")));
        JSONObject finish = answers.last();
        assertEquals(200, finish.getInt("statusCode"));
        // Without a length, the transfer ends with errorCode 4 even though the status is 200.
        assertEquals(4, finish.getInt("errorCode"));
        assertFalse(finish.has("tempFilePath"));
    }

    @Test
    public void chooseFileReturnsThePickedFile() throws Exception {
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        docs.mkdirs();
        byte[] data = bytes(700);
        try (FileOutputStream out = new FileOutputStream(new File(docs, "contract.txt"))) {
            out.write(data);
        }
        // chooseFile starts the selector for a result; the test builds that activity from the
        // request, clicks docs/ then the file, and passes the result back to the host page.
        api.chooseFile(new JSONObject());

        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(LightJSAPI.REQUEST_SELECT_FILE, request.requestCode);
        FileSelectorActivity selector = Robolectric.buildActivity(FileSelectorActivity.class, request.intent).setup().get();
        clickEntry(selector, "docs/");
        clickEntry(selector, "contract.txt");
        ShadowActivity selectorShadow = shadowOf(selector);
        // Picking a file finishes the selector.
        assertTrue(selector.isFinishing());
        shadowOf(host).receiveResult(request.intent, selectorShadow.getResultCode(), selectorShadow.getResultIntent());

        JSONObject picked = answers.last();
        assertEquals("contract.txt", picked.getString("originalFileName"));
        String path = picked.getString("filePath");
        // The picked file is copied into LightResource storage with its extension kept, and its
        // original name is reported.
        assertTrue(path, path.startsWith("LightResource://") && path.endsWith(".txt"));
        assertArrayEquals(data, Files.readAllBytes(new File(LightResourcePathUtils.lightResourceToGmuCommonPath(path)).toPath()));
    }

    /**
     * Clicks the entry whose adapter item equals the label, with folders shown ending in "/", and
     * fails the test when no entry matches.
     */
    private static void clickEntry(FileSelectorActivity selector, String label) {
        ListView list = findList(selector.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /**
     * Searches depth-first and returns the first ListView found, or null if there is none.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
