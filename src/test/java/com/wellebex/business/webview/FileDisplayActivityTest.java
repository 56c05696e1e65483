/*
 * Tests that FileDisplayActivity downloads the file named by its link extra, saves it under the
 * app cache, and starts a chooser wrapping an ACTION_VIEW intent for it. setUp registers
 * MyContentProvider and initialises CommonApplication, then starts an HttpStandIn server that
 * serves files published through PdfFileFamily. tearDown stops that server after each test.
 */
package com.wellebex.business.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.wellebex.common.application.CommonApplication;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.standin.http.HttpStandIn;
import com.wellebex.standin.http.PdfFileFamily;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FileDisplayActivityTest {

    private Application app;
    private HttpStandIn server;
    private PdfFileFamily files;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MyContentProvider.class);
        CommonApplication.init(app);
        server = HttpStandIn.start(0);
        files = new PdfFileFamily();
        server.add(files);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aDocumentIsDownloadedAndHandedToAViewerApp() throws Exception {
        byte[] document = "交易规则".getBytes(StandardCharsets.UTF_8);
        // publish returns a path, which is appended to the server's base URL to form the link
        // extra. The bytes are served with a generic binary type, yet a specific document type is
        // expected on the view intent below.
        String link = server.getBaseUrl() + files.publish("rules.docx", document, "application/octet-stream");
        Intent intent = new Intent(app, FileDisplayActivity.class).putExtra("link", link).putExtra("name", "交易规则");
        FileDisplayActivity activity = Robolectric.buildActivity(FileDisplayActivity.class, intent).setup().get();

        Intent chooser = null;
        // Polls because the chooser is started only after the download completes. Each pass idles
        // the main looper and sleeps 10 ms, up to 500 times, which is about five seconds.
        for (int i = 0; i < 500 && chooser == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(chooser);
        // The chooser carries the actual view intent in EXTRA_INTENT.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("交易规则", activity.getHeaderView().getTitleView().getText().toString());
        Uri uri = view.getData();
        // The file is handed over as a content URI whose authority is the package name plus
        // .fileprovider, not as a file path.
        assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", view.getType());
        // The saved copy keeps the published name inside a file_display folder of the cache
        // directory. Its bytes must equal the served ones exactly.
        File saved = new File(new File(app.getCacheDir(), "file_display"), "rules.docx");
        assertArrayEquals(document, Files.readAllBytes(saved.toPath()));
    }
}
