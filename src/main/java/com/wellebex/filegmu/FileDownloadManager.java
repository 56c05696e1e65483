/*
 * Keeps one process-wide registry of download tasks keyed by a generated id and runs them on a
 * fixed thread pool. Callers call createTask(url) to get a task and its id, then startTask(id,
 * callback) to submit it, and cancelTask(id) to stop and forget it. Building the single instance
 * also starts a cleanup of the common temp directory, guarded by a stored config value.
 */
package com.wellebex.filegmu;

import android.app.Activity;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.MultiProcessConfigHelper;
import com.wellebex.gmubase.utils.ResUtil;

import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileDownloadManager {
	private static final String DELETE_TEMP_FILE_KEY = "delete_temp_file"; //清空标识
	private static FileDownloadManager instance;
	boolean stopped = false;
	Hashtable<String, DownloadAsyncTask> tasks = null;
	ThreadPoolExecutor executor;

	private FileDownloadManager() {
		this.tasks = new Hashtable<String, DownloadAsyncTask>();
		// Three threads plus a queue bounded at 50: with three running and 50 waiting, the next
		// submission is rejected and reported as STATUS_QUEUE_FULL.
		this.executor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(50));
		clearTempFilesOnStart();
	}

	/**
	 * Created on first call, which also triggers the temp-directory cleanup.
	 */
	public static FileDownloadManager getInstance() {
		if (instance == null) {
			instance = new FileDownloadManager();
		}
		return instance;
	}

	private void clearTempFilesOnStart() {
		final Activity activity = HybridCore.getInstance().getCurrentActivity();
		if (activity != null) {
			MultiProcessConfigHelper.readConfig(activity,
					new MultiProcessConfigHelper.OnConfigReadListener() {
						@Override
						public void onConfigRead(String[] value) {
							// Deletes the temp folder only while the key has no stored value, then
							// stores one so later reads that return it skip the deletion; the
							// config service is stopped either way.
							if (value == null || value.length <= 0 || TextUtils.isEmpty(value[0])) {
								GmuUtils.deleteFolder(AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "commonTempFile");
								MultiProcessConfigHelper.setConfig(activity, DELETE_TEMP_FILE_KEY, "delete");
							}
							MultiProcessConfigHelper.stopService(activity);
						}
					}, DELETE_TEMP_FILE_KEY);
		}
	}

	public DownloadAsyncTask createTask(String httpFilePath) {
		if (TextUtils.isEmpty(httpFilePath)) {
			return null;
		}
		DownloadAsyncTask task = new DownloadAsyncTask();
		task.url = httpFilePath;
		// Ids are "BD" plus a generated value, and the task is registered before it runs so
		// startTask and cancelTask can find it.
		task.taskId = "BD" + ResUtil.generateId();
		this.tasks.put(task.taskId, task);
		return task;
	}

	public void startTask(String taskID, IDownloadCallback callback) {
		if (this.tasks != null) {
			DownloadAsyncTask task = this.tasks.get(taskID);
			if (task != null) {
				// A task whose Future finished or was cancelled is dropped rather than rerun; a
				// never-started task has no Future and passes.
				if (task.isDone() || task.isCancelled()) {
					this.tasks.remove(taskID);
					return;
				}
				task.setCallback(callback);
				try {
					task.future = this.executor.submit(task);
				} catch (RejectedExecutionException e) {
					if (callback != null) {
						callback.onResult(taskID, -1, DownloadAsyncTask.STATUS_QUEUE_FULL, "more than 50 tasks in work queue!", "");
						this.tasks.remove(taskID);
					}
				}
			} else if (callback != null) {
				// An unknown id is reported as STATUS_IO_ERROR with HTTP code -1.
				callback.onResult(taskID, -1, DownloadAsyncTask.STATUS_IO_ERROR, "task id invalid!", "");
				this.tasks.remove(taskID);
			}
		}
	}

	/**
	 * 取消并删除任务
	 */
	public void cancelTask(String taskID) {
		this.stopped = true;
		if (this.tasks != null) {
			// Removed from the map first, so a later startTask with this id reports an invalid id;
			// purge then drops cancelled futures still waiting in the queue.
			DownloadAsyncTask task = this.tasks.remove(taskID);
			if (task != null) {
				if (!task.isDone() && !task.isCancelled()) {
					task.cancel(true);
				}
			}
			this.executor.purge();
		}
	}
}
