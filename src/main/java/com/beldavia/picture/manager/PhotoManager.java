/*
 * Offers one entry point for getting a picture or a scan result into a host activity. A bottom
 * dialog offers camera, gallery and, in mode 2, a handwriting pad, and each route starts an
 * activity for result with request code 9990 (camera), 9991 (gallery) or 9992 (QR scan). The host
 * later passes its onActivityResult values to getResultByData for a path or scan text, or to
 * getImageResultByData for a compressed image. State lives in the shared instance from
 * initInstance: the current activity, the image name and path, and the mode chosen in
 * photoSelectDialog, which later takePicture calls reuse. When a runtime permission is missing,
 * the starters request it under codes 7700 to 7704 and return -1 instead of a request code.
 */
package com.beldavia.picture.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.beldavia.picture.R;
import com.beldavia.picture.util.ContentUriUtils;
import com.beldavia.picture.util.FileUtils2;
import com.beldavia.picture.util.ImageUtils2;
import com.beldavia.picture.activity.CameraActivity;
import com.beldavia.picture.activity.CardCameraActivity;
import com.beldavia.picture.qrcode.CaptureActivity;
import com.beldavia.picture.write.WritePadDialog;
import com.beldavia.picture.write.WritePadResult;

import java.io.File;

public class PhotoManager {
    /**
     * Static, so each initInstance call replaces it for every caller; all dialogs and intents use
     * the activity passed most recently.
     */
    private static Activity activity;
    private static PhotoManager instance = null;
    /**
     * Empty until takePicture() or the dialog's camera button fills it; once set, takePicture()
     * keeps reusing it unless the camera button overwrites it.
     */
    private String imagePath="";//拍照保存图片的路径（包括文件名）
    /**
     * Base name without ".jpg"; getResultByData rebuilds the camera result path from it under the
     * app data img folder.
     */
    private String imageName;//文件名
    /**
     * 1 sends takePicture() to the in-app camera screens; 2 adds the handwriting button to the
     * dialog and, like 0, uses the system camera.
     */
    private int selectMode=0;

    private WritePadResult writePadResult;//手写结果回调

    /**
     * Creates the shared instance once and, on every call, points it at the given activity. Call
     * it before any other method, passing the activity that will receive the results.
     */
    public static PhotoManager initInstance(Activity act) {
        if (instance == null) {
            instance = new PhotoManager();
        }
        activity = act;
        return instance;
    }

    public PhotoManager() {
    }

