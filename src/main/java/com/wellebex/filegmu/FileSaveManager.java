/*
 * Moves a temporary resource file into permanent storage and reports where it went through a
 * SaveCallBack. saveFile finds the temp file from the resource reference and copies it into the
 * persistent directory for the mini app or the common area. Depending on the is_save_extern option
 * it either stops there, or first checks storage permission and then makes a second copy at a
 * caller-chosen path under external storage. The temp file is deleted once the copies it depends
 * on have succeeded. Errors carry codes 10002 for a bad parameter, 10003 for a missing file and
 * 10004 for an internal failure.
 */
package com.wellebex.filegmu;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GmuLightResource;
import com.wellebex.gmubase.utils.LightResourcePathUtils;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class FileSaveManager {
    /**
     * Request options read by saveFile: fileName (relative path for the external copy),
     * isolationPath (selects the mini-app directory) and is_save_extern.
     */
    private JSONObject params;
    /**
     * May be null; every call site checks it first, so results are then silently dropped.
     */
    public SaveCallBack callback;

    /**
     * onSuccess receives a JSON object with a savedFilePath entry; onError receives a readable
     * message and the numeric error code as a string.
     */
    public interface SaveCallBack{
        void onSuccess(JSONObject jsonObject);
        void onError(String msg, String code);
    }

    public FileSaveManager(JSONObject params, SaveCallBack callback){
        this.params = params;
        this.callback = callback;
    }

    /**
     * fileFullName is a resource reference that LightResourcePathUtils parses with the "tmp_"
     * prefix. The outcome may be delivered synchronously or later from the permission callback.
     */
    public void saveFile(String fileFullName){
        String fileNameParam = "";
        // fileName is used only when it is a String; empty or the literal "null" (any case) counts
        // as absent, and an external save then fails with 10002.
        if(this.params != null
                && this.params.has("fileName")
                && this.params.opt("fileName") instanceof String){
            fileNameParam = this.params.optString("fileName");
            if(TextUtils.isEmpty(fileNameParam) || "null".equalsIgnoreCase(fileNameParam)){
                fileNameParam = "";
            }
        }
        // A leading slash is stripped so that appending it to a directory path ending in "/" gives
        // a single separator, e.g. "/docs/a.txt" becomes "docs/a.txt".
        final String subPath = fileNameParam.startsWith("/") ? fileNameParam.substring(1) : fileNameParam;

        // An empty isolationPath means the common storage area is used instead of a mini-app one.
        final String isolationPath = this.params.optString("isolationPath");

        GmuLightResource gmuLightResource = LightResourcePathUtils.getGmuLightResource(fileFullName, "tmp_");
        if(gmuLightResource == null){
            if(callback != null){
                callback.onError("参数格式不正确:[filePath]格式不正确", "10002");
            }
            return;
        }
        // isolationPath must resolve strictly below LightMiniappFile on external storage; "app1"
        // passes, while "../x" fails because its canonical path leaves that directory.
        if(!TextUtils.isEmpty(isolationPath)
                && !isInsideDir(Environment.getExternalStorageDirectory() + "/LightMiniappFile", isolationPath)){
            if(callback != null){
                callback.onError("参数格式不正确:[isolationPath]格式不正确", "10002");
            }
            return;
        }
        final String resourceName = gmuLightResource.getFileName();
        // The temp file's location is derived from the parsed resource inside the "commonTempFile"
        // area.
        String commonFilePath = LightResourcePathUtils.lightResourceToGmuCustomPath(gmuLightResource, "commonTempFile");
        final File file = new File(commonFilePath);
        if(file.exists()){
            String filePath;
            if(!TextUtils.isEmpty(isolationPath)){
                filePath = LightResourcePathUtils.getGmuMiniAppFilePath(isolationPath);
            }else{
                filePath = LightResourcePathUtils.getGmuCommonFilePath();
            }
            File persistFileDir = new File(filePath);
            if(!persistFileDir.exists()) {
                persistFileDir.mkdirs();
            }

            // The persistent copy is always made first; its result decides later whether success
            // is reported and whether the temp file is removed.
            final boolean isInPersistPath = copyFile(file, filePath + File.separator + resourceName, resourceName, isolationPath);
            // Without the key only the persistent copy matters; a key present with value false
            // takes the equivalent branch further down.
            if(!this.params.has("is_save_extern")){
                //不需要保存到外部
                if(isInPersistPath){
                    // If the file cannot be removed now, deletion is deferred until the VM exits.
                    if(!file.delete()){
                        file.deleteOnExit();
                    }
                    reportSavedPath(resourceName, isolationPath);
                }else if(callback != null){
                    callback.onError("API内部错误:保存失败", "10004");
                }
                return;
            }
            try {
                if(this.params.optBoolean("is_save_extern", false)){
                    Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                    int permission = PackageManager.PERMISSION_GRANTED;
                    // Runtime permission checks exist only from API 23 onward; on older versions
                    // the permission is treated as granted.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        permission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        String[] requests = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        // The request completes asynchronously, so saveFile returns before either
                        // callback method runs and the outcome is reported from there.
                        PermissionsHelper.checkPermission(activity,
                                requests,
                                new PermissionCallBack() {
                                    @Override
                                    public void onSucessed(Bundle bundle) {
                                        if(TextUtils.isEmpty(subPath)){
                                            if(callback != null){
                                                callback.onError("参数格式不正确:[fileName]格式不正确", "10002");
                                            }
                                            return;
                                        }

                                        String customerPath = null;
                                        try {
                                            File path = Environment.getExternalStorageDirectory();
                                            customerPath = path.getCanonicalPath() + "/";
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        String moduleDirName;
                                        if(!TextUtils.isEmpty(isolationPath)){
                                            // Mini-app destination is
                                            // <external>/LightMiniappFile/<isolationPath>/permanent/<subPath>;
                                            // the common one is
                                            // <external>/LightCommonFile/<subPath>.
                                            moduleDirName = "LightMiniappFile/" + isolationPath + "/permanent/";
                                            customerPath = customerPath + moduleDirName;
                                        }else{
                                            moduleDirName = "LightCommonFile/";
                                            customerPath = customerPath + moduleDirName;
                                        }

                                        // Rejects a fileName that escapes the module directory,
                                        // e.g. "../../x".
                                        if(!isInsideDir(customerPath, subPath)){
                                            if(callback != null){
                                                callback.onError("参数格式不正确:[fileName]格式不正确", "10002");
                                            }
                                            return;
                                        }
                                        customerPath = customerPath + subPath;
                                        // The parent directory is everything up to the last "/",
                                        // e.g. ".../LightCommonFile/docs/a.txt" gives
                                        // ".../LightCommonFile/docs", created if missing.
                                        File customerFileDir = new File(customerPath.substring(0, customerPath.lastIndexOf("/")));
                                        if(!customerFileDir.exists()) {
                                            customerFileDir.mkdirs();
                                        }
                                        boolean isInCustomerPath = copyFile(file, customerPath, resourceName, isolationPath);

                                        // Success needs both copies; the reported path names the
                                        // persistent copy, not the external one.
                                        if(isInPersistPath && isInCustomerPath){
                                            if(!file.delete()){
                                                file.deleteOnExit();
                                            }
                                            reportSavedPath(resourceName, isolationPath);
                                        }
                                    }

                                    @Override
                                    public void onFailed(Bundle bundle) {
                                        // When permission is refused, the persistent copy is kept
                                        // and the temp file is removed, but the call still ends
                                        // with an error.
                                        if(isInPersistPath){
                                            if(!file.delete()){
                                                file.deleteOnExit();
                                            }
                                        }
                                        if(callback != null){
                                            callback.onError("API内部错误:外部存储申请权限失败", "10004");
                                        }
                                    }
                                });
                    }else{
                        // Same steps as the permission-granted callback, run synchronously; an
                        // IOException from getCanonicalPath here reaches the outer catch and
                        // becomes 10004.
                        if(TextUtils.isEmpty(subPath)){
                            if(callback != null){
                                callback.onError("参数格式不正确:[fileName]格式不正确", "10002");
                            }
                            return;
                        }

                        String customerPath = null;
                        File path = Environment.getExternalStorageDirectory();
                        customerPath = path.getCanonicalPath() + "/";

                        String moduleDirName;
                        if(!TextUtils.isEmpty(isolationPath)){
                            moduleDirName = "LightMiniappFile/" + isolationPath + "/permanent/";
                            customerPath = customerPath + moduleDirName;
                        }else{
                            moduleDirName = "LightCommonFile/";
                            customerPath = customerPath + moduleDirName;
                        }

                        if(!isInsideDir(customerPath, subPath)){
                            if(callback != null){
                                callback.onError("参数格式不正确:[fileName]格式不正确", "10002");
                            }
                            return;
                        }
                        customerPath = customerPath + subPath;
                        File customerFileDir = new File(customerPath.substring(0, customerPath.lastIndexOf("/")));
                        if(!customerFileDir.exists()) {
                            customerFileDir.mkdirs();
                        }
                        boolean isInCustomerPath = copyFile(file, customerPath, resourceName, isolationPath);

                        if(isInPersistPath && isInCustomerPath){
                            if(!file.delete()){
                                file.deleteOnExit();
                            }
                            reportSavedPath(resourceName, isolationPath);
                        }
                    }
                }else{
                    if(isInPersistPath){
                        if(!file.delete()){
                            file.deleteOnExit();
                        }
                        reportSavedPath(resourceName, isolationPath);
                    }else if(callback != null){
                        callback.onError("API内部错误:保存失败", "10004");
                    }
                }
            } catch (Exception e) {
                // Catches exceptions from the synchronous path only, such as a failure while
                // checking permission or resolving paths; exceptions thrown later inside the
                // permission callbacks are not caught here.
                if(callback != null){
                    callback.onError("API内部错误:保存失败:"+e.getMessage(), "10004");
                }
                e.printStackTrace();
            }
        }else{
            // Reached when no temp file exists at the derived location.
            if(callback != null){
                callback.onError("没有找到符合条件的数据:该文件不存在！", "10003");
            }
        }
    }

    private void reportSavedPath(String fileName, String isolationPath){
        try{
            if (callback != null) {
                JSONObject result = new JSONObject();
                if(TextUtils.isEmpty(isolationPath)){
                    result.put("savedFilePath", "LightResource://" + fileName);
                }else{
                    result.put("savedFilePath", "LightResource://" + "mp_" + isolationPath + "/" + fileName);
                }
                callback.onSuccess(result);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve ".." segments and symlinks before comparing. Appending the separator
     * means the base directory itself returns false, and so does a sibling such as "/base2" when
     * the base is "/base". Any IOException counts as outside.
     */
    private boolean isInsideDir(String baseDir, String subPath){
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir, subPath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies in 1 KB chunks, overwriting any existing destination, and returns false on any
     * exception; fileName and isolationPath are not used in the copy.
     */
    private boolean copyFile(File fromFile, String path, String fileName, String isolationPath){
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            File toFile = new File(path);
            if(!toFile.exists()){
                toFile.createNewFile();
            }
            input = new FileInputStream(fromFile);
            output = new FileOutputStream(toFile);
            byte buffer[] = new byte[1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            // Streams are closed inside the try so close failures count as a failed copy; the
            // finally block closes them again for the exception path, and those second closes
            // ignore errors.
            input.close();
            output.flush();
            output.close();
        } catch(Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                if(input != null) input.close();
            } catch (IOException ignored) {
            }
            try {
                if(output != null) output.close();
            } catch (IOException ignored) {
            }
        }
        return true;
    }
}
