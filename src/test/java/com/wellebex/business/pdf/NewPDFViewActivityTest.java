/*
 * Robolectric tests that open NewPDFViewActivity with a link and a name in its intent, serve a
 * generated PDF from a local HttpStandIn server, and then check the page count, the header title
 * and how many times the file was fetched. setUp brings up the application, the content provider
 * and CommonApplication, then starts a server with a PdfFileFamily attached. tearDown stops that
 * server after each test. awaitPages pumps the main looper so the results of the background
 * download reach the viewer.
 */
package com.wellebex.business.pdf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.github.barteksc.pdfviewer.PDFView;
import com.wellebex.business.R;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class NewPDFViewActivityTest {

    private Application app;
    private HttpStandIn server;
    private PdfFileFamily files;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MyContentProvider.class);
        CommonApplication.init(app);
        // Port 0 lets the system choose a free port, so links are always built from getBaseUrl
        // rather than from a fixed port.
        server = HttpStandIn.start(0);
        files = new PdfFileFamily();
        server.add(files);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Puts the link and name extras on the intent and drives the activity through setup (create,
     * start, resume), so the download has begun before this returns.
     */
    private NewPDFViewActivity open(String link, String name) {
        Intent intent = new Intent(app, NewPDFViewActivity.class).putExtra("link", link).putExtra("name", name);
        return Robolectric.buildActivity(NewPDFViewActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the viewer shows pages (the download runs on other threads). */
    static int awaitPages(PDFView view) throws InterruptedException {
        // Runs up to 500 rounds of about 10 ms each, roughly five seconds. If no pages appear it
        // returns 0, so the caller's assertion reports the miss instead of hanging.
        for (int i = 0; i < 500 && view.getPageCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return view.getPageCount();
    }

    @Test
    public void downloadsThePdfAndShowsItsPagesUnderItsName() throws Exception {
        String link = server.getBaseUrl() + files.publish("report.pdf", TestPdf.pages(3), "application/pdf");

        NewPDFViewActivity activity = open(link, "研究报告");

        assertEquals(3, awaitPages((PDFView) activity.findViewById(R.id.pdfView)));
        assertEquals("研究报告", activity.getHeaderView().getTitleView().getText().toString());
        // Exactly one fetch shows that a single open downloads the file once.
        assertEquals(1, files.downloads("report.pdf"));
    }

    @Test
    public void withStorageAllowedASavedCopyIsShownWithoutDownloadingAgain() throws Exception {
        // Mounted storage plus the write permission is the case where a copy may be kept. The
        // second open must then be served from that copy, which the final download count of one
        // checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String link = server.getBaseUrl() + files.publish("notice.pdf", TestPdf.pages(2), "application/pdf");

        assertEquals(2, awaitPages((PDFView) open(link, "公告").findViewById(R.id.pdfView)));
        assertEquals(2, awaitPages((PDFView) open(link, "公告").findViewById(R.id.pdfView)));

        assertEquals(1, files.downloads("notice.pdf"));
    }
}
