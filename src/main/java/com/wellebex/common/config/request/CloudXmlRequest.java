/*
 * Fetches a fixed cloud configuration URL, writes the response body to cloud_common_config.xml in
 * an app-private folder, and reports the outcome through an optional callback. requestConfig
 * starts the request. The anonymous Callback's onResponse saves the bytes, and notifyResult turns
 * the resulting boolean into onSuccess or onFailure. The folder path is fixed at construction. The
 * save step, getFilePath and cacheExists all build the same path from it, so cacheExists sees
 * whatever a successful save wrote.
 */
package com.wellebex.common.config.request;

import android.content.Context;

import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.network.WinnerAPIRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class CloudXmlRequest {

    private static final String cacheDirName = "future_cloud";

    /**
     * Computed once from the Context's files directory, so the Context itself is not kept after
     * construction.
     */
    private String dirPath;
    private CloudRequestCallBack callBack;

    public CloudXmlRequest(CloudRequestCallBack callBack, Context context) {
        this.callBack = callBack;
        this.dirPath = context.getFilesDir().getPath() + File.separator + cacheDirName;
    }

    public void requestConfig() {
        OkHttpUtils.get(WinnerAPIRequest.cloudConfigUrl, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                notifyResult(false);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                if (response.isSuccessful() && response.body()!=null) {
                    boolean success = false;
                    // Any exception while reading the body or writing the file leaves success
                    // false, so the caller gets onFailure instead of an exception.
                    try {
                        success = saveBytes(response.body().bytes());
                    } catch (Exception e) {}
                    notifyResult(success);
                } else {
                    // On an unsuccessful status the body is never read, so it is closed here to
                    // release the connection.
                    if (response.body() != null) {
                        response.body().close();
                    }
                    notifyResult(false);
                }
            }

            private void notifyResult(boolean success) {
                // With a null callback the file is still written, but nobody is told the result.
                if (callBack == null) {
                    return;
                }
                if (success) {
                    callBack.onSuccess();
                } else {
                    callBack.onFailure();
                }
            }

            private boolean saveBytes(byte[] data) {
                File dirFile = new File(dirPath);
                // mkdirs also creates missing parent folders; if the folder cannot be made,
                // nothing is written and onFailure follows.
                if (!dirFile.exists() && !dirFile.mkdirs()) {
                    return false;
                }
                boolean success = true;
                FileOutputStream fos = null;
                try {
                    File file = new File(getFilePath());
                    // Opening the stream truncates an existing file. A write that stops midway
                    // deletes the partial file, so cacheExists does not report it.
                    fos = new FileOutputStream(file);
                    fos.write(data);
                    fos.flush();
                } catch (Exception e) {
                    success = false;
                    // Rebuilds the same path as file, because file is out of scope in this block.
                    new File(getFilePath()).delete();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e) {}
                    }
                }
                return success;
            }

        });
    }

    public String getDirPath() {
        return dirPath;
    }

    public String getFilePath() {
        return getDirPath() + File.separator + getFileName();
    }

    protected boolean fileExists(String filePath) {
        boolean exists = false;
        try {
            exists = new File(filePath).exists();
        } catch (Exception e) {
        }
        return exists;
    }

    public boolean cacheExists() {
        return fileExists(getFilePath());
    }

    /**
     * getFilePath and cacheExists both build on this name, so changing it moves the cached file.
     */
    public String getFileName() {
        return "cloud_common_config.xml";
    }

    public interface CloudRequestCallBack {

        /**
         * success
         */
        void onSuccess();

        /**
         * 下载失败
         */
        void onFailure();
    }
}
