/*
 * Exposes file operations to the page's JavaScript: saving a file from a URL or base64 data,
 * reading one back as base64, previewing, download tasks, and saving, removing, inspecting and
 * listing files under LightResource paths. It also handles picking a file and opening a reader.
 * Each public method takes the JSONObject sent by the page and rejects bad input with a code
 * string such as 10001 or 10002. It then maps the request to a filesystem path and hands the work
 * to FileUtiles, FileDownloadManager, FileSaveManager or GmuManager. Every reply goes through the
 * single IPluginCallback field. Downloads take three calls: downloadBuild returns a taskId, and
 * downloadFile and downloadAbort each take that id.
 */
package com.wellebex.filegmu.JSAPI;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.filegmu.DownloadAsyncTask;
import com.wellebex.filegmu.FileDownloadManager;
import com.wellebex.filegmu.FileSaveManager;
import com.wellebex.filegmu.IDownloadCallback;
import com.wellebex.filegmu.IFileDownloadCallback;
import com.wellebex.filegmu.fileselect.FileSelectorActivity;
import com.wellebex.filegmu.utils.FileUtiles;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GmuLightResource;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LightResourcePathUtils;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.plugin.HSJSCallbackManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides mPluginCallback, so one instance can serve several requests. Anonymous
 * callbacks created by one request still reply through whatever callback is set when they fire.
 */
public class LightJSAPI {

    /**
     * Request code 101 that chooseFile passes to startActivityForResult; handleOnActivityResult
     * accepts a result only when this code comes back.
     */
    public static final int REQUEST_SELECT_FILE = 0x65;
    /**
     * Result code 102 that a successful file selection must return; handleOnActivityResult ignores
     * every other result code, including a cancelled selection.
     */
    public static final int RESULT_SELECT_FILE = 0x66;

    /**
     * Every reply goes through this field, and every send is guarded by a null check, so while it
     * is null a request is still carried out but nothing is reported back.
     */
    private IPluginCallback mPluginCallback = null;

    /**
     * Must be called before the API methods if the page is to get replies; async listeners read
     * the field when they fire, so replacing it mid-download redirects later progress reports.
     */
    public void setPluginCallback(IPluginCallback pluginCallback){
        this.mPluginCallback = pluginCallback;
    }

