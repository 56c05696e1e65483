/*
 * Downloads a URL to a local path at most once and reports the outcome to a Handler, and
 * separately works out a file name for a URL from the server's response. downloadFileFromServer
 * returns at once when the target file exists. Otherwise it runs an AsyncTask that obtains a
 * connection through URLWrapper and checks write-storage permission on the current activity. It
 * then either streams the body right away or first asks PermissionsHelper and streams in the
 * success callback. Both paths copy in the same way, report in the same way, and close streams and
 * disconnect in finally through closeQuietly. getReallyFileName sends its own request and prefers
 * the Content-Disposition filename, falling back to the last segment of the URL path.
 */
package com.wellebex.share.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.utils.URLWrapper;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class DownFileUtil {
    /**
     * Saves url to path on an AsyncTask. If handler is non-null, it gets one Message whose obj is
     * path when the file is there (it existed or was saved), and null when nothing was saved: empty
     * body, exception or permission denial.
     */
    public static void downloadFileFromServer(final String url, final String path, final Handler handler) {
        File tmp = new File(path);
        // Any file already at path counts as done, whatever its size: a message carrying path is
        // queued to the handler before this method returns, and no task is started.
        if (tmp.exists()) {
            if (handler != null) {
                Message message = Message.obtain();
                message.obj = path;
                handler.sendMessage(message);
            }
            return;
        }
        // The anonymous task is started with execute(), which runs it on AsyncTask's default
        // serial executor, so it may wait behind other tasks queued the same way.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                boolean isNeedRequestPermission = false;
                // Runtime permission checks apply only above API level 22 (LOLLIPOP_MR1); on older
                // levels the download runs straight away.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // With no page open there is none to ask from: the download is tried, and a refusal comes back as its failure.
                    int state = activity == null ? PackageManager.PERMISSION_GRANTED : activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
                    if (state != PackageManager.PERMISSION_GRANTED) {
                        isNeedRequestPermission = true;
                    }
                }
                // The connection is obtained before the permission outcome is known, so whichever
                // branch runs below owns it and disconnects it at the end.
                final HttpURLConnection connection = new URLWrapper(url).openConnection(null, 5000, null, null, null, true, null, null, null);
                if (isNeedRequestPermission){
                    // Storage access is requested for reading and writing. The download runs in
                    // onSucessed, while onFailed only drops the connection and reports null.
                    PermissionsHelper.checkPermission(activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionCallBack() {
                        @Override
                        public void onSucessed(Bundle bundle) {
                            InputStream in = null;
                            OutputStream stream = null;
                            try {
                                in = connection.getInputStream();
                                // path must contain '/': without one, substring(0, -1) throws and
                                // the catch reports null. mkdir creates only the last directory,
                                // so if its parent is missing the FileOutputStream below fails and
                                // is reported the same way.
                                String dirPath = path.substring(0,path.lastIndexOf('/'));
                                File dir = new File(dirPath);
                                if (!dir.exists()){
                                    dir.mkdir();
                                }
                                File file = new File(path);
                                stream = new FileOutputStream(file);
                                BufferedInputStream bis = new BufferedInputStream(in);
                                byte[] buff = new byte[1024 * 64];
                                int len = 0;
                                int fileSize = 0;
                                while ((len = bis.read(buff)) != -1) {
                                    stream.write(buff, 0, len);
                                    fileSize += len;
                                }
                                // Closing here, before the handler is told, flushes every byte to
                                // the file before the receiver sees path. closeQuietly in finally
                                // repeats the close harmlessly.
                                stream.close();
                                bis.close();
                                in.close();
                                // An empty body leaves no file at path, so it is reported as
                                // a failure and a later call downloads again.
                                if (fileSize == 0) {
                                    new File(path).delete();
                                    if (handler != null) {
                                        Message message = Message.obtain();
                                        message.obj = null;
                                        handler.sendMessage(message);
                                    }
                                } else {
                                    if (handler != null) {
                                        Message message = Message.obtain();
                                        message.obj = path;
                                        handler.sendMessage(message);
                                    }
                                }
                            } catch (Exception e) {
                                // A partial file is removed so that the exists() check at the top
                                // does not take it for a finished download next time.
                                new File(path).delete();
                                if (handler != null) {
                                    Message message = Message.obtain();
                                    message.obj = null;
                                    handler.sendMessage(message);
                                }
                            } finally {
                                closeQuietly(stream);
                                closeQuietly(in);
                                if (connection != null) {
                                    connection.disconnect();
                                }
                            }
                        }

                        @Override
                        public void onFailed(Bundle bundle) {
                            // Permission refused: nothing was written, so only the connection is
                            // dropped and null reported.
                            if (connection != null) {
                                connection.disconnect();
                            }
                            if (handler != null) {
                                Message message = Message.obtain();
                                message.obj = null;
                                handler.sendMessage(message);
                            }
                        }

                    });

                }else{
                    // No permission request is needed here, so the same copy and report steps run
                    // directly on the background thread.
                    InputStream in = null;
                    OutputStream stream = null;
                    try {
                        in = connection.getInputStream();
                        String dirPath = path.substring(0,path.lastIndexOf('/'));
                        File dir = new File(dirPath);
                        if (!dir.exists()){
                            dir.mkdir();
                        }
                        File file = new File(path);
                        stream = new FileOutputStream(file);
                        BufferedInputStream bis = new BufferedInputStream(in);
                        byte[] buff = new byte[1024 * 64];
                        int len = 0;
                        int fileSize = 0;
                        while ((len = bis.read(buff)) != -1) {

                            stream.write(buff, 0, len);
                            fileSize += len;
                        }
                        stream.close();
                        bis.close();
                        in.close();
                        if (fileSize == 0) {
                            new File(path).delete();
                            if (handler != null) {
                                Message message = Message.obtain();
                                message.obj = null;
                                handler.sendMessage(message);
                            }
                        } else {
                            if (handler != null) {
                                Message message = Message.obtain();
                                message.obj = path;
                                handler.sendMessage(message);
                            }
                        }
                    } catch (Exception e) {
                        new File(path).delete();
                        if (handler != null) {
                            Message message = Message.obtain();
                            message.obj = null;
                            handler.sendMessage(message);
                        }
                    } finally {
                        closeQuietly(stream);
                        closeQuietly(in);
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // doInBackground always returns null and the base onPostExecute does nothing, so
                // completion is signalled only through the handler messages.
                finishDownload((Void)o);
            }

            protected void finishDownload(Void v){
                super.onPostExecute(v);
            }
        }.execute();

    }

    /**
     * 获取服务器实际存储文件名
     *
     * @param urlstr 文件的url
     * @return 本函数返回服务端关于该文件存储的实际的文件名
     */
    public static String getReallyFileName(String urlstr) {
        // Null or empty input gives null, while a failure later on gives whatever result held at
        // that point, starting from the empty string.
        if(urlstr == null || urlstr.length() < 1) {
            return null;
        }
        String result = "";
        HttpURLConnection urlcon = null;
        try {
            urlcon = (HttpURLConnection) new URL(urlstr).openConnection();
            urlcon.connect();

            // Asking for the response code makes the connection complete the request, so the
            // headers read below are available.
            urlcon.getResponseCode();

            URL url = urlcon.getURL();

            String vl = urlcon.getHeaderField("Content-Disposition");
            if (!TextUtils.isEmpty(vl)) {
                // 解码“Content-Disposition”头并从中取出filename
                String fileName = URLDecoder.decode(vl,"UTF-8");
                // Example: attachment; filename="report.pdf" is URL-decoded (which also turns '+'
                // into a space) and split at ';'. The segment filename="report.pdf" is cut after
                // its last '=' and stripped of the surrounding quote characters, which gives
                // report.pdf. The form filename*=UTF-8''report.pdf is split at apostrophes, and
                // its third piece, report.pdf, is taken.
                String[] strings = fileName.split(";");
                // Every segment that mentions filename overwrites fileName, so when both forms
                // appear the later one in the header wins.
                for (int i = 0, size = strings.length; i < size; i++) {
                    if (strings[i].contains("filename")) {
                        if (strings[i].contains("*=")){
                            String[] temp = strings[i].split("'");
                            // A filename*= segment with fewer than two apostrophes throws here;
                            // the catch then returns result unchanged, still the empty string.
                            fileName = temp[2];
                        }else {
                            fileName = strings[i].substring(strings[i].lastIndexOf("=") + 1);
                            if (fileName.startsWith("\"")) {
                                fileName = fileName.substring(fileName.indexOf(0x000022) + 1, fileName.lastIndexOf(0x000022));
                            }
                        }
                    }
                }

                // 有后缀时去掉后缀得到文件名主体
                if (fileName.contains(".")) {
                    // vl now holds the name without its extension and serves only to test for
                    // emptiness below; result keeps the full name.
                    vl = fileName.substring(0, fileName.lastIndexOf("."));
                    result = fileName;
                } else {
                    vl = fileName;
                    result = fileName;
                }
            }

            if (TextUtils.isEmpty(vl) || vl.length() < 1) {

                // With no usable name from the header, the path of the connection's URL is used: a
                // path of /files/a.zip is reduced by the else branch below to a.zip.
                vl = url.getPath();
                result = vl;
            }

            Uri uri = Uri.parse(urlstr);
            // Only an empty URL path reaches this branch; the last segment of the path parsed from
            // urlstr is taken instead.
            if (TextUtils.isEmpty(vl)) {
                String path = uri.getPath().toString();
                result = path.substring(path.lastIndexOf("/") + 1, uri.getPath().toString().length());
            } else {
                // Keeps the text after the last '/', so a header name stays as it is and a URL
                // path is reduced to its last segment.
                result = result.substring(result.lastIndexOf("/") + 1, result.length());
                String tmp = vl.substring(vl.lastIndexOf("/") + 1, vl.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlcon != null) {
                urlcon.disconnect();
            }
        }
        return result;
    }

    /**
     * Closes c if it is non-null and swallows any close error, so the finally blocks can call it
     * on streams that are already closed or were never opened.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
