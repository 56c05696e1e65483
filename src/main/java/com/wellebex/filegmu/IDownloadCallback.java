/*
 * Callbacks for one download identified by ambId: success with file info, progress against total,
 * and a final result with error details.
 */
package com.wellebex.filegmu;

import org.json.JSONObject;

public interface IDownloadCallback {
	/**
	 * 下载成功后的回调
	 */
	public void onSuccess(String ambId,JSONObject fileInfo);
	
	/**
	 * 文件下载进度的回调
	 */
	public void onProgress(String ambId, long progress,long total);
	
	/**
	 * 文件下载结果的回调
	 */
	public void onResult(String ambId,int errCode,int retryTimes,String errMsg,String filePath); 
	
}
