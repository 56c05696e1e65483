/*
 * Robolectric tests for DownFileUtil.downloadFileFromServer against an HttpStandIn that serves the
 * files put into a FileFamily. One test asks for a file that was never put; the other saves one.
 * setUp grants storage permissions and sends each handler message's obj into answers. download
 * then polls the main looper until an answer arrives and requires that it is the only one.
 */
package com.wellebex.share.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.standin.http.FileFamily;
import com.wellebex.standin.http.HttpStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Downloads a file to a path and tells its handler the path of the saved file, or null. */
@RunWith(RobolectricTestRunner.class)
public class DownFileUtilTest {

    private Application app;
    private HttpStandIn server;
    /**
     * Files put here are served under /gmufile/ on the server's base URL, which is how download
     * builds its address.
     */
    private final FileFamily files = new FileFamily();
    private final List<Object> answers = new ArrayList<>();
    private Handler handler;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HybridCore.initHybridFramework(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = HttpStandIn.start(0).add(files);
        // The callback returns the result of add, always true, so each message counts as handled.
        handler = new Handler(Looper.getMainLooper(), message -> answers.add(message.obj));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object download(String name, File to) throws InterruptedException {
        DownFileUtil.downloadFileFromServer(server.getBaseUrl() + "/gmufile/" + name, to.getPath(), handler);
        // Waits up to 10 seconds, idling the main looper every 10 ms so the handler receives the
        // message sent from the download.
        for (long end = System.currentTimeMillis() + 10000; answers.isEmpty(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A second answer already delivered by now fails the test.
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    public void aFailedDownloadAnswersWithNoPathAndLeavesNoFile() throws Exception {
        // An open page exists here but not in the success test, so the answer is exercised with
        // and without one.
        Robolectric.buildActivity(FragmentActivity.class).setup();
        File to = new File(app.getFilesDir(), "docs/none.pdf");

        // none.pdf was never put, so the answer is null and nothing is left at the target path.
        assertNull(download("none.pdf", to));
        assertFalse(to.exists());
    }

    @Test
    public void withNoPageOpenTheFileIsStillSaved() throws Exception {
        byte[] data = "a short statement".getBytes("UTF-8");
        files.put("statement.txt", data, "text/plain");
        File to = new File(app.getFilesDir(), "docs/statement.txt");

        assertEquals(to.getPath(), download("statement.txt", to));
        assertArrayEquals(data, Files.readAllBytes(to.toPath()));
    }
}
