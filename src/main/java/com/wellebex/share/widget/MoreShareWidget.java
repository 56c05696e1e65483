/*
 * Hands the widget's current content to the Android share sheet, choosing one of three paths by
 * mType. A "file" share sends a local path through SystemShare after turning away http(s) URLs. An
 * "image" share waits for write-storage permission, saves mBitmap to a fixed PNG on external
 * storage and sends it as a stream through a chooser. Any other type sends the title, description
 * and URL joined as plain text. The fields it reads (mType, mUrl, mTitle, mDesc, mBitmap,
 * mContext) live in AbstractShareWidget, so they must be set before share() runs.
 */
package com.wellebex.share.widget;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.share.ShareFileUtils;
import com.wellebex.share.SystemShare;
import com.wellebex.share.utils.BitmapUtils;
import com.wellebex.share.utils.MessageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

/**
 * System share
 */
public class MoreShareWidget extends AbstractShareWidget implements IShareWidget {

    private static final String TAG = "MoreShareWidget";
    /**
     * Holds the SystemShare built by the latest file share; each file share replaces it.
     */
    private SystemShare mSystemShare;

    public MoreShareWidget(String name) {
        this.mWidgetName = name;
    }

    /**
     * Only this constructor sets mWidgetIcon; the one-argument form leaves the superclass value in
     * place.
     */
    public MoreShareWidget(String name, int icon) {
        this.mWidgetName = name;
        this.mWidgetIcon = icon;
    }

    /**
     * No set-up is done here; the config object is ignored.
     */
    @Override
    public void init(Context context, JSONObject config) {
    }

    /**
     * The callback is dropped, so callers get no share result from this widget.
     */
    @Override
    public void setShareCallBack(IShareCallBack callback) {

    }

    @Override
    public void share() {
        if ("file".equals(mType)) {
            // startsWith("http") also matches https, so every web URL is turned away before a File
            // is built from it.
            if (!TextUtils.isEmpty(mUrl) && mUrl.startsWith("http")) { //remote paths are not supported
                //http url
                if (HybridCore.getInstance() != null) {
                    // The toast needs a live HybridCore for its Context; the method returns
                    // whether or not it is shown.
                    MessageUtils.showToast(HybridCore.getInstance().getContext(), "打开系统分享有误，原因:暂不支持远程地址的文件");
                }
                return;
            }
            File file = new File(mUrl);
            // ShareFileUtils.getFileUri turns the local File into the Uri handed to the builder,
            // using the current activity as its Context.
            mSystemShare = new SystemShare.Builder(HybridCore.getInstance().getCurrentActivity())
                    .setShareFileUri(ShareFileUtils.getFileUri(HybridCore.getInstance().getCurrentActivity(), file))   //file uri
                    .setTitle("分享到").build();
            mSystemShare.shareBySystem();
        } else {

            //share text content
            final Intent intent = new Intent();
            // The intent is built before the permission check and is final so the anonymous
            // callback below can capture and finish it later.
            intent.setAction(Intent.ACTION_SEND);


            // Text is added when at least one part is non-empty; empty parts become "" but both
            // newlines stay, so title "A", no desc and url "u" give "A\n\nu".
            if ((!TextUtils.isEmpty(mTitle)) || (!TextUtils.isEmpty(mDesc)) || (!TextUtils.isEmpty(mUrl))) { //check title,desc,url
                intent.putExtra(Intent.EXTRA_TEXT, (TextUtils.isEmpty(mTitle) ? "" : mTitle)
                        + "\n"
                        + (TextUtils.isEmpty(mDesc) ? "" : mDesc)
                        + "\n"
                        + (TextUtils.isEmpty(mUrl) ? "" : mUrl));
            }

            if ("image".equals(mType)) {

                //share image

                String[] permList = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                // The permission result arrives through the callback, possibly later; nothing
                // after this call waits for it.
                PermissionsHelper.checkPermission(HybridCore.getInstance().getCurrentActivity(), permList,
                        new PermissionCallBack() {
                            @Override
                            public void onSucessed(Bundle bundle) {

                                try {
                                    // Every image share writes the same fixed file, replacing the
                                    // previous image; a false return stops the share with a toast.
                                    if (!BitmapUtils.saveBitmapToFile(mBitmap,
                                            Environment.getExternalStorageDirectory().getCanonicalPath() + "/shot_more_share.png")) {
                                        MessageUtils.showToast(mContext, "分享图片失败！");
                                        return;
                                    }
                                    // The read and write grant flags let the receiving app open
                                    // the stream Uri.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    intent.setAction(Intent.ACTION_SEND);
                                    int targetVersion = HybridCore.getInstance().getContext().getApplicationInfo().targetSdkVersion;
                                    Uri uri = null;
                                    if(targetVersion >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        try {
                                            // insertImage copies the saved PNG into the device's
                                            // image store and returns the new entry's Uri as a
                                            // string, or null on failure.
                                            String inserted = MediaStore.Images.Media.insertImage(HybridCore.getInstance().getContext().getContentResolver(), Environment.getExternalStorageDirectory().getCanonicalPath() + "/shot_more_share.png", "", null);
                                            if (inserted == null) {
                                                MessageUtils.showToast(mContext, "分享图片失败！");
                                                return;
                                            }
                                            uri = Uri.parse(inserted);
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                            MessageUtils.showToast(mContext, "分享图片失败！");
                                            return;
                                        }
                                    } else {
                                        // On older devices or lower targets a plain file Uri to
                                        // the saved PNG is still accepted.
                                        uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getCanonicalPath()+"/shot_more_share.png"));
                                    }
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    intent.setType("image/*");
                                    mContext.startActivity(Intent.createChooser(intent, "分享到："));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    MessageUtils.showToast(mContext, "分享图片失败！");
                                }
                            }

                            @Override
                            public void onFailed(Bundle bundle) {
                                //获取权限失败
                                MessageUtils.showToast(mContext, "未获取读写权限！");
                            }
                        });
            } else {
                // Text shares start the intent directly, without wrapping it in a chooser.
                intent.setType("text/plain");
                mContext.startActivity(intent);
            }
        }
    }
}
