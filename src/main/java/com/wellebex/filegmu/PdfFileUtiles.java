/*
 * Fetches a URL on a pool thread and streams it into a new temp file in the cache's pdfcache
 * directory, reporting to the callback that was set before. download only schedules the work.
 * downloadNow runs the whole sequence: connect, require HTTP 200, make the directory, copy with
 * progress after each chunk, then report the file path. Every failure goes through failed with
 * code 10004. The callback field is read on the worker thread, so it should be set before
 * download, and its methods run off the main thread.
 */
package com.wellebex.filegmu;

import com.wellebex.gmubase.manager.HSThreadPool;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.URLWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads a remote PDF for the viewer into the app's cache (pdfcache/) off the main thread.
 * The callback gets progress in bytes, then onDownloadFinished(true, url, file) or
 * onDownloadFailed(code, message).
 */
public class PdfFileUtiles {

    private static final int TIMEOUT_MS = 15000;

    private IPdfFileDownloadCallback downloadCallback;

    public void setDownloadCallback(IPdfFileDownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    public void download(final String url) {
        new HSThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                downloadNow(url);
            }
        });
    }

    private void downloadNow(String url) {
        HttpURLConnection connection = new URLWrapper(url).openConnection(null, TIMEOUT_MS, null, null, null,
                true, null, null, null);
        if (connection == null) {
            failed("10004", "无法连接:" + url);
            return;
        }
        File tmpFile = null;
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                failed("10004", "下载失败:HTTP " + status);
                return;
            }
            File dir = new File(HybridCore.getInstance().getContext().getCacheDir(), "pdfcache");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                failed("10004", "无法创建目录:" + dir);
                return;
            }
            tmpFile = File.createTempFile("pdf_", ".pdf", dir);
            // getContentLength returns -1 when the length is unknown or doesn't fit an int, and
            // the callback then receives -1 as the total.
            int total = connection.getContentLength();
            int current = 0;
            // try-with-resources closes both streams before the empty-download check; each chunk
            // of up to 64 KB triggers one progress call with result false.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmpFile)) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    if (downloadCallback != null) {
                        downloadCallback.onProgress(current, total, false);
                    }
                }
            }
            // An empty body counts as a failure and its empty temp file is removed, so the caller
            // never receives a zero-byte file.
            if (current == 0) {
                tmpFile.delete();
                failed("10004", "下载文件失败!");
                return;
            }
            if (downloadCallback != null) {
                downloadCallback.onDownloadFinished(true, url, tmpFile.getAbsolutePath());
            }
        } catch (Exception e) {
            if (tmpFile != null) {
                tmpFile.delete();
            }
            failed("10004", "API内部错误:" + e.getMessage());
        } finally {
            // Runs on every path once a connection exists, including the early HTTP-status and
            // directory failures.
            connection.disconnect();
        }
    }

    private void failed(String code, String message) {
        if (downloadCallback != null) {
            downloadCallback.onDownloadFailed(code, message);
        }
    }
}
