/*
 * A static front for analytics calls, passing each one to the SocialEventService that JTRouter
 * resolves at that moment. When no implementation is registered, every method returns quietly and
 * does nothing. Callers can therefore record events without checking whether the social module is
 * present. The class holds no state of its own, so a service registered later is picked up by the
 * next call.
 */
package com.wellebex.social;

import android.content.Context;

import androidx.annotation.NonNull;

import com.wellebex.common.router.JTRouter;
import com.wellebex.social.service.SocialEventService;

import java.util.Map;

public final class JTSocialEventProxy {

    /**
     * 初始化社交SDK事件
     *
     * @param applicationContext 程序入口的application
     */
    public static void initSocialEvent(@NonNull Context applicationContext) {
        SocialEventService socialEventService = getSocialEventService();
        // A missing service is not an error; the event is dropped.
        if (socialEventService == null) return;
        socialEventService.initSocialEvent(applicationContext);
    }

    /**
     * 事件埋点
     *
     * @param context 上下文
     * @param id      事件id
     */
    public static void onEvent(Context context, String id) {
        SocialEventService socialEventService = getSocialEventService();
        if (socialEventService == null) return;
        // Forwards as-is; the proxy does no null check on the id.
        socialEventService.onEvent(context,id);
    }

    /**
     * 参数事件埋点
     *
     * @param context 上下文
     * @param id      事件id
     * @param params  事件参数
     */
    public static void onEventWithParams(@NonNull Context context, @NonNull String id, @NonNull Map<String, String> params) {
        SocialEventService socialEventService = getSocialEventService();
        if (socialEventService == null) return;
        // Maps onto the service's overloaded onEvent that takes the parameter map.
        socialEventService.onEvent(context,id,params);
    }

    /**
     * 统计页显示
     *
     * @param context 上下文
     */
    public static void onResume(Context context) {
        SocialEventService socialEventService = getSocialEventService();
        if (socialEventService == null) return;
        // Pairs with onPause below, and both are passed straight through to the service.
        socialEventService.onResume(context);
    }

    /**
     * 统计页暂停
     *
     * @param context 上下文
     */
    public static void onPause(Context context) {
        SocialEventService socialEventService = getSocialEventService();
        if (socialEventService == null) return;
        socialEventService.onPause(context);
    }

    /**
     * 统计页显示
     *
     * @param pageName 页面名称
     */
    public static void onPageStart(String pageName) {
        SocialEventService socialEventService = getSocialEventService();
        if (socialEventService == null) return;
        // Page-name tracking is separate from the Context-based onResume/onPause calls; each one
        // goes to its own service method.
        socialEventService.onPageStart(pageName);
    }

    /**
     * 统计页跳出
     *
     * @param pageName 页面名称
     */
    public static void onPageEnd(String pageName) {
        SocialEventService socialEventService = getSocialEventService();
        if (socialEventService == null) return;
        socialEventService.onPageEnd(pageName);
    }

    /**
     * 进程结束时调用
     *
     * @param context 上下文
     */
    public static void onKillProcess(Context context) {
        SocialEventService socialEventService = getSocialEventService();
        if (socialEventService == null) return;
        socialEventService.onKillProcess(context);
    }

    /**
     * 统计用户登录
     *
     * @param puid 用户id
     */
    public static void onProfileSignIn(String puid) {
        SocialEventService socialEventService = getSocialEventService();
        if (socialEventService == null) return;
        // Uses the single-argument onProfileSignIn; the provider variant below calls the
        // two-argument overload.
        socialEventService.onProfileSignIn(puid);
    }

    /**
     * 统计用户登录（带服务提供方）
     *
     * @param provider 服务提供方名称
     * @param puid     用户id
     */
    public static void onProfileSignInWithParam(@NonNull String provider, @NonNull String puid) {
        SocialEventService socialEventService = getSocialEventService();
        if (socialEventService == null) return;
        // Provider comes first, then user id, matching the service overload's order.
        socialEventService.onProfileSignIn(provider,puid);
    }

    /**
     * 统计用户登出
     */
    public static void onProfileSignOff() {
        SocialEventService socialEventService = getSocialEventService();
        if (socialEventService == null) return;
        socialEventService.onProfileSignOff();
    }

    /**
     * The lookup runs on every call and is not cached, so the result reflects the router's current
     * registration.
     */
    private static SocialEventService getSocialEventService(){
        return JTRouter.getInstance().getService(SocialEventService.class);
    }

}
