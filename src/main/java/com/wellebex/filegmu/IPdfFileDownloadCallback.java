/*
 * Download outcome callbacks; FileViewerActivity loads tmpFile on finish and shows its failure
 * dialog otherwise.
 */
package com.wellebex.filegmu;

public interface IPdfFileDownloadCallback {
    void onDownloadFinished(boolean isSuccess, String path, String tmpFile);
    void onDownloadFailed(String errCode, String errMsg);
    void onProgress(int currentFilesIndex, int totalFiles, boolean isCancel);
}
