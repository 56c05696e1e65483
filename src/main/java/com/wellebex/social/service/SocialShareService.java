/*
 * Declares the share contract as an IProvider. initSocialShare configures platforms, supportShare
 * reports whether any exist, and startShare opens sharing on an activity and reports the outcome
 * to an optional callback.
 */
package com.wellebex.social.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wellebex.common.router.template.IProvider;
import com.wellebex.social.model.JTSocialShareInfoBO;

/**
 * 第三方分享接口服务
 */
public interface SocialShareService extends IProvider
{
    /**
     * 初始化分享
     * @param context 上下文
     */
    void initSocialShare(@NonNull Context context);

    /**
     * 支持分享
     * @return true:支持分享 false:不支持分享
     */
    boolean supportShare();

    /**
     * 开始分享
     * @param activity activity
     * @param infoBO 参数
     * @param callBack 分享回调
     */
    void startShare(@NonNull Activity activity, @NonNull JTSocialShareInfoBO infoBO, @Nullable ISocialShareCallBack callBack);

    /**
     * The host activity's onActivityResult arguments must be passed here so a platform's result
     * reaches the share SDK; the Umeng provider hands them straight to UMShareAPI.
     */
    void onActivityResult(@NonNull Context context, int requestCode, int resultCode, @Nullable Intent data);

    /**
     * 分享回调接口
     */
    interface ISocialShareCallBack
    {
        /**
         * shareChannel names the platform that produced the result.
         */
        void onSuccess(String shareChannel, String message);
        /**
         * When no platform is configured, the Umeng provider calls this with an empty channel and
         * message plus an IllegalArgumentException.
         */
        void onFail(String shareChannel, String message, Throwable throwable);
    }
}
