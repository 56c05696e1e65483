// Stand-in for the Umeng share SDK's ShareAction (com.umeng.socialize, not available): the share
// board, a list dialog of the display platforms; a pick goes to the board listener. A share to a
// platform sends the page's title and link to that platform's client app (ACTION_SEND); without
// the client installed it reports an error.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        displayList = platforms == null ? new SHARE_MEDIA[0] : platforms.clone();
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    /** Shows the board; nothing when there is no platform or the activity is closing. */
    public void open() {
        if (displayList.length == 0 || activity == null || activity.isFinishing()) {
            return;
        }
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = displayList[i].toString();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (boardListener != null) {
                            boardListener.onclick(displayList[which]);
                        }
                    }
                })
                .show();
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /** Hands the page to the platform's client; the listener hears the outcome on the main thread. */
    public void share() {
        final SHARE_MEDIA media = platform;
        Throwable error = null;
        if (media == null || activity == null) {
            error = new IllegalStateException("no platform");
        } else {
            String pkg = media == SHARE_MEDIA.WEIXIN || media == SHARE_MEDIA.WEIXIN_CIRCLE ? "com.tencent.mm" : "com.tencent.mobileqq";
            try {
                activity.getPackageManager().getPackageInfo(pkg, 0);
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(pkg).setType("text/plain");
                if (web != null) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
                    intent.putExtra(Intent.EXTRA_TEXT, (web.getTitle() == null ? "" : web.getTitle() + "\n") + web.toUrl());
                }
                activity.startActivity(intent);
            } catch (PackageManager.NameNotFoundException e) {
                error = new IllegalStateException(media + " client not installed");
            } catch (RuntimeException e) {
                error = e;
            }
        }
        if (callback == null) {
            return;
        }
        final Throwable failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(media);
                if (failure == null) {
                    callback.onResult(media);
                } else {
                    callback.onError(media, failure);
                }
            }
        });
    }
}
