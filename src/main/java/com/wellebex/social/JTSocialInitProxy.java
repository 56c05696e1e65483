/*
 * Passes the social SDK's two start-up steps, preInitSocial with the privacy-consent flag and then
 * initSocial, to the SocialInitService found through JTRouter. Both calls do nothing when no
 * service is registered. This class does not enforce the order of the two calls.
 */
package com.wellebex.social;

import android.content.Context;

import androidx.annotation.NonNull;

import com.wellebex.common.router.JTRouter;
import com.wellebex.social.service.SocialInitService;

/**
 * 代理类
 */
public final class JTSocialInitProxy {

    /**
     * 预初始化Social SDK
     * @param applicationContext 程序入口的application
     * @param privacyHasPermit 隐私协议是否已允许
     */
    public static void preInitSocial(@NonNull Context applicationContext, boolean privacyHasPermit) {
        SocialInitService socialInitService = getSocialInitService();
        if (socialInitService == null) return;
        // The consent flag is forwarded unchanged; the service decides what to hold back when it
        // is false.
        socialInitService.preInitSocial(applicationContext,privacyHasPermit);
    }


    /**
     * 初始化Social SDK
     * @param applicationContext 程序入口的application
     */
    public static void initSocial(@NonNull Context applicationContext) {
        SocialInitService socialInitService = getSocialInitService();
        if (socialInitService == null) return;
        socialInitService.initSocial(applicationContext);
    }

    private static SocialInitService getSocialInitService(){
        // A fresh router lookup on every call, with no caching.
        return JTRouter.getInstance().getService(SocialInitService.class);
    }

}
