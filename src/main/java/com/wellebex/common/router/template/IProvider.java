package com.wellebex.common.router.template;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 路由模块实现接口类
 */
public interface IProvider {

    /**
     * 配合{@link IProvider}使用的初始化方法
     */
    void init(@NonNull Context context);
}
