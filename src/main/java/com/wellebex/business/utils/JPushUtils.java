/*
 * Wraps HsPushProxy to give this device's push registration id, either through a lazily created
 * single instance or through a static call that takes a Context.
 */
package com.wellebex.business.utils;

import android.content.Context;

import com.wellebex.push.HsPushProxy;

public class JPushUtils {
    private static JPushUtils instance;

    /**
     * Creates the instance on the first call, without locking.
     */
    public static JPushUtils getInstance() {
        if (instance == null)
            instance = new JPushUtils();
        return instance;
    }

    private JPushUtils() {
        super();
    }

    /**
     * 获取推送节点的唯一标识。
     *
     * @return 推送节点的唯一标识
     */
    public String getPushId() {
        return HsPushProxy.getKeyForRegistrationID();
    }

    /**
     * 获取推送节点的唯一标识。
     *
     * @param context 调用API的Context
     * @return 推送节点的唯一标识
     */
    public static String getPushIdFor(Context context) {
        return HsPushProxy.getRegistrationID(context);
    }
}
