/*
 * Passes share set-up, capability checks, share launches and activity results to the
 * SocialShareService resolved through JTRouter on each call. When no service is registered, the
 * void methods do nothing and isShareSupported reports false. So callers can hide share entry
 * points and launch shares without knowing whether the share module is present.
 */
package com.wellebex.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wellebex.common.router.JTRouter;
import com.wellebex.social.model.JTSocialShareInfoBO;
import com.wellebex.social.service.SocialShareService;

public final class JTSocialShareProxy {

    /**
     * 初始化分享
     * @param applicationContext 程序入口的application
     */
    public static void initSocialShare(@NonNull Context applicationContext) {
        SocialShareService socialShareService = getSocialShareService();
        if (socialShareService == null) return;
        socialShareService.initSocialShare(applicationContext);
    }

    /**
     * 是否支持分享
     * @return true/false
     */
    public static boolean isShareSupported() {
        SocialShareService socialShareService = getSocialShareService();
        // A missing service counts as "not supported", so callers gating UI on this will not offer
        // sharing.
        if (socialShareService == null) return false;
        return socialShareService.supportShare();
    }

    /**
     * 开始分享
     * @param activity 上下文activity
     * @param socialShareInfoBO 分享内容
     * @param socialShareCallBack 分享回调接口
     */
    public static void startShare(@NonNull Activity activity, @NonNull JTSocialShareInfoBO socialShareInfoBO, @Nullable SocialShareService.ISocialShareCallBack socialShareCallBack){
        SocialShareService socialShareService = getSocialShareService();
        if (socialShareService == null) return;
        // With no service the callback is never invoked, so a caller waiting on it gets no success
        // or failure signal.
        socialShareService.startShare(activity,socialShareInfoBO,socialShareCallBack);
    }

    /**
     * 分享返回Activity Result
     * @param applicationContext 程序入口的application
     * @param requestCode activity requestCode
     * @param resultCode activity resultCode
     * @param data activity data
     */
    public static void onActivityResult(@NonNull Context applicationContext, int requestCode, int resultCode, @Nullable Intent data) {
        SocialShareService socialShareService = getSocialShareService();
        if (socialShareService == null) return;
        // Results must be forwarded from the host activity's onActivityResult for the service to
        // see the outcome of shares it started.
        socialShareService.onActivityResult(applicationContext,requestCode,resultCode,data);
    }

    private static SocialShareService getSocialShareService(){
        // Resolved on every call rather than cached.
        return JTRouter.getInstance().getService(SocialShareService.class);
    }

}
