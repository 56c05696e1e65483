/*
 * Robolectric tests for AppUpgradeService. The download URL is written to ParamConfig, read back
 * as c_update_url and passed as the mDownloadUrl extra, and then the service is created and
 * started. startAndWait pumps the main looper until the NOTIFY_ID notification stops being
 * ongoing, which marks the end of the download, and returns that notification. The tests then
 * check its progress and title, the file in the cache directory, the server's download count and
 * the install intent.
 */
package com.wellebex.business.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.standin.http.Families;
import com.wellebex.standin.http.HttpStandIn;
import com.wellebex.standin.http.UpdateFamily;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** App upgrade: the package named by c_update_url is downloaded from the stand-in with progress shown. */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeServiceTest {

    private Application app;
    private HttpStandIn http;
    private UpdateFamily updates;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        new MyContentProvider().attachInfo(app, null);
        DBUtils.getInstance(app).init();
        HsConfiguration.getInstance().init(app);
        http = HttpStandIn.start(0);
        // Registers every family from Families, then keeps the UpdateFamily instance for
        // publishing packages and counting downloads.
        Families.all().forEach(http::add);
        updates = http.family(UpdateFamily.class);
    }

    @After
    public void tearDown() {
        http.stop();
    }

    private Notification startAndWait(String url) throws InterruptedException {
        // The value is set by the cUpdateUrl key and read by the name c_update_url. The extra
        // therefore carries the given url only if both refer to the same setting.
        HsConfiguration.getInstance().getParamConfig().setValue(ParamConfig.cUpdateUrl, url);
        Intent intent = new Intent(app, AppUpgradeService.class)
                .putExtra("mDownloadUrl", HsConfiguration.getInstance().getParamConfig().getConfig("c_update_url"));
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(AppUpgradeService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 400 times with 10 ms sleeps. A notification still carrying
        // FLAG_ONGOING_EVENT means the download is running. Past the limit, the method throws
        // instead of returning a partial result.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            Notification n = shadowOf(manager).getNotification(AppUpgradeService.NOTIFY_ID);
            if (n != null && (n.flags & Notification.FLAG_ONGOING_EVENT) == 0) {
                return n;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("download did not end");
    }

    @Test
    public void packageIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
        // 300,000 bytes from a fixed seed give the same content on every run. The byte-for-byte
        // comparison then proves the saved file is complete.
        byte[] apk = new byte[300_000];
        new Random(7).nextBytes(apk);
        String path = updates.publish("winner-6.3.7.apk", apk);

        Notification done = startAndWait(http.getBaseUrl() + path);

        assertEquals(100, done.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("下载完成，点击安装", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getCacheDir(), "upgrade.apk").toPath()));
        assertEquals(1, updates.downloads());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install URI must use the package's fileprovider authority.
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
    }

    @Test
    public void missingPackageReportsTheFailureAndInstallsNothing() throws Exception {
        // A path under UpdateFamily.PREFIX that was never published, so the server has nothing to
        // return for it.
        Notification failed = startAndWait(http.getBaseUrl() + UpdateFamily.PREFIX + "none.apk");

        assertEquals("新版本下载失败", failed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        // After the failed download, no upgrade.apk may be left in the cache.
        assertFalse(new File(app.getCacheDir(), "upgrade.apk").exists());
    }
}
