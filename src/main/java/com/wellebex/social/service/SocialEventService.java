package com.wellebex.social.service;

import android.content.Context;

import androidx.annotation.NonNull;

import com.wellebex.common.router.template.IProvider;

import java.util.Map;

/**
 * 第三方消息接口服务
 */
public interface SocialEventService extends IProvider
{
    /**
     * 初始化统计
     * @param context 上下文
     */
    void initSocialEvent(@NonNull Context context);

    /**
     * 事件统计
     * @param context 上下文
     * @param key 事件名称
     */
    void onEvent(@NonNull Context context, @NonNull String key);

    /**
     * 事件统计
     * @param context 上下文
     * @param key 事件名称
     * @param map 参数
     */
    void onEvent(@NonNull Context context, @NonNull String key, @NonNull Map<String, String> map);

    /**
     * 页面统计开始
     * @param context 上下文
     */
    void onResume(@NonNull Context context);

    /**
     * 页面统计结束
     * @param context 上下文
     */
    void onPause(@NonNull Context context);

    /**
     * 页面统计开始
     * @param className 类名
     */
    void onPageStart(@NonNull String className);

    /**
     * 页面统计结束
     * @param className 类名
     */
    void onPageEnd(@NonNull String className);

    /**
     * 杀进程统计
     * @param context 上下文
     */
    void onKillProcess(@NonNull Context context);

    /**
     * 个人/账号信息统计登录
     * @param id 个人或账号标识 ID
     */
    void onProfileSignIn(@NonNull String id);

    /**
     * 个人/账号信息统计登录
     * @param provider 账号来源，如 "qq"、"sina"、"wechat"
     * @param id 个人或账号标识 ID
     */
    void onProfileSignIn(@NonNull String provider, @NonNull String id);

    /**
     * 个人/账号信息统计登出
     */
    void onProfileSignOff();
}
