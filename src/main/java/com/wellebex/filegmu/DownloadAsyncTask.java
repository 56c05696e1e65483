/*
 * Downloads one HTTP GET resource into a temporary file under the common temp directory and
 * reports through IDownloadCallback: response headers via onSuccess, progress via onProgress, and
 * a final status code, message and path via onResult. A caller fills url and taskId, then runs
 * call() on an executor and keeps the resulting Future in future, while cancel() may run on
 * another thread at any time. The volatile cancelled flag is checked between setup steps and
 * inside the copy loop. The connection and output stream are held in fields so cancel() can close
 * them under a blocked read or write.
 */
package com.wellebex.filegmu;

import android.text.TextUtils;

import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.GmuLightResource;
import com.wellebex.gmubase.utils.LightResourcePathUtils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class DownloadAsyncTask implements Callable {
	private IDownloadCallback callback = null;
	private HttpURLConnection connection = null;
	private DataOutputStream outputStream = null;
	private FileInputStream fileInputStream = null;
	/**
	 * Milliseconds, applied to both the connect and the read timeout; download() skips setting
	 * them only if this is null.
	 */
	protected Integer timeout = 3000;
	protected String url = null;
	protected String taskId = null;
	protected Future future = null;
	/**
	 * Written by cancel() on the caller's thread and read by download() on the worker thread,
	 * hence volatile; each return that follows a check of it resets it to false.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Starts at -1 so the first chunk read always passes the 100 ms progress check.
	 */
	private long lastUpdateTime = -1;
	private long downloadedBytes = 0;
	private long totalBytes = 0;
	/**
	 * Last HTTP status seen; stays -1 until getResponseCode() returns, and cancel() reports
	 * whatever value it holds at that moment.
	 */
	private int responseCode = -1;
	public final static String COMMON_TEMP_DIR = "commonTempFile";
	public final static String TEMP_FILE_PREFIX = "tmp_";

	@Override
	public Object call() throws Exception {
		return download();
	}

	public DownloadAsyncTask() {

	}

	public DownloadAsyncTask(IDownloadCallback cb) {
		this.setCallback(cb);
	}

	public void setCallback(IDownloadCallback cb) {
		this.callback = cb;
	}

	private JSONObject headers;

	public void setHeaders(JSONObject headers) {
		this.headers = headers;
	}

	/**
	 * Non-positive values are ignored, keeping the previous timeout (3000 ms by default).
	 */
	public void setTimeout(int timeout) {
		if (timeout > 0) {
			this.timeout = timeout;
		}
	}

	public boolean isDone() {
		if (this.future != null) {
			return this.future.isDone();
		}
		return false;
	}

	public boolean isCancelled() {
		if (this.future != null) {
			return this.future.isCancelled();
		}
		return false;
	}

	/**
	 * Sets the flag first, then closes the output stream and disconnects so a worker blocked in
	 * read or write fails out. It then cancels the Future and sends the STATUS_CANCELLED result
	 * itself, because download() skips its own onResult whenever it sees the flag.
	 */
	public void cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		try {
			if (this.fileInputStream != null) {
				this.fileInputStream.close();
			}
			if (this.outputStream != null) {
				this.outputStream.flush();
				this.outputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (this.connection != null) {
			this.connection.disconnect();
		}
		if (this.future != null) {
			this.future.cancel(mayInterruptIfRunning);
		}
		if (this.callback != null) {
			this.callback.onResult(this.taskId, responseCode, STATUS_CANCELLED, getStatusMessage(STATUS_CANCELLED), "");
		}
	}

	public String getTaskId() {
		return this.taskId;
	}

	/**
	 * 定义状态码
	 */
	public final static int STATUS_SUCCESS = 0; // 成功
	public final static int STATUS_CANCELLED = 1; // 用户取消
	public final static int STATUS_NETWORK_DISCONNECTED = 2; // 网络断了
	public final static int STATUS_TIMEOUT = 3; // 超时
	public final static int STATUS_IO_ERROR = 4; // 文件IO出错
	public final static int STATUS_FILE_NOT_FOUND = 5; // 下载文件不存在
	public final static int STATUS_DIRECTORY_UNSUPPORTED = 6; // 不支持下载目录
	public final static int STATUS_INVALID_URL = 7; // 无效的URL
	public final static int STATUS_BAD_BOUNDARY = 8; // 错误的BOUNDARY
	public final static int STATUS_QUEUE_FULL = 9; // 任务队列满（50个）
	public final static int STATUS_HTTP_ERROR = 10; // HTTP请求非200,比如301, 404, 500.

	/**
	 * Runs the whole transfer synchronously and returns the same status code it reports.
	 * Precondition failures (no network, malformed URL, empty taskId) call onResult with HTTP code
	 * -1 and return before any connection is opened.
	 */
	public Integer download() throws Exception {
		String status_message = "";
		String filePath = "";
		int status_code = STATUS_SUCCESS;

		// A cancel that arrived before the worker started ends the run here with no callback,
		// since cancel() has already reported.
		if (cancelled) {
			cancelled = false;
			return STATUS_CANCELLED;
		}

		if (!NetworkManager.getInstance().isNetworkConnected()) { // 无网络
			if (this.callback != null) {
				callback.onResult(this.taskId, -1, STATUS_NETWORK_DISCONNECTED,
						getStatusMessage(STATUS_NETWORK_DISCONNECTED), "");
			}
			return STATUS_NETWORK_DISCONNECTED;
		}

		URL serverURL = null;
		try {
			serverURL = new URL(this.url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if (this.callback != null) {
				callback.onResult(this.taskId, -1, STATUS_INVALID_URL, getStatusMessage(STATUS_INVALID_URL), "");
			}
			return STATUS_INVALID_URL;// 无效的URL
		}

		// An empty taskId is reported under STATUS_BAD_BOUNDARY.
		if (TextUtils.isEmpty(taskId)) { // taskId为空
			if (this.callback != null) {
				callback.onResult(this.taskId, -1, STATUS_BAD_BOUNDARY, getStatusMessage(STATUS_BAD_BOUNDARY), "");
			}
			return STATUS_BAD_BOUNDARY;
		}

		String urlFileExt = LightResourcePathUtils.getFileExtension(this.url);

		// Creates the shared temp directory on demand; mkdirs also builds any missing parents.
		String commonTempPath = LightResourcePathUtils.generateGmuCustomFilePath(COMMON_TEMP_DIR);
		File commonTempFile = new File(commonTempPath);
		if (!commonTempFile.exists()) {
			commonTempFile.mkdirs();
		}

		try {
			// open a URL connection
			this.connection = (HttpURLConnection) serverURL.openConnection();
			connection.setRequestMethod("GET");
			if (timeout != null) {
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
			}

			// Each key of the JSON object becomes a request property, with its value read through
			// optString.
			if (headers != null) {
				Iterator it = headers.keys();
				while (it.hasNext()) {
					String key = it.next().toString();
					String value = headers.optString(key);
					connection.setRequestProperty(key, value);
				}
			}

			if (cancelled) {
				cancelled = false;
				return STATUS_CANCELLED;
			}
			connection.connect();

			responseCode = connection.getResponseCode();

			Map<String, List<String>> headerFidlds = connection.getHeaderFields();
			int values_length;
			List<String> values;
			String key, result;
			JSONObject headerJSON = new JSONObject();
			// Flattens the response headers into JSON, joining several values of one header with
			// no separator; the status line arrives under a null key and is skipped.
			for (Map.Entry<String, List<String>> itemSet : headerFidlds.entrySet()) {
				values = itemSet.getValue();
				values_length = values.size();
				result = "";
				for (int i = 0; i < values_length; ++i) {
					result += values.get(i);
				}

				key = itemSet.getKey();

				if (!TextUtils.isEmpty(key) && !"null".equalsIgnoreCase(key)) {
					headerJSON.put(key, result);
				}
			}

			// Headers are reported before the status is checked, so onSuccess fires for non-200
			// responses too.
			if (this.callback != null) {
				this.callback.onSuccess(this.taskId, headerJSON);
			}

			if (responseCode == HttpURLConnection.HTTP_OK) {

				String fileName = null;

				String contentDisPosition = connection.getHeaderField("Content-Disposition");
				if (cancelled) {
					cancelled = false;
					return STATUS_CANCELLED;
				}
				// Takes the name from Content-Disposition after URL-decoding the whole header, and
				// the last part naming filename wins. For filename="r.pdf" the quotes are stripped
				// to give r.pdf. For filename*=UTF-8''r.pdf, splitting on the apostrophe gives
				// UTF-8, an empty part and r.pdf at index 2. If no part names filename, the whole
				// decoded header stays as the name.
				if (contentDisPosition != null && contentDisPosition.length() >= 1) {
					// 获取文件名
					String decodeDisPosition = URLDecoder.decode(contentDisPosition, "UTF-8");
					fileName = decodeDisPosition;
					String[] arr = decodeDisPosition.split(";");
					for (int i = 0, len = arr.length; i < len; i++) {
						if (arr[i].contains("filename")) {
							if (arr[i].contains("*=")) {
								fileName = arr[i].split("'")[2];
							} else {
								fileName = arr[i].substring(arr[i].lastIndexOf("=") + 1);
								if (fileName.startsWith("\"")) {
									fileName = fileName.substring(fileName.indexOf('\"') + 1,
											fileName.lastIndexOf('\"'));
								}
							}
						}
					}
				} else {
					// Without the header, the name is the last segment of the URL file, query
					// included, since getFile() keeps it.
					String urlPath = this.connection.getURL().getFile();
					fileName = urlPath.substring(urlPath.lastIndexOf("/") + 1);
				}
				// Keeps only the final path segment of the chosen name before the temp file is
				// built.
				fileName = getBaseName(fileName);

				String responseFileExt = LightResourcePathUtils.getFileExtension(fileName);

				// The extension comes from the response name and falls back to the one found in
				// the request URL when the name has none.
				GmuLightResource gmuLightResource = LightResourcePathUtils.generateGmuLightResource(TEMP_FILE_PREFIX,
						fileName, responseFileExt.isEmpty() ? urlFileExt : responseFileExt);

				// filePath is what onResult reports, while the bytes go to the custom path derived
				// from the same resource.
				filePath = gmuLightResource.getSourcePath();

				String gmuFilePath = LightResourcePathUtils.lightResourceToGmuCustomPath(gmuLightResource,
						COMMON_TEMP_DIR);
				File gmuFile = new File(gmuFilePath);
				if (!gmuFile.exists()) {
					gmuFile.createNewFile();
				}
				InputStream is;
				OutputStream out;
				BufferedInputStream bis;
				byte[] buf = new byte[1024 * 64];
				int read = 0;

				if (cancelled) {
					cancelled = false;
					return STATUS_CANCELLED;
				}

				is = this.connection.getInputStream();
				// Kept in a field so cancel() can close it from another thread.
				this.outputStream = new DataOutputStream(new FileOutputStream(gmuFile));
				out = this.outputStream;
				bis = new BufferedInputStream(is);

				// totalBytes stays 0 when the server sends no Content-Length.
				if (!TextUtils.isEmpty(this.connection.getHeaderField("Content-Length"))) {
					totalBytes = this.connection.getContentLength();
				} else {
					totalBytes = 0;
				}
				downloadedBytes = 0;

				// Copies in 64 KiB chunks, and a cancel seen after a read leaves that chunk
				// unwritten. For a 100000-byte body where each read fills the buffer, progress
				// goes out after 65536 bytes (first report) and again at 100000 (count equals
				// totalBytes). Reports in between need more than 100 ms since the last one.
				while ((read = bis.read(buf)) != -1) {
					if (cancelled) {
						break;
					}
					out.write(buf, 0, read);

					downloadedBytes += read;
					long nowTime = System.currentTimeMillis();
					// 每隔100ms或下载完成时回调进度
					if ((nowTime - lastUpdateTime > 100) || downloadedBytes == totalBytes) {
						if (this.callback != null) {
							this.callback.onProgress(this.taskId, downloadedBytes, totalBytes);
						}
						lastUpdateTime = nowTime;
					}
				}

				// Success needs at least one byte and an exact match with Content-Length. With no
				// length header totalBytes is 0, so, like a body shorter than its length, the run
				// ends as STATUS_IO_ERROR and filePath is cleared below.
				if (downloadedBytes > 0 && downloadedBytes == totalBytes) {
					status_message = "success";
				} else {
					status_code = STATUS_IO_ERROR;
					status_message = getStatusMessage(STATUS_IO_ERROR);
				}
				out.close();
				bis.close();
				if (is != null) {
					is.close();
				}
			} else {
				// For a non-200 status the message is just the code, such as "404", which later
				// clears filePath.
				status_message = "" + responseCode;
				status_code = STATUS_HTTP_ERROR;
			}
		} catch (SocketTimeoutException e) { // 连接超时
			e.printStackTrace();
			status_code = STATUS_TIMEOUT;
			status_message = getStatusMessage(STATUS_TIMEOUT);
			filePath = "";
		} catch (IOException ex) {
			ex.printStackTrace();
			status_code = STATUS_IO_ERROR;
			status_message = getStatusMessage(STATUS_IO_ERROR);
			filePath = "";
		} catch (Exception ex) {
			ex.printStackTrace();
			status_code = STATUS_IO_ERROR;
			status_message = getStatusMessage(STATUS_IO_ERROR);
			filePath = "";
		} finally {
			try {
				if (this.fileInputStream != null) {
					this.fileInputStream.close();
				}
				if (this.outputStream != null) {
					this.outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			connection.disconnect();
		}

		// A cancel seen during or after the copy overrides whatever status was set, success
		// included.
		if (cancelled) {
			status_message = "cancel!";
			status_code = STATUS_CANCELLED;
		}

		if (!"success".equals(status_message)) { // 如果status_message不对,就清空FilePath
			filePath = "";
		}

		// No onResult when cancelled, since cancel() reports; the flag is then reset for any later
		// run.
		if (this.callback != null && !cancelled) {
			this.callback.onResult(this.taskId, responseCode, status_code, status_message, filePath);
		}
		cancelled = false;
		return status_code;
	}

	/**
	 * Returns the part after the last '/' or '\', so a/b\c.txt gives c.txt; . and .. become an
	 * empty string, and null passes through.
	 */
	private static String getBaseName(String name) {
		if (name == null) {
			return null;
		}
		int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String baseName = name.substring(index + 1);
		if (".".equals(baseName) || "..".equals(baseName)) {
			return "";
		}
		return baseName;
	}

	/**
	 * Codes without a case here, such as STATUS_IO_ERROR, STATUS_QUEUE_FULL and STATUS_HTTP_ERROR,
	 * get the default "unknow error" message.
	 */
	private String getStatusMessage(int status) {
		String message = "unknow error";
		switch (status) {
		case STATUS_SUCCESS:
			message = "success";
			break;
		case STATUS_CANCELLED:
			message = "cancel by user";
			break;
		case STATUS_NETWORK_DISCONNECTED:
			message = "network disconnect";
			break;
		case STATUS_TIMEOUT:
			message = "timeout";
			break;
		case STATUS_FILE_NOT_FOUND:
			message = "download file not found";
			break;
		case STATUS_DIRECTORY_UNSUPPORTED:
			message = "don't support download directory";
			break;
		case STATUS_INVALID_URL:
			message = "invalid url";
			break;
		case STATUS_BAD_BOUNDARY:
			message = "bad boundary";
			break;
		default:
			break;
		}
		return message;
	}
}
