/*
 * Keeps a local copy of a server file current by comparing the md5 from a file-info request with
 * the md5 last saved in default SharedPreferences. requestConfig asks for the info for
 * getFileName(). If the md5 matches and the file exists, it reports onUpToDate. Otherwise it
 * downloads file_url, writes it with saveFile, and stores md5 and update_time only after a good
 * write. Subclasses supply the file name, which fixes the path under the futurecode folder. Each
 * failure path shown ends in onFailure.
 */
package com.wellebex.common.config.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.wellebex.common.json.JSONObject;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.network.WinnerAPIRequest;
import com.wellebex.common.utils.HsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

/**
 * 合约信息文件请求
 */

public abstract class CodeXmlRequest {

	private final Context context;
	private final CodeXmlRequestCallBack callBack;
	private final String dirPath;

	public CodeXmlRequest(CodeXmlRequestCallBack callBack, Context context) {
		this.callBack = callBack;
		this.context = context;
		// Folder name is fixed; only the file name inside it varies per subclass.
		this.dirPath = context.getFilesDir().getPath() + File.separator
				+ "futurecode";

	}

	/**
	 * 请求文件信息，md5 变化或本地文件不存在时重新下载
	 */

	public void requestConfig() {
		WinnerAPIRequest.requestFileInfo(getFileName(), new Callback() {
			@Override
			public void onFailure(@NotNull Call call, @NotNull IOException e) {
				if (callBack != null) {
					callBack.onFailure();
				}
			}

			@Override
			public void onResponse(@NotNull Call call,
					@NotNull Response response) {
				if (response.isSuccessful() && response.body()!=null) {
				    try{
                        String json = response.body().string();
                        JSONObject jsonObject = new JSONObject(json);

                        JSONObject data = jsonObject.getJSONObject("data");
                        String md5 = data.getString("md5");

                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

                        // The preference key "md5" is the same for every subclass, so all
                        // subclasses read and overwrite one stored value.
                        String lastmd5 = preferences.getString("md5", "");
                        String currentFile = getFilePath();

                        // Both checks are needed: if the md5 matches but the file was deleted, the
                        // else branch downloads it again.
                        if (md5.equals(lastmd5) && fileExists(currentFile)) {
                            if (callBack != null) {
                                callBack.onUpToDate();
                            }
                        }else {
                            String fileUrl = data.getString("file_url");
                            // TextUtils.isEmpty is true for null or "", so a missing URL reports
                            // failure without touching the stored md5.
                            if (TextUtils.isEmpty(fileUrl)) {
                                if (callBack != null) {
                                    callBack.onFailure();
                                }
                                return;
                            }
                            String updateTime = data.getString("update_time");
                            // md5 and updateTime are passed along so they are saved only once the
                            // new file is on disk.
                            download(fileUrl, md5, updateTime);
                        }
                    } catch (Exception e) {
                        if (callBack != null) {
                            callBack.onFailure();
                        }
                    }
                } else {
                    // Body was not consumed on this path, so the response is closed before
                    // reporting failure.
                    response.close();
                    if (callBack != null) {
                        callBack.onFailure();
                    }
                }
            }
		});
	}

	private void download(String url, final String md5, final String updateTime) {
		OkHttpUtils.get(url, new Callback() {
			@Override
			public void onFailure(@NotNull Call call, @NotNull IOException e) {
				if (callBack != null) {
					callBack.onFailure();
				}
			}

			@Override
			public void onResponse(@NotNull Call call,
					@NotNull Response response) {
				if (response.isSuccessful() && response.body()!=null) {
				    try{
					    boolean saveSuccess = saveFile(response.body().bytes());
                        if (saveSuccess) {
                            // Saving prefs only after a good write keeps the stored md5 from
                            // vouching for a file that is not there; the next requestConfig would
                            // then compare unequal and download again.
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                            editor.putString("md5", md5);
                            editor.putString("update_time", updateTime);
                            // apply updates the in-memory prefs at once and writes to disk in the
                            // background.
                            editor.apply();
                            if (callBack != null) {
                                callBack.onSuccess();
                            }
                        } else {
                            try {
                                // A failed write can leave a partial file behind; removing it
                                // stops cacheExists and the up-to-date check from accepting it.
                                deleteFile();
                            } catch (Exception e) {
                                HsLog.error(e);
                            }
                            if (callBack != null) {
                                callBack.onFailure();
                            }
                        }
                    } catch (Exception e) {
                        if (callBack != null) {
                            callBack.onFailure();
                        }
                    }
				} else {
					response.close();
					if (callBack != null) {
						callBack.onFailure();
					}
				}
			}
		});
	}

	public boolean deleteFile() {
		// Nothing to remove counts as success, so a save that failed before creating the file
		// still reports true here.
		if (!cacheExists()) {
			return true;
		}
		return new File(getFilePath()).delete();
	}

	public boolean cacheExists() {
		return fileExists(getFilePath());
	}

	protected boolean fileExists(String filePath) {
		try {
			return new File(filePath).exists();
		} catch (Exception e) {
			return false;
		}
	}

	private boolean saveFile(byte[] data) {
		File dirFile = new File(getDirPath());
		if (!dirFile.exists() && !dirFile.mkdirs()) {
			return false;
		}

		boolean success = true;
		FileOutputStream fos = null;
		try {
			File file = new File(getFilePath());
			// Opening the stream truncates any existing file, so the old copy is lost even if the
			// write then fails.
			fos = new FileOutputStream(file);
			fos.write(data);
			fos.flush();
		} catch (Exception e) {
			success = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {

				}
			}
		}
		return success;
	}

	public String getDirPath() {
		return dirPath;
	}

	public String getFilePath() {
		return getDirPath() + File.separator + getFileName();
	}

	/**
	 * Sets both the name sent in the file-info request and the local file name.
	 */
	public abstract String getFileName();

	public interface CodeXmlRequestCallBack {

		void onSuccess();

		void onFailure();

		/**
		 * Signals that the server md5 equals the stored one and the file is present, so no
		 * download took place.
		 */
		void onUpToDate();
	}
}
