/*
 * Appends timestamped, tagged lines to a per-day text file under the app's files directory, and
 * lists those files for upload. Every public logging method goes through the one synchronized
 * append, which picks today's file from the current time, so a new file starts when the date
 * changes. Both append and getLogFiles find the directory through MyContentProvider's context, and
 * both do nothing when that context is null.
 */
package com.wellebex.common.utils;

import android.content.Context;

import com.wellebex.common.provider.MyContentProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The run log the user can upload for support: one text file per day (files/user_log/yyyy-MM-dd),
 * one line per entry, "HH:mm:ss.SSS [kind] text".
 */
public class UserLogUtils {

    private static final String LOG_DIR = "user_log";
    private static final UserLogUtils INSTANCE = new UserLogUtils();

    public static UserLogUtils getInstance() {
        return INSTANCE;
    }

    /** @return the paths of the stored day files, oldest first */
    public List<String> getLogFiles() {
        List<String> paths = new ArrayList<>();
        File dir = logDir();
        // listFiles gives null while the directory doesn't exist yet, so before the first entry is
        // written the result is an empty list.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            // File sorts by path; zero-padded year-month-day names in one directory therefore sort
            // in calendar order.
            Arrays.sort(files);
            for (File f : files) {
                paths.add(f.getAbsolutePath());
            }
        }
        return paths;
    }

    public void writeLog(String text) {
        append("信息", text);
    }

    /** A user operation or app event. */
    public void logEvent(String event) {
        append("事件", event);
    }

    public void logConnection(String status) {
        append("连接", status);
    }

    public void logTradePush(String text) {
        append("推送", text);
    }

    public void logRequest(String text) {
        append("请求", text);
    }

    public void logRequest(int functionId, String codes) {
        append("请求", functionId + " " + codes);
    }

    public void logResponse(int functionId) {
        append("应答", String.valueOf(functionId));
    }

    public void logResponseError(int functionId, String errorNo, String errorInfo) {
        append("应答", functionId + " 错误 " + errorNo + " " + errorInfo);
    }

    public void logError(String text) {
        append("错误", text);
    }

    public void logError(String type, String message) {
        append("错误", type + " " + message);
    }

    public void logFailure(int functionId, String errorNo, String message) {
        append("失败", functionId + " " + errorNo + " " + message);
    }

    public void logSuccess(int functionId) {
        append("成功", String.valueOf(functionId));
    }

    public void onPageStart(String page) {
        append("页面", page + " 进入");
    }

    public void onPageEnd(String page) {
        append("页面", page + " 离开");
    }

    public void onPageDestroy(String page) {
        append("页面", page + " 关闭");
    }

    /**
     * Synchronized on the shared instance, so each line's open, write and close finishes before
     * another caller's append starts.
     */
    private synchronized void append(String kind, String text) {
        File dir = logDir();
        // The directory is created on first use; if that fails, the entry is dropped without an
        // exception.
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return;
        }
        // One Date feeds both the file name and the line's time, so an entry written around
        // midnight lands in the file whose day matches its own timestamp.
        Date now = new Date();
        // The formats are built on each call and use the device's default time zone, so a new day
        // file starts at local midnight.
        File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
        String line = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now)
                + " [" + kind + "] " + text + "\n";
        // The file is opened in append mode and closed after each line; an I/O failure loses only
        // this entry and is passed to HsLog.
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            HsLog.error(e);
        }
    }

    private static File logDir() {
        Context context = MyContentProvider.getAppContext();
        return context == null ? null : new File(context.getFilesDir(), LOG_DIR);
    }
}
