package com.wellebex.filegmu;

/**
 * Progress and outcome of a file download or preview (FileUtiles). onResult reports the finished
 * download and hands it on to onFinish (desc: the saved file's path, or the failure message).
 */
public interface IFileDownloadCallback {

    void onFinish(boolean result, String code, String desc);

    void onProgress(int current, int total, boolean result);

    void onError(String code, String desc);

    default void onResult(boolean success, String message, String filePath) {
        onFinish(success, success ? "0" : "10004", success ? filePath : message);
    }
}
