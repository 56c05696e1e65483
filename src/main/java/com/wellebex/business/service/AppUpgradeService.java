/*
 * A started service. onStartCommand validates the URL, marks a download in progress and starts a
 * worker thread. download streams the body into upgrade.apk in the cache directory, raising
 * notification progress as it goes. finish is then posted to the main thread; it either opens the
 * installer through a FileProvider URI or deletes the file, and stops the service. Every status
 * goes to a single notification id, so each update replaces the previous one.
 */
package com.wellebex.business.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.HsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 后台下载新版本安装包（extra mDownloadUrl），在通知栏显示下载进度，下载完成后打开安装界面。
 * 同一时间只下载一个包。
 */
public class AppUpgradeService extends Service {
    public static final String EXTRA_DOWNLOAD_URL = "mDownloadUrl";
    /**
     * A fixed id, so progress, completion and failure all update one notification instead of
     * stacking.
     */
    static final int NOTIFY_ID = 0x5e01;
    private static final String CHANNEL_ID = "app_upgrade";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean downloading;
    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String url = intent == null ? null : intent.getStringExtra(EXTRA_DOWNLOAD_URL);
        // A request that arrives while downloading is ignored without stopSelf, so the running
        // download keeps the service alive. An empty URL with nothing running stops the service at
        // once.
        if (url == null || url.trim().length() == 0 || downloading) {
            if (!downloading) {
                stopSelf();
            }
            return START_NOT_STICKY;
        }
        // Set before the thread starts, so a second start command that arrives immediately is
        // already ignored.
        downloading = true;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification cannot be posted without a channel. Low importance keeps
        // the repeated updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本升级", NotificationManager.IMPORTANCE_LOW));
        }
        notifyProgress("正在下载新版本", 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fixed file name means each download overwrites the previous package.
                download(url.trim(), new File(getCacheDir(), "upgrade.apk"));
            }
        }, "app-upgrade").start();
        return START_NOT_STICKY;
    }

    private void download(String url, File target) {
        boolean ok = false;
        // try-with-resources closes the response, and with it the body stream, on every path. An
        // invalid URL throws in Request.Builder and ends in the catch with ok still false.
        try (Response response = OkHttpUtils.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (response.isSuccessful() && body != null) {
                long total = body.contentLength();
                long done = 0;
                int lastPercent = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // For example, 512000 of 1024000 bytes gives 50. When the length is
                        // unknown (-1) the percent stays 0.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        // Only a rise is posted, so there are at most 99 updates however small the
                        // chunks are. 100 is left for finish so the bar never reads complete
                        // before the file is checked.
                        if (percent > lastPercent && percent < 100) {
                            lastPercent = percent;
                            notifyProgress("正在下载新版本", percent);
                        }
                    }
                }
                // An unknown length counts as success once the stream ends. A known length must be
                // matched exactly, so a cut connection counts as failure.
                ok = total <= 0 || done == total;
            }
        } catch (Exception e) {
            HsLog.error("upgrade download failed: " + e.getMessage());
        }
        final boolean success = ok;
        // finish runs on the main thread, which resets the flag and starts the installer Activity
        // there.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finish(success, target);
            }
        });
    }

    private void finish(boolean success, File apk) {
        downloading = false;
        if (success) {
            notifyProgress("下载完成，点击安装", 100);
            // The authority must match a FileProvider declared in the manifest for the cache
            // directory; otherwise getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed to start an Activity from a Service. The grant lets the installer
            // read the content URI.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(install);
        } else {
            // The partial file is removed, so no incomplete package is left for the installer.
            apk.delete();
            notifyProgress("新版本下载失败", -1);
        }
        stopSelf();
    }

    /** percent 为 -1 时表示失败，不显示进度条 */
    private void notifyProgress(String title, int percent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setOnlyAlertOnce(true)
                .setOngoing(percent >= 0 && percent < 100);
        if (percent >= 0) {
            builder.setProgress(100, percent, false).setContentText(percent + "%");
        }
        notificationManager.notify(NOTIFY_ID, builder.build());
    }
}