    /*
        保存文件
     */
    public void save(JSONObject params) {
        // Rejects a missing params object or a missing "path" key with 10001; a key that is
        // present but JSON null is treated separately below as a format error (10002).
        if(params == null || !params.has("path")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[path]");
            }
            return;
        }
        if(params.isNull("path")){
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[path]");
            }
            return;
        }

        // optString turns a non-string value into its text, so a numeric path such as 12 becomes
        // the file name "12" rather than being rejected.
        String path = params.optString("path");
        // optString yields "" for an absent key, so trim never sees null; an absent url or data
        // both end up as empty strings.
        String url = params.optString("url").trim();
        String data = params.optString("data").trim();
        // optBoolean is false when "overwrite" is absent or not boolean-like; the flag is passed
        // unchanged to both the download and the base64 branch.
        boolean overwrite = params.optBoolean("overwrite");

        if(TextUtils.isEmpty(path)){
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[path]");
            }
            return;
        }
        // At least one source is required; when both url and data are given, the url branch below
        // wins and data is ignored.
        if(TextUtils.isEmpty(data)&&TextUtils.isEmpty(url)) {
            if(mPluginCallback!=null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:url/data");
            }
            return;
        }

        final FileUtiles fileUtiles = new FileUtiles();

        // Only one leading slash is stripped, so "/docs/a.txt" becomes "docs/a.txt" while "//a"
        // keeps one slash and becomes "/a" before being appended to the base folder.
        if(path.startsWith("/")){
            path = path.substring(1);
        }
        // The check runs after the slash is stripped and rejects any occurrence of two dots,
        // including a harmless name like "a..b.txt".
        if((path.contains("..")))
        {
            if(mPluginCallback!=null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:路径中不能包含..");
            }
            return;
        }
        String filepath;
        // With useSandbox true the path is appended to the AppConfig sandbox prefix; otherwise
        // "docs/a.txt" resolves to the external storage root plus "/download/docs/a.txt".
        if(params.optBoolean("useSandbox")){
            filepath = AppConfig.QII__LOCAL_FILEPATH_TRANSFER+path;
        }
        else{
            filepath = Environment.getExternalStorageDirectory().toString()+"/download/"+path;
        }


        // The URL branch is asynchronous: this method returns right after starting the download,
        // and all replies come later from the listener.
        if(!TextUtils.isEmpty(url)){
            fileUtiles.setCallback(new IFileDownloadCallback() {
                @Override
                public void onFinish(boolean result, String code, String desc) {
                    // 下载完成后不在这里返回信息
                }

                // Success for a download is signalled only through this method: each report
                // carries currentSize and totalSize as floats and a complete flag; the second send
                // argument is true while complete is false.
                @Override
                public void onProgress(int current, int total, boolean result) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("currentSize", (float)current);
                        jsonObject.put("totalSize", (float)total);
                        jsonObject.put("complete", result); //下载完成
                        if(mPluginCallback!=null) {
                            mPluginCallback.sendSuccessInfoJavascript(jsonObject, !result);//下载完成后不保持回调
                        }
                    } catch (JSONException e) {
                        if(mPluginCallback!=null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                        }
                        e.printStackTrace();
                    }
                }

                // Download errors are forwarded with the code and description supplied by
                // FileUtiles, not with this class's own codes.
                @Override
                public void onError(String code, String desc) {
                    if(mPluginCallback!=null) {
                        mPluginCallback.sendFailInfoJavascript(null, code, desc);
                    }
                }
            });
            //下载，在线url
            fileUtiles.downloadFile(url, filepath, overwrite);

        } else{
            // The base64 branch is synchronous: the boolean from decodeBase64ToFile decides
            // between an empty success reply and failure 10004.
            boolean saved = fileUtiles.decodeBase64ToFile(data, filepath, overwrite);
            if(mPluginCallback!=null){
                if(saved){
                    mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
                } else{
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:文件保存失败");
                }
            }

        }

    }

    /*
        读取本地文件的内容
     */
    public void load(JSONObject params) {
        // Only a null params object is checked here; a missing "path" key gives "" from optString
        // and is caught by the emptiness check below.
        if(params == null) {
            if(mPluginCallback!=null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:参数不能为空");
            }
            return;
        }

        // Unlike save, no useSandbox flag is read; the file is always looked up in the AppConfig
        // sandbox folder.
        String path = params.optString("path");

        if(TextUtils.isEmpty(path)) {
            if(mPluginCallback!=null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[path]不能为空");
            }
            return;
        }

        // The two-dot check runs before the leading slash is removed; the slash stripping then
        // mirrors save so the same relative path finds the same file.
        if((path.contains("..")))
        {
            if(mPluginCallback!=null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:路径中不能包含..");
            }
            return;
        }

        FileUtiles fileUtiles = new FileUtiles();
        if(path.startsWith("/")){
            path = path.substring(1);
        }
        // Resolved against the sandbox folder whatever useSandbox was when the file was saved.
        String result = fileUtiles.encodeFileToBase64(AppConfig.QII__LOCAL_FILEPATH_TRANSFER+path);
        // An empty string from encodeFileToBase64 is the only failure signal used, so a missing
        // file, a read error and an empty file all give 10004.
        if(TextUtils.isEmpty(result)){
            if(mPluginCallback!=null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:");
            }
            return;
        }

        // The success payload is {"result": base64text}; if the JSON put fails, the exception is
        // only printed and no reply is sent.
        if(mPluginCallback!=null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result", result);
                mPluginCallback.sendSuccessInfoJavascript(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /*
        文件预览
     */
    public void preview(JSONObject params) {
        // Previews a file given as an http(s) URL, as a path under the external download folder,
        // or as a LightResource path. The reply comes from the FileUtiles listener or the
        // permission callback, not from this method's return.
        String title = null;
        if (params == null || !params.has("url")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[url]参数不能为空");
            }
            return;
        }

        // title is kept only when it is a non-blank string; a number, boolean or whitespace-only
        // value leaves it null so FileUtiles receives no title.
        if(params.has("title")&&!params.isNull("title")){
            try {
                if(params.opt("title")instanceof String){
                    title = params.optString("title").trim();
                    if(TextUtils.isEmpty(title)){
                        title = null;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        final FileUtiles fileUtiles = new FileUtiles();
        String filePath = params.optString("url").trim();
        if (TextUtils.isEmpty(filePath)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:不支持的URL");
            }
            return;
        } else if (filePath.contains("..")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:路径中不能包含..");
            }
            return;
        }

        // A final copy is needed because the anonymous listeners below capture the title; the
        // local title variable is reassigned above.
        final String finalTitle = title;

        // One listener serves every branch: onFinish forwards the outcome and the original params
        // text to sendPreviewMessage, and progress and error are reported like in save.
        fileUtiles.setCallback(new IFileDownloadCallback() {
            @Override
            public void onFinish(boolean result, String code, String desc) {
                fileUtiles.sendPreviewMessage(result, desc, params.toString());
            }

            @Override
            public void onProgress(int current, int total, boolean result) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("currentSize", (float)current);
                    jsonObject.put("totalSize", (float)total);
                    jsonObject.put("complete", result); //下载完成
                    if(mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(jsonObject, !result);
                    }
                } catch (JSONException e) {
                    if(mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String code, String desc) {
                if(mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, code, desc);
                }
            }
        });
        // startsWith("http") matches both http and https; the remote file is downloaded and then
        // previewed through downloadAndPreview.
        if(filePath.startsWith("http")){
            fileUtiles.downloadAndPreview(filePath, finalTitle);
        } else if(filePath.startsWith("/")){
            filePath = filePath.substring(1);
            fileUtiles.openFile(android.os.Environment.getExternalStorageDirectory().toString()+"/download/"+filePath, finalTitle, params.toString());
        } else if(LightResourcePathUtils.isLightResourcePath(filePath)){
            String path = LightResourcePathUtils.lightResourceToGmuCommonPath(filePath);
            final File file = new File(path);
            if(!file.exists()){
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10003", "文件不存在!");
                }
                return;
            }
            // The current page activity is needed for the permission check and request below.
            final Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
            // Before API 23 runtime permissions do not exist, so the check is treated as granted;
            // on newer systems only WRITE_EXTERNAL_STORAGE is checked, though both read and write
            // are requested.
            int hasWriteStoragePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) : PackageManager.PERMISSION_GRANTED;
            // When permission is missing, the copy and open happen later in onSucessed; when it is
            // present, the else branch performs the same steps at once.
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                PermissionsHelper.checkPermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallBack() {
                    @Override
                    public void onFailed(Bundle bundle) {
                        if(mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004", "缺少必要权限！");
                        }
                    }

                    @Override
                    public void onSucessed(Bundle bundle) {
                        // mkdirs creates any missing parents of previewcache; its return value is
                        // not checked, so a failed creation surfaces as an IOException during the
                        // copy.
                        File directory = new File(android.os.Environment.getExternalStorageDirectory().toString() + "/download/previewcache");
                        if(!directory.exists()) {
                            directory.mkdirs();
                        }

                        // The copy is named after the source file and put in the previewcache
                        // directory. FileOutputStream truncates, so an earlier copy with that name
                        // is overwritten.
                        File copy = new File(directory, file.getName());
                        try {
                            // Creating the file first is not required for FileOutputStream, which
                            // creates or truncates it anyway.
                            if(!copy.exists()) {
                                copy.createNewFile();
                            }
                            InputStream is = null;
                            OutputStream os = null;
                            try {
                                is = new FileInputStream(file);
                                os = new FileOutputStream(copy);
                                // Transfer bytes from in to out
                                byte[] buf = new byte[1024];
                                int len;
                                // Copies in 1024-byte chunks until read returns -1; the finally
                                // block closes both streams even when a read or write fails.
                                while ((len = is.read(buf)) != -1) {
                                    os.write(buf, 0, len);
                                }
                            } finally {
                                if (is != null) {
                                    is.close();
                                }
                                if (os != null) {
                                    os.close();
                                }
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            if(mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                            }
                            return;
                        }

                        // The canonical path resolves any symbolic links or relative parts before
                        // the path is handed to openFile; an IOException here is only printed and
                        // produces no reply.
                        try {
                            fileUtiles.openFile(copy.getCanonicalPath(), finalTitle, params.toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Same copy as in onSucessed, run directly because the write permission is already
                // held.
                File directory = new File(android.os.Environment.getExternalStorageDirectory().toString() + "/download/previewcache");
                if(!directory.exists()) {
                    directory.mkdirs();
                }

                File copy = new File(directory, file.getName());
                try {
                    if(!copy.exists()) {
                        copy.createNewFile();
                    }
                    InputStream is = null;
                    OutputStream os = null;
                    try {
                        is = new FileInputStream(file);
                        os = new FileOutputStream(copy);
                        // Transfer bytes from in to out
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            os.write(buf, 0, len);
                        }
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                        if (os != null) {
                            os.close();
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    if(mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                    }
                    return;
                }

                try {
                    // title here holds the same value as finalTitle, since nothing reassigns it
                    // after the final copy was made.
                    fileUtiles.openFile(copy.getCanonicalPath(), title, params.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    /*
        创建下载任务
     */
    public void downloadBuild(JSONObject params) {
        // Creates a download task without starting it and replies with its taskId; the page must
        // then call downloadFile with that id.
        if (params == null) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:unknow");
            }
            return;
        }
        if (!params.has("url")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[url]");
            }
            return;
        }
        // opt distinguishes the cases: an absent or JSON-null url gives 10001, while a number or
        // object gives 10002 instead of being converted to text.
        Object urlValue = params.opt("url");
        if (urlValue == null || urlValue == JSONObject.NULL) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[url]");
            }
            return;
        } else if (!(urlValue instanceof String)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[url]");
            }
            return;
        }
        String url = params.optString("url").trim();
        // The literal text "null" in any letter case is rejected as well, since it can come from
        // JavaScript string conversion of a null value.
        if (TextUtils.isEmpty(url) || "null".equalsIgnoreCase(url)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[url]不能为空");
            }
            return;
        }
        // optJSONObject gives null when "header" is absent or not an object, and that null is
        // passed on to setHeaders unchanged.
        JSONObject header = params.optJSONObject("header");
        Object timeoutValue = params.opt("timeout");
        // The timeout is taken only when the JSON value is an Integer, so 5000 is used while
        // 5000.5, "5000" or a value too large for an int keep the default 3000.
        int timeout = 3000;
        if (timeoutValue instanceof Integer) {
            timeout = (int) timeoutValue;
        }
        //创建下载任务
        DownloadAsyncTask task = FileDownloadManager.getInstance().createTask(url);
        task.setTimeout(timeout);
        task.setHeaders(header);

        // The reply is {"taskId": id}; the id is the key later calls use to find this task in
        // FileDownloadManager.
        JSONObject obj = new JSONObject();
        try {
            obj.put("taskId", task.getTaskId());
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }


    /*
        文件下载
     */
    public void downloadFile(JSONObject params) {
        // Starts the task created by downloadBuild. Every report carries a "type" field (header,
        // progress or finish) so the page can tell them apart on one callback.
        String taskId = null;
        if (params == null || !params.has("taskId")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[taskId]");
            }
            return;
        }
        // The taskId is checked exactly like url in downloadBuild: 10001 for absent or JSON null,
        // 10002 for a non-string, an empty string or the text "null".
        Object taskValue = params.opt("taskId");
        if (taskValue == null || taskValue == JSONObject.NULL) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[taskId]");
            }
            return;
        } else if (!(taskValue instanceof String)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[taskId]");
            }
            return;
        }
        taskId = params.optString("taskId").trim();
        if (TextUtils.isEmpty(taskId) || "null".equalsIgnoreCase(taskId)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[taskId]不能为空");
            }
            return;
        }
        FileDownloadManager.getInstance().startTask(taskId, new IDownloadCallback() {
            @Override
            public void onSuccess(String taskId, JSONObject header) {
                // The header report is sent with the keep flag true so the same JavaScript
                // callback can also receive the progress and finish reports.
                if (mPluginCallback != null) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("type", "header");
                        obj.put("taskId", taskId);
                        obj.put("result", header);
                        mPluginCallback.sendSuccessInfoJavascript(obj, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                    }
                }
            }

            @Override
            public void onProgress(String taskId, long progress, long total) {
                // Progress reports are skipped entirely when no callback is set, so no percentage
                // is computed.
                if (mPluginCallback != null) {
                    try {
                        JSONObject obj = new JSONObject();
                        // Rounds the percentage to the nearest whole number: 333 of 1000 gives
                        // 33.3 + 0.5 = 33.8, cast to 33; 995 of 1000 gives 99.5 + 0.5 = 100.
                        float result = ((float) progress * 1.0f / (float) total) * 100.0f + 0.5f;
                        // Caps rounding overshoot at 100. A zero total with positive progress
                        // makes the quotient infinite, which is also capped; 0 of 0 gives NaN,
                        // which the comparison leaves alone and the int cast turns into 0.
                        result = (result > 100) ? 100 : result;
                        obj.put("type", "progress");
                        obj.put("taskId", taskId);
                        // The page gets both the rounded percentage and the raw byte counts, which
                        // are stored as longs and not rounded.
                        obj.put("progress", (int) result);
                        obj.put("totalBytesWritten", progress);
                        obj.put("totalBytesExpectedToWrite", total);
                        mPluginCallback.sendSuccessInfoJavascript(obj, true);
                    } catch (Exception e) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                    }
                }
            }

            @Override
            public void onResult(String taskId, int statusCode, int errno, String result, String tempFilePath) {
                // The finish report uses the single-argument send, without the keep flag that the
                // header and progress reports pass as true.
                if (mPluginCallback != null) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("type", "finish");
                        obj.put("taskId", taskId);
                        // tempFilePath is included only when non-empty; statusCode, errorCode and
                        // result are always present in the finish report.
                        if (!TextUtils.isEmpty(tempFilePath)) {
                            obj.put("tempFilePath", tempFilePath);
                        }
                        obj.put("statusCode", statusCode);
                        obj.put("errorCode", errno);
                        obj.put("result", result);
                        mPluginCallback.sendSuccessInfoJavascript(obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                    }
                }
            }
        });
    }


    /*
        取消文件下载
     */
    public void downloadAbort(JSONObject params) {
        // Validates taskId the same way as downloadFile, then asks FileDownloadManager to cancel
        // that task.
        String taskId = null;
        if (params == null || !params.has("taskId")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[taskId]");
            }
            return;
        }
        Object taskValue = params.opt("taskId");
        if (taskValue == null || taskValue == JSONObject.NULL) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[taskId]");
            }
            return;
        } else if (!(taskValue instanceof String)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[taskId]");
            }
            return;
        }
        taskId = params.optString("taskId").trim();
        if (TextUtils.isEmpty(taskId) || "null".equalsIgnoreCase(taskId)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[taskId]不能为空");
            }
            return;
        }
        //取消下载
        FileDownloadManager.getInstance().cancelTask(taskId);
        // Success is reported as soon as cancelTask returns; nothing here checks whether the id
        // matched a task.
        if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
        }
    }

    /*
        保存临时文件(tmp_)到本地资源目录
     */
    public void saveFile(JSONObject params) {
        // Saves a temporary LightResource file into the local resource folder through
        // FileSaveManager, which gets the full params object as well as the path.
        String filePath = null;
        if (params == null || !params.has("filePath")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[filePath]");
            }
            return;
        }
        Object filePathValue = params.opt("filePath");
        if (filePathValue == null || filePathValue == JSONObject.NULL) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[filePath]");
            }
            return;
        } else if (!(filePathValue instanceof String)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[filePath]");
            }
            return;
        }
        filePath = params.optString("filePath").trim();
        if (TextUtils.isEmpty(filePath) || "null".equalsIgnoreCase(filePath)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[filePath]不能为空");
            }
            return;
        }
        // Only paths that isLightResourcePath accepts with the "tmp_" prefix pass; other
        // LightResource paths get 10002.
        if (!LightResourcePathUtils.isLightResourcePath(filePath, "tmp_")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[filePath]格式不正确");
            }
            return;
        }
        // FileSaveManager decides the outcome; its onSuccess result object is forwarded unchanged
        // as the success payload.
        FileSaveManager manager = new FileSaveManager(params, new FileSaveManager.SaveCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(result);
                }
            }

            @Override
            public void onError(String errMsg, String errno) {
                if (mPluginCallback != null) {
                    // SaveCallBack passes the message first and the code second; they are swapped
                    // here to match sendFailInfoJavascript's code-then-message order.
                    mPluginCallback.sendFailInfoJavascript(null, errno, errMsg);
                }
            }
        });
        manager.saveFile(filePath);
    }

    /*
        从本地资源目录删除文件
     */
    public void removeSavedFile(JSONObject params) {
        // Deletes a saved LightResource file, from the common folder or from the folder for an
        // isolationPath.
        String filePath = null;
        if (params == null || !params.has("filePath")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[filePath]");
            }
            return;
        }
        Object filePathValue = params.opt("filePath");
        if (filePathValue == null || filePathValue == JSONObject.NULL) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[filePath]");
            }
            return;
        } else if (!(filePathValue instanceof String)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[filePath]");
            }
            return;
        }
        filePath = params.optString("filePath").trim();
        if (TextUtils.isEmpty(filePath) || "null".equalsIgnoreCase(filePath)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[filePath]不能为空");
            }
            return;
        }
        // Any LightResource path is accepted here, without the "tmp_" prefix requirement used by
        // saveFile.
        if (!LightResourcePathUtils.isLightResourcePath(filePath)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[filePath]格式不正确");
            }
            return;
        }
        String sourcePath;
        String isolationPath = params.optString("isolationPath");
        // isolationPath is optional (optString gives "" when absent), but when given it is checked
        // for two dots like the file path.
        if (filePath.contains("..") || isolationPath.contains("..")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:路径中不能包含..");
            }
            return;
        }
        // An empty isolationPath maps to the common GMU folder; otherwise the mini-app folder for
        // that isolationPath is used, matching the folders getSavedFileList reads.
        if (TextUtils.isEmpty(isolationPath)) {
            sourcePath = LightResourcePathUtils.lightResourceToGmuCommonPath(filePath);
        } else {
            //如果是资源包则使用资源包隔离目录
            sourcePath = LightResourcePathUtils.lightResourceToGmuMiniAppFilePath(filePath, isolationPath);
        }
        // A directory at the mapped path also counts as existing and is passed to delete.
        File file = new File(sourcePath);
        JSONObject obj = new JSONObject();
        if (file.exists()) {
            // When delete fails, the file is scheduled for deletion at VM exit and a failure is
            // reported.
            boolean deleted = file.delete();
            if (!deleted) {
                file.deleteOnExit();
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:文件删除失败");
                }
            } else {
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(obj);
                }
            }
        } else {
            // A missing file is reported as 10003 rather than as success, so deleting the same
            // path twice fails the second time.
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10003", "没有找到符合条件的数据:文件不存在或已删除");
            }
        }
    }

    /*
        获取文件信息
     */
    public void getFileInfo(JSONObject params) {
        // Reports the size of a temporary ("tmp_") LightResource file.
        String filePath = null;
        if (params == null || !params.has("filePath")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[filePath]");
            }
            return;
        }
        Object filePathValue = params.opt("filePath");
        if (filePathValue == null || filePathValue == JSONObject.NULL) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[filePath]");
            }
            return;
        } else if (!(filePathValue instanceof String)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[filePath]");
            }
            return;
        }
        filePath = params.optString("filePath").trim();
        if (TextUtils.isEmpty(filePath) || "null".equalsIgnoreCase(filePath)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[filePath]不能为空");
            }
            return;
        }
        // Requires the "tmp_" prefix, like saveFile, because the lookup below uses the
        // temporary-file folder.
        if (!LightResourcePathUtils.isLightResourcePath(filePath, "tmp_")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[filePath]格式不正确");
            }
            return;
        }
        // tmp_ paths are resolved against the "commonTempFile" folder, not the common folder used
        // by getSavedFileInfo.
        String sourcePath = LightResourcePathUtils.lightResourceToGmuCustomPath(filePath, "commonTempFile");
        File file = new File(sourcePath);
        // A directory at that path fails the isFile test and is reported as not found (10003).
        if (file.exists() && file.isFile()) {
            long size = file.length();
            // The size is sent as a decimal string, so 2048 bytes gives "2048"; getSavedFileList
            // sends a number instead.
            String result = size + "";
            if (mPluginCallback != null) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("size", result);
                    mPluginCallback.sendSuccessInfoJavascript(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10003", "没有找到符合条件的数据:该文件不存在！");
            }
        }
    }

    /*
        获取本地资源目录文件信息
     */
    public void getSavedFileInfo(JSONObject params) {
        // Same as getFileInfo, but for saved files in the common GMU folder, and without the
        // "tmp_" prefix requirement.
        String filePath = null;
        if (params == null || !params.has("filePath")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[filePath]");
            }
            return;
        }
        Object filePathValue = params.opt("filePath");
        if (filePathValue == null || filePathValue == JSONObject.NULL) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[filePath]");
            }
            return;
        } else if (!(filePathValue instanceof String)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[filePath]");
            }
            return;
        }
        filePath = params.optString("filePath").trim();
        if (TextUtils.isEmpty(filePath) || "null".equalsIgnoreCase(filePath)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[filePath]不能为空");
            }
            return;
        }
        if (!LightResourcePathUtils.isLightResourcePath(filePath)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[filePath]格式不正确");
            }
            return;
        }
        // Unlike removeSavedFile, no isolationPath is read, so only the common folder is
        // consulted.
        String sourcePath = LightResourcePathUtils.lightResourceToGmuCommonPath(filePath);
        File file = new File(sourcePath);
        if (file.exists() && file.isFile()) {
            long size = file.length();
            String result = size + "";
            if (mPluginCallback != null) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("size", result);
                    mPluginCallback.sendSuccessInfoJavascript(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10003", "没有找到符合条件的数据:该文件不存在！");
            }
        }
    }

    /*
       获取本地资源目录文件列表
    */
    public void getSavedFileList(JSONObject params) {
        // Lists saved files as LightResource paths with sizes, from the common folder or from an
        // isolationPath's folder.
        String path;
        String isolationPath = params.optString("isolationPath");
        if (isolationPath.contains("..")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:路径中不能包含..");
            }
            return;
        }
        // The folder choice matches removeSavedFile, so listed paths can be passed back to it
        // along with the same isolationPath.
        if (TextUtils.isEmpty(isolationPath)) {
            path = LightResourcePathUtils.getGmuCommonFilePath();
        } else {
            path = LightResourcePathUtils.getGmuMiniAppFilePath(isolationPath);
        }
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            try {
                // listFiles returns null on an I/O error; reading its length then throws, and the
                // catch below turns that into 10004.
                File[] fileArray = file.listFiles();
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = null;
                JSONObject resultObject = null;
                file = null;
                String fileName = "";
                long fileSize = 0;
                // Only the direct children are read; subfolders are not descended into.
                for (int i = 0; i < fileArray.length; i++) {
                    file = fileArray[i];
                    fileName = file.getName();
                    // Directories are skipped, so a folder holding only subfolders yields an empty
                    // fileList and still counts as success.
                    if (file.isFile()) {
                        fileSize = file.length();
                        jsonObject = new JSONObject();
                        jsonObject.put("size", fileSize);
                        if (TextUtils.isEmpty(isolationPath)) {
                            jsonObject.put("path", "LightResource://" + fileName);
                        } else {
                            //如果是资源包则使用资源包隔离目录
                            jsonObject.put("path", "LightResource://" + "mp_" + isolationPath + "/" + fileName);
                        }
                        jsonArray.put(jsonObject);
                    }
                }
                // The reply is {"fileList": [{"size": n, "path": p}, ...]}, with size as a number.
                resultObject = new JSONObject();
                resultObject.put("fileList", jsonArray);
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(resultObject);
                }
            } catch (Exception e) {
                // Any exception during listing, including JSON errors, gives the same 10004 reply.
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:信息获取失败！");
                }
            }
        } else {
            // A missing folder is reported as 10003, not as an empty list.
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10003", "没有找到符合条件的数据:未保存文件");
            }
        }
    }

    /*
      选择文件
     */
    public void chooseFile(JSONObject params) {

        // Forwarded to FileSelectorActivity as an extra; the copy in handleOnActivityResult always
        // goes to the common folder.
        String isolationPath = params.optString("isolationPath");

        // The selector is launched from the current page activity, which must be a
        // PageBaseActivity for its result to be delivered back here.
        final Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
        // Same permission rule as preview: only write permission is checked, and before API 23 it
        // counts as granted.
        int hasWriteStoragePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) : PackageManager.PERMISSION_GRANTED;
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            // After the user grants permissions, onSucessed performs the same launch steps as the
            // else branch below.
            PermissionsHelper.checkPermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallBack() {
                @Override
                public void onFailed(Bundle bundle) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10005", "无权限访问:未获取读写权限！");
                    }
                }

                @Override
                public void onSucessed(Bundle bundle) {
                    // 获取到权限
                    if (activity instanceof PageBaseActivity) {
                        ((PageBaseActivity) activity).setIActivityEvent(new PageBaseActivity.IActivityEvent() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                handleOnActivityResult(requestCode, resultCode, data);
                            }
                        });
                        // The listener is installed before startActivityForResult, so the result
                        // reaches handleOnActivityResult; it replaces any listener set earlier on
                        // that activity.
                        Intent intent = new Intent(activity, FileSelectorActivity.class);
                        intent.putExtra("isolationPath", isolationPath);
                        activity.startActivityForResult(intent, REQUEST_SELECT_FILE);
                    }
                }
            });
        } else {
            // Permission already held: launch the selector directly, in the same order as the
            // granted branch.
            if (activity instanceof PageBaseActivity) {
                ((PageBaseActivity) activity).setIActivityEvent(new PageBaseActivity.IActivityEvent() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        handleOnActivityResult(requestCode, resultCode, data);
                    }
                });
                Intent intent = new Intent(activity, FileSelectorActivity.class);
                intent.putExtra("isolationPath", isolationPath);
                activity.startActivityForResult(intent, REQUEST_SELECT_FILE);
            }
        }
    }

    /*
        处理文件选择结果：复制所选文件到公共资源目录并回调
     */
    private void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Copies the selected file into the common GMU folder under a generated LightResource name
        // and replies with that name and the original file name.
        if (requestCode == REQUEST_SELECT_FILE && resultCode == RESULT_SELECT_FILE) {
            String originalPath = null;
            File originalFile = null;
            try {
                // A null data intent throws here, and the catch below turns that into 10004.
                originalPath = data.getStringExtra("filePath");
                if (!TextUtils.isEmpty(originalPath)) {
                    originalFile = new File(originalPath);
                }
                // The generated resource gives both the destination path and the LightResource
                // path returned to the page; it is based on the source path and its extension.
                GmuLightResource gmuLightResource = LightResourcePathUtils.generateGmuLightResource("", originalPath, LightResourcePathUtils.getFileExtension(originalPath));
                String filePath = LightResourcePathUtils.getGmuCommonFilePath();
                File mediaFilePath = new File(filePath);
                // The common folder is created when missing so the copy below has a place to go.
                if (!mediaFilePath.exists()) {
                    mediaFilePath.mkdirs();
                }
                String mediaFileSavePath = LightResourcePathUtils.lightResourceToGmuCommonPath(gmuLightResource);
                File file = new File(mediaFileSavePath);
                if (!file.exists()) {
                    file.createNewFile();
                }

                //  建立通道对象
                try (FileInputStream fis = new FileInputStream(originalPath);
                     FileOutputStream fos = new FileOutputStream(file)) {
                    // 定义存储空间
                    byte[] buffer = new byte[1024];
                    // 开始读文件
                    int len = 0;
                    // Copies in 1024-byte chunks; try-with-resources closes both streams even if
                    // reading or writing fails.
                    while (-1 != (len = fis.read(buffer))) {
                        // 写入输出流
                        fos.write(buffer, 0, len);
                    }
                    fis.close();
                    fos.flush();
                    fos.close();
                }

                if (mPluginCallback != null) {
                    JSONObject json = new JSONObject();
                    // originalFileName is included only when the selector returned a non-empty
                    // path.
                    if (originalFile != null) { //传递原始文件名
                        json.put("originalFileName", originalFile.getName());
                    }
                    // The page receives the LightResource path, not the filesystem path, so it can
                    // pass it to the other methods here.
                    json.put("filePath", gmuLightResource.getSourcePath());
                    mPluginCallback.sendSuccessInfoJavascript(json);
                }
            } catch (Exception e) {
                // Every failure in selection handling, copying or JSON building gets this same
                // 10004 reply.
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部处理失败:路径获取失败");
                }
            }
        }
    }

    /*
        使用文件GMU阅读文件
     */
    public void reader(JSONObject params) {
        // Opens a document in the file GMU. Validation failures reply directly; on success, only
        // the pdfPreview callback registration remains to reply later.
        String srcUrl = null;
        String title = null;
        if (params == null || !params.has("url")) {
            if (mPluginCallback != null) {
                JSONObject json = new JSONObject();
                mPluginCallback.sendFailInfoJavascript(json, "10001", "缺少必要的参数:[url]参数不能为空");
            }
            return;
        }
        // A non-string url is rejected before trimming, so numbers are not converted to text as
        // optString would do.
        if (!(params.opt("url") instanceof String)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[url]");
            }
            return;
        }
        srcUrl = params.optString("url").trim();
        if (TextUtils.isEmpty(srcUrl)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[url]");
            }
            return;
        } else {
            // Only URLs starting with "http" (including https) or "LightResource" are accepted;
            // anything else gets 10002.
            if (!srcUrl.startsWith("http") && !srcUrl.startsWith("LightResource")) {
                if (mPluginCallback != null) {
                    JSONObject json = new JSONObject();
                    mPluginCallback.sendFailInfoJavascript(json, "10002", "参数格式不正确:不支持的URL");
                }
                return;
            } else {
                if (srcUrl.startsWith("LightResource")) {
                    File file;
                    // LightResource files must exist before the GMU opens: tmp_ paths are checked
                    // in the common temp folder, all others in the common file folder.
                    if (srcUrl.startsWith("LightResource://tmp_")) {
                        file = new File(GmuUtils.getCommonTempFilePath(srcUrl));
                    } else {
                        file = new File(GmuUtils.getCommonFilePath(srcUrl));
                    }
                    if (!file.exists()) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部处理失败:文件不存在");
                        }
                        return;
                    }
                }
            }
        }

        JSONObject result = new JSONObject();
        JSONObject param = new JSONObject();

        // mPluginCallback is stored under the "pdfPreview" key before openGmu, so it is already
        // registered when the GMU starts.
        HSJSCallbackManager.getInstance().storeJSCallback("pdfPreview", "pdfPreview", null, mPluginCallback);

        // A string title goes both into the GMU param object and into the local title used for the
        // bundle; other types are ignored.
        if (params.has("title")) {
            try {
                if (params.get("title") instanceof String) {
                    title = params.optString("title");
                    param.put("title", params.optString("title"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            result.put("filePath", srcUrl);
            // forceRead is forwarded only when it is a real JSON boolean; a string "true" is
            // dropped.
            if (params != null && params.has("forceRead") && params.opt("forceRead") instanceof Boolean) {
                param.put("forceRead", params.optBoolean("forceRead"));
            }
            if (params != null && params.has("countDownTime")) {
                // optInt gives 0 for a non-numeric value; the value is capped at 3600, so 5000
                // becomes 3600 while 0 or negative numbers pass through unchanged.
                int countDownTime = params.optInt("countDownTime");
                if (countDownTime > 3600) {
                    param.put("countDownTime", 3600);
                } else {
                    param.put("countDownTime", countDownTime);
                }
            }
            if (params != null && params.has("confirmBgImage")) {
                param.put("confirmBgImage", params.optString("confirmBgImage"));
            }
            if (params != null && params.has("canGoBack")) {
                // optBoolean falls back to true when canGoBack cannot be read as a boolean, for
                // example the number 0.
                param.put("canGoBack", params.optBoolean("canGoBack", true));
            }
            result.put("param", param);
            Bundle bundle = new Bundle();
            // Without a title, only URLs ending in "pdf" get one from the file name:
            // "files/annual%20report.pdf" becomes "annual%20report", then URL-decoded to "annual
            // report".
            if (title == null) {
                if (srcUrl.endsWith("pdf")) {
                    String titlePdf = srcUrl.substring(srcUrl.lastIndexOf("/") + 1);
                    if (titlePdf.lastIndexOf(".") >= 0) {
                        titlePdf = titlePdf.substring(0,titlePdf.lastIndexOf("."));
                    }
                    try {
                        titlePdf = URLDecoder.decode(titlePdf, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    bundle.putString("bundle_key_gmu_title", titlePdf);
                }
            } else {
                bundle.putString("bundle_key_gmu_title", title);
            }
            // The GMU receives {"filePath": url, "param": {...}} and the title bundle; a
            // JSONException anywhere in this block is only printed and no reply is sent.
            FragmentActivity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
            GmuManager.getInstance().openGmu(activity, "gmu://file", result, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