    /**
     * Returns the compressed image for capture or gallery results, otherwise "-1". The file must
     * exist, be non-empty and contain ".jpg" somewhere in its lower-cased name, so a ".jpeg" file
     * gives "-1". A cancelled result (RESULT_CANCELED, or 321 from CardCameraActivity's cancel
     * key) also gives "-1".
     */
    public String getImageResultByData(int actionCode, int resultCode, Intent data, int width, int height, int quality) {
        if (resultCode == Activity.RESULT_CANCELED || resultCode == 321) {
            return "-1";
        }
        if (actionCode == 9990 || actionCode ==9991) {
            String key = getResultByData(actionCode, resultCode, data);
            if (!"".equals(key)) {
                try {
                    File imgFile = new File(key);
                    if( imgFile.exists() && imgFile.length()>0 && imgFile.getName().toLowerCase().indexOf(".jpg")>-1){
	                   	return ImageUtils2.compressImage(imgFile, width, height, quality);
                   	}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return "-1";
    }

    /**
     * Maps a finished request to its result: 9991 resolves the picked content URI to a file path,
     * 9990 returns the path built from imageName, and 9992 returns the scanner's "result" extra.
     * Unknown codes, a null gallery Intent or an exception give "", while a 9992 Intent without
     * that extra gives null.
     */
    public String getResultByData(int actionCode, int resultCode, Intent data) {
        String key = "";
        if (actionCode == 9990 || actionCode ==9991) {
            try {
                if(actionCode ==9991){//选择图片
                    if (data == null) {
                        return "";
                    }

                    Uri uri = data.getData();
                    key = ContentUriUtils.getPath(this.activity, uri);
                }else {
                    // Ignores the Intent and rebuilds the path from imageName, because the camera
                    // wrote to a file chosen before it started.
                    key = FileUtils2.getAppDataPath(activity.getApplicationContext()) + "/img/"+imageName+".jpg";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(actionCode ==9992){//扫描二维码
            if (data != null) {
                key = data.getStringExtra("result");
            }
        }

        return key;
    }

    /**
     * Opens the QR scanner under request code 9992, with no runtime check below Android 6. If
     * camera permission is denied, it requests the permission under 7704 and returns -1, so the
     * host must call again after the grant.
     */
    public int qrCode(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            int hasCameraPermision = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.CAMERA);

            // The toast only explains; it appears when the user has refused before and does not
            // stop the request below.
            if(ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.CAMERA)){
                Toast.makeText(activity, "相机需授权", Toast.LENGTH_SHORT).show();
            }

            if(hasCameraPermision == PackageManager.PERMISSION_DENIED){
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA},
                        7704);
                return -1;
            }
        }

        Intent intent = new Intent(this.activity, CaptureActivity.class);//启动一个intent,来到二维码视图
        activity.startActivityForResult(intent, 9992);
        return 9992;
    }

    /**
     * Same pattern as qrCode, but for storage read permission (request 7703); it then opens the
     * system image picker with request code 9991.
     */
    public int libPicture(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            int hasReadPermision = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            if(ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE)){
                Toast.makeText(activity, "相册需授权", Toast.LENGTH_SHORT).show();
            }

            if(hasReadPermision ==PackageManager.PERMISSION_DENIED){
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        7703);
                return -1;
            }
        }

        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 9991);
        return 9991;
    }

    /**
     * Builds the default path from imageName on first use only, then launches with the mode chosen
     * in photoSelectDialog. If imageName was never set, string concatenation makes the file
     * "null.jpg".
     */
    public int takePicture(){
        if("".equals(this.imagePath)){
            String imgPath = FileUtils2.getAppDataPath(activity.getApplicationContext()) + "/img/";
            this.imagePath = imgPath+ this.imageName + ".jpg";
        }

        return takePicture(this.imagePath, this.selectMode);
    }

    public int takePicture(String path, int typeCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            int hasWriteStoragePermision = ContextCompat.checkSelfPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasCameraPermision = ContextCompat.checkSelfPermission(this.activity, Manifest.permission.CAMERA);

            if(ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.CAMERA)){
                Toast.makeText(this.activity, "相机需授权", Toast.LENGTH_SHORT).show();
            }
            if(ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                Toast.makeText(this.activity, "存储需授权", Toast.LENGTH_SHORT).show();
            }
            // Asks only for what is missing: both permissions under 7702, camera alone under 7700,
            // storage alone under 7701; each case returns -1 without launching.
            if(hasCameraPermision == PackageManager.PERMISSION_DENIED && hasWriteStoragePermision == PackageManager.PERMISSION_DENIED){
                ActivityCompat.requestPermissions(this.activity,
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        7702);
                return -1;
            }else if(hasCameraPermision ==PackageManager.PERMISSION_DENIED){
                ActivityCompat.requestPermissions(this.activity,
                        new String[]{Manifest.permission.CAMERA},
                        7700);
                return -1;
            } else if (hasWriteStoragePermision == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this.activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        7701);
                return -1;
            }
        }

        FileUtils2.prepareDir(path);
        // imageName is replaced by the name FileUtils2 derives from the path, and getResultByData
        // uses that name later for code 9990.
        this.imageName = FileUtils2.getFileName(path);

        Intent intent;
        // Mode 1 uses the in-app camera screen, CameraActivity from Android 7.0 and
        // CardCameraActivity before it; the path goes in the "dirAndFile" extra, which
        // CardCameraActivity reads as its save path.
        if (typeCode == 1) {//是否启用无边框自定义拍摄界面；
            intent = new Intent();// 创建Intent，用于打开摄像头
            intent.putExtra("dirAndFile", path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
                intent.setClass(this.activity, CameraActivity.class);
            }else {
                intent.setClass(this.activity, CardCameraActivity.class);
            }
        } else {
            intent = new Intent("android.media.action.IMAGE_CAPTURE");
            File destFile = new File(path);
            destFile.getParentFile().mkdirs();
            Uri destUri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) {
                destUri = Uri.fromFile(destFile);
            } else {
                // 7.0 及以上通过FileProvider提供Uri
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                destUri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".beldavia.fileprovider", destFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, destUri);
        }

        // Both branches use request code 9990, so getResultByData cannot tell them apart and
        // builds the same path either way.
        this.activity.startActivityForResult(intent, 9990);
        return 9990;
    }

    /**
     * Shows a bottom sheet with camera, gallery and cancel buttons, plus handwriting when
     * selectMode is 2. fileName is stored without ".jpg" for getResultByData, and the camera
     * button adds ".jpg" to build the full path.
     */
    public void photoSelectDialog(String fileName, int selectMode) {
        final String imgPath = FileUtils2.getAppDataPath(activity.getApplicationContext()) + "/img/";
        final String imageName = fileName+".jpg";
        this.imageName = fileName;
        this.selectMode = selectMode;

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.photo_select_dialog, null);
        view.bringToFront();

        final Dialog dialog = new Dialog(this.activity,R.style.transparentFrameWindowStyle);
        dialog.setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        layoutParams.x = 0;
        layoutParams.y = activity.getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // 设置显示位置
        dialog.onWindowAttributesChanged(layoutParams);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);

        Button btn_Camera = (Button) view.findViewById(R.id.btn_Camera);
        Button btn_Gallery = (Button) view.findViewById(R.id.btn_Gallery);
        Button btn_write = (Button) view.findViewById(R.id.btn_write);
        Button btn_Cancel = (Button) view.findViewById(R.id.btn_Cancel);
        View photo_line = view.findViewById(R.id.photo_line);

        // Mode 2 shows the handwriting button and its divider line; the pad gets whatever
        // writePadResult holds when the button is tapped, which is null if setWritePadResult was
        // never called.
        if(selectMode == 2) {//显示手写按钮
            btn_Gallery.setBackgroundResource(R.drawable.photo_zhijiao_selector);
            photo_line.setVisibility(View.VISIBLE);
            btn_write.setVisibility(View.VISIBLE);

            btn_write.setOnClickListener(new View.OnClickListener() {//手写
                public void onClick(View v) {
                    dialog.dismiss();

                    WritePadDialog mWritePadDialog = new WritePadDialog(activity);
                    mWritePadDialog.setWritePadResult(writePadResult);
                    mWritePadDialog.show();
                }
            });
        }

        // Avoids showing the dialog over an activity that is already finishing, or showing it
        // twice.
        if (!activity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }

        btn_Camera.setOnClickListener(new View.OnClickListener() {//使用摄像头
            public void onClick(View v) {
                dialog.dismiss();
                // Overwrites any earlier imagePath, so the file follows this dialog's name.
                // takePicture() then uses selectMode as the type code: mode 1 opens the in-app
                // camera, and modes 0 and 2 open the system camera.
                imagePath = imgPath+ imageName;
                takePicture();
            }
        });

        btn_Gallery.setOnClickListener(new View.OnClickListener() {//使用图片库
            public void onClick(View v) {
                dialog.dismiss();
                libPicture();
            }
        });

        btn_Cancel.setOnClickListener(new View.OnClickListener() {//取消选择
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Stores the receiver that is handed to the next handwriting pad the dialog opens.
     */
    public void setWritePadResult(WritePadResult result) {
        this.writePadResult = result;
    }
}
