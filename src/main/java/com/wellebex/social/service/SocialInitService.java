package com.wellebex.social.service;

import android.content.Context;

import androidx.annotation.NonNull;

import com.wellebex.common.router.template.IProvider;

/**
 * 第三方服务初始化服务
 */
public interface SocialInitService extends IProvider
{
    /**
     * 预初始化
     * @param context 上下文
     * @param logEnabled 日志开关
     */
    void preInitSocial(@NonNull Context context, boolean logEnabled);

    /**
     * 初始化
     * @param context 上下文
     */
    void initSocial(@NonNull Context context);
}
