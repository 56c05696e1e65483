package com.wellebex.filegmu.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.wellebex.filegmu.IFileDownloadCallback;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HSThreadPool;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.Base64Utils;
import com.wellebex.gmubase.utils.FileTool;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.utils.URLWrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Objects;

import org.json.JSONObject;

public class FileUtiles {
    /**
     * Written by downloadAndPreview and openFile and read by handler when it calls openFile, so a
     * later call replaces the title used for a pending preview.
     */
    private String title = null;
    private IFileDownloadCallback callback;
    /**
     * Set as a side effect of getFileNameFromUrl and read by downloadAndPreview instead of that
     * method's return value, because the returned name may have its extension stripped: for a
     * header filename="report.pdf" the method returns "report" while this field holds
     * "report.pdf".
     */
    private String fileName = "";

    public void setCallback(IFileDownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns true without writing anything when the file already exists and isUpdate is false;
     * returns false for empty content or path, or when decoding throws.
     */
    public boolean decodeBase64ToFile(String content, String filePath, boolean isUpdate){
        if (TextUtils.isEmpty(content)){
            return false;
        }
        if (TextUtils.isEmpty(filePath)){
            return false;
        }
        try {
            File f = new File(filePath);
            if (f.exists()){
                if (isUpdate){
                    f.delete();
                }else {
                    return true;
                }
            }
            Base64Utils.decodeToFile(content,filePath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String encodeFileToBase64( String filePath){
        // Stays null when Base64Utils throws, because the exception is swallowed, so callers must
        // treat null as failure.
        String base64 = null;
        try {
            base64 = Base64Utils.encodeFile(filePath);
        } catch (Exception e) {

        }
        return base64;
    }

    public void downloadAndPreview(final String url,String title){
        if (TextUtils.isEmpty(url)){
            return;
        }
        this.title = title;
        // The name lookup opens a network connection, so it runs in doInBackground; onPostExecute
        // then starts downloadFile, which runs its own background task.
        new AsyncTask<Object,Object,Object>(){
           @Override
           protected Object doInBackground(Object[] objects) {
               return getFileNameFromUrl(url);
           }
           @Override
           protected void onPostExecute(Object o) {
               super.onPostExecute(o);
               // A null or empty name skips the download with no callback; the path is built from
               // the fileName field, which keeps the extension.
               if (o != null && !TextUtils.isEmpty((String)o)){
                   downloadFile(url,Environment.getExternalStorageDirectory().toString() + "/download/previewcache/" + fileName,true);
               }
           }
       }.execute();

    }

    public void openFile(String filePath,String title,String previewParam){
        if (TextUtils.isEmpty(filePath)){
            return;
        }
        File f = new File(filePath);
        if (!f.exists()){
            if (callback !=null){
                callback.onError("10003","文件不存在!");
            }
            return;
        }
        try {
            // Matching is done on the lowercased path's suffix; these types are shown by the
            // in-app file module instead of an external app.
            if (filePath.toLowerCase().endsWith("doc") || filePath.toLowerCase().endsWith("docx") || filePath.toLowerCase().endsWith("xls") || filePath.toLowerCase().endsWith("xlsx") || filePath.toLowerCase().endsWith("pdf") || filePath.toLowerCase().endsWith("txt") || filePath.toLowerCase().endsWith("ppt") || filePath.toLowerCase().endsWith("pptx")){
                this.title = title;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("filePath",filePath);
                // Paths inside the previewcache folder, where downloadAndPreview saves files, are
                // flagged as previews for the file module.
                if (filePath.contains("/previewcache/")){
                    jsonObject.put("isPreview",true);
                }
                jsonObject.put("previewParam",previewParam);
                Bundle bundle = new Bundle();
                // With no title, the last path segment minus its final extension is used:
                // "/sdcard/a/b.report.pdf" gives "b.report", and a name with no dot is kept whole.
                if (this.title == null){
                    String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    bundle.putString("bundle_key_gmu_title", fileName.lastIndexOf(".") >= 0 ? fileName.substring(0,fileName.lastIndexOf(".")) : fileName);
                }else {
                    bundle.putString("bundle_key_gmu_title", this.title);
                }
                FragmentActivity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                GmuManager.getInstance().openGmu(activity,"gmu://file", jsonObject,bundle);
            } else {
                Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                if(null != activity){
                    String extension= FileTool.getExtensionName(filePath);
                    String type = "*/*";
                    if(TextUtils.isEmpty(extension)) {
                        type = "*/*";
                    }else {
                        for (int i = 0; i < FileTool.MIME_MAPTABLE.length; i++) {
                            if(extension.equals(FileTool.MIME_MAPTABLE[i][0])){
                                type = FileTool.MIME_MAPTABLE[i][1];
                            }
                        }
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The authority is the package name plus ".filegmu.provider", so it must match
                    // a provider declared for the app; getUriForFile throws if the file lies
                    // outside the provider's paths, and that exception is only printed below.
                    Uri contentUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".filegmu.provider", f);
                    intent.setDataAndType(contentUri,type);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                }
            }
            // Completion is reported with the file length as both current and total, after either
            // route has been started.
            if (callback != null){
                callback.onProgress((int) f.length(),(int)f.length(),true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With isUpdate the old file is deleted before downloading; otherwise an existing file stops
     * the call with error 10004 and no download.
     */
    public void downloadFile(String url,String filePath,boolean isUpdate){
        File f = new File(filePath);
        if (f.exists()){
            if (isUpdate){
                f.delete();
            }else {
                if (callback != null){
                    callback.onError("10004","文件已存在!");
                }
                return;
            }
        }
        new AsyncTask<Objects[],Object,DownloadResult>() {

            @Override
            protected DownloadResult doInBackground(Objects[]... actions) {
                DownloadResult result = null;
                // Below M, storage permission is granted at install time, so the download starts
                // at once.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                    // With no page open there is none to ask from: the download is tried, and a refusal comes back as its error.
                    int check = activity == null ? PackageManager.PERMISSION_GRANTED : activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if(check != PackageManager.PERMISSION_GRANTED){
                        //去申请权限
                        PermissionsHelper.checkPermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallBack() {
                            @Override
                            public void onSucessed(Bundle bundle) {
                                new HSThreadPool().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloadToFile(url,filePath);
                                    }
                                });
                            }

                            @Override
                            public void onFailed(Bundle bundle) {
                                // A refusal reports both onError and onResult and, if a page is
                                // still open, offers the settings dialog; with no callback set
                                // nothing happens.
                                if (callback != null){
                                    callback.onError("10005","未获取读写权限！");
                                    callback.onResult(false,"未获得读写权限!",null);
                                    if (HybridCore.getInstance().getPageManager().getCurrentActivity() != null){
                                        showPermissionDialog();
                                    }
                                }
                            }
                        });
                    }
                    else{
                        //有权限，直接操作
                        downloadToFile(url,filePath);
                    }
                }else{
                    downloadToFile(url,filePath);
                }
                return result;
            }

            @Override
            protected void onPostExecute(DownloadResult downloadResult) {
                handleResult(downloadResult);
            }

            protected void handleResult(DownloadResult results){
                super.onPostExecute(results);
            }
        }.execute(new Objects[][]{});
    }

    public void downloadToFile(String url,String filePath){
        try {
            URLWrapper realUrl = new URLWrapper(url);
            HttpURLConnection urlConnection = realUrl.openConnection(null, 5000, null,null,null,true, null,null,null);
            InputStream inputStream = urlConnection.getInputStream();
            // The directory is everything before the last '/'; mkdir makes only that one level, so
            // its parent must already exist. A path with no '/' makes substring throw, which is
            // reported below as error 10004.
            String downloadDir = filePath.substring(0, filePath.lastIndexOf('/'));
            File file = new File(downloadDir);
            if(!file.exists()){
                file.mkdir();
            }
            OutputStream outputStream = new FileOutputStream(filePath);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            //读字节
            byte[] bytes = new byte[64*1024];
            int readBytes = -1; //读到的字节数
            long current = 0; //已经读到的字节数
            int fileSize = 0;


            // Without a Content-Length header fileSize stays 0, so every progress report carries a
            // total of 0.
            if(!TextUtils.isEmpty(urlConnection.getHeaderField("Content-Length"))){
                fileSize = urlConnection.getContentLength();//根据响应获取文件大小
            }
            long startTime = System.currentTimeMillis();
            while ((readBytes = bufferedInputStream.read(bytes)) != -1){
                outputStream.write(bytes,0,readBytes);
                current += readBytes;//累加已下载大小
                // Progress is sent at most once per 100 ms span: if reads arrive at 0, 60 and 130
                // ms, only the 130 ms read reports, and the clock restarts there.
                if (System.currentTimeMillis() - startTime > 100) {
                    if (callback != null){
                        callback.onProgress((int)current,fileSize,false);
                    }
                    startTime = System.currentTimeMillis();
                }
            }
            outputStream.close();
            bufferedInputStream.close();
            inputStream.close();
            // An empty body counts as a failure even when the server answered normally, and
            // results go out only when a callback is set.
            if (current != 0){
                if (callback != null){
                    callback.onProgress((int)current,fileSize,true);
                    callback.onResult(true,"sucess",filePath);
                }
            }else {
                if (callback != null){
                    callback.onResult(false,"下载文件失败!",null);
                    callback.onError("10004","下载文件失败!");
                }
            }

        } catch (Exception e) {
            // Any failure, from the connection, the stream or the file, reaches the callback as a
            // result carrying the exception message and as error 10004.
            if (callback != null){
                callback.onResult(false,e.getMessage(),null);
                callback.onError("10004","API内部错误:"+e.getMessage());
            }
        }
    }
    /**
     * Plain holder for a download's outcome, filled in nowhere shown.
     */
    public class DownloadResult{
        boolean success;
        String message;
        String filePath;
    }

    /**
     * The Content-Disposition header is URL-decoded before it is split: "attachment;
     * filename*=UTF-8''a%20b.pdf" becomes "attachment; filename*=UTF-8''a b.pdf", splitting its
     * filename part on "'" gives index 2 "a b.pdf", so fileName becomes "a b.pdf" and "a b" is
     * returned.
     */
    private String getFileNameFromUrl(String address) {
        if(address == null || address.length() < 1)
            return null;
        HttpURLConnection conn = null;
        String downloadFileName = "";
        try {
            URL url = new URL(address);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            conn.getResponseCode();
            // Read after the response code, so it is the final URL once HttpURLConnection has
            // followed any redirects.
            URL fileUrl = conn.getURL();
            downloadFileName = conn.getHeaderField("Content-Disposition");
            if (!TextUtils.isEmpty(downloadFileName)) {
                // get filename from contentdisposition
                downloadFileName = URLDecoder.decode(downloadFileName, "UTF-8");
                String[] split = downloadFileName.split(";");
                for (int i = 0, length = split.length; i < length; i++) {
                    if (split[i].contains("filename")) {
                        if (split[i].contains("*=")) {
                            downloadFileName = split[i].split("'")[2];
                        } else {
                            // The plain form takes the text after the last '=' and strips
                            // surrounding double quotes, so filename="x.pdf" gives x.pdf.
                            downloadFileName = split[i].substring(split[i].lastIndexOf("=") + 1);
                            if (downloadFileName.startsWith("\"")) {
                                downloadFileName = downloadFileName.substring(downloadFileName.indexOf('"') + 1, downloadFileName.lastIndexOf('"'));
                            }
                        }
                    }
                }

                // Only a name containing a dot is copied into fileName here; a name with no dot
                // leaves fileName as it was.
                if(downloadFileName.contains(".")){
                    fileName = downloadFileName;
                    downloadFileName = downloadFileName.substring(0,downloadFileName.lastIndexOf("."));
                }
            }
            // get filepath fileName
            if (TextUtils.isEmpty(downloadFileName) || downloadFileName.length() < 1) {
                downloadFileName = fileUrl.getPath();
                fileName = downloadFileName;
            }
            Uri uri = Uri.parse(address);
            if (!TextUtils.isEmpty(downloadFileName)) {
                fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
                downloadFileName = downloadFileName.substring(downloadFileName.lastIndexOf("/") + 1, downloadFileName.length());
            }
            else {
                // Reached only when the final URL has an empty path, in which case the last
                // segment of the original address's path is used.
                downloadFileName = uri.getPath().toString().substring(uri.getPath().toString().lastIndexOf("/") + 1, uri.getPath().toString().length());
                fileName = downloadFileName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return downloadFileName;
    }
    /**
     * Bound to the main looper so that openFile, which starts activities, runs on the UI thread
     * even when sendPreviewMessage is called from a worker thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null){
                // Only messages with what == 1, as sent by sendPreviewMessage, open a file; the
                // title comes from the shared field at the moment the message is handled.
                if (msg.what == 1){
                    Bundle bundle = msg.getData();
                    String filePath = bundle.getString("path");
                    String previewparam = bundle.getString("previewParam");
                    openFile(filePath,title,previewparam);
                }
            }

        }
    };
    /**
     * A false success posts nothing, so failed downloads never reach openFile.
     */
    public void sendPreviewMessage(boolean success,String path,String previewParam){
        if(success){
            Message msg = Message.obtain();
            msg.what = 1;
            Bundle data = msg.getData();
            data.putString("path",path);
            data.putString("previewParam",previewParam);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * 没权限时弹出对话框
     */
    private void showPermissionDialog(){
        // Built on the current page; the caller checks that one exists before calling.
        AlertDialog.Builder builder=new AlertDialog.Builder(HybridCore.getInstance().getPageManager().getCurrentActivity())
                .setTitle("警告！")
                .setMessage("请前往设置打开读写权限，否则功能无法正常运行！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's system details page so the user can grant storage
                        // access by hand.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", HybridCore.getInstance().getPageManager().getCurrentActivity().getPackageName(), null);
                        intent.setData(uri);
                        HybridCore.getInstance().getPageManager().getCurrentActivity().startActivity(intent);
                    }
                });

        builder.show();
    }

}
