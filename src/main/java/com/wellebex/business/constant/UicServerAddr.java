/*
 * Derives unified-auth endpoints on each call from the uic_server_addr setting, so a changed
 * setting is picked up without calling any load step.
 */
package com.wellebex.business.constant;

import com.wellebex.common.config.ParamConfig;

/**
 * 统一认证中心（uic_server_addr）的接口地址；未配置地址时不使用统一认证。
 */
public class UicServerAddr {

    public static boolean isUicEnabled() {
        // After trimming, a whitespace-only address also counts as empty and disables it.
        return getServerAddr().length() > 0;
    }

    public static String getSendSmsCodeUrl() {
        return getServerAddr() + "/sms/send";
    }

    public static String getLogoffUrl() {
        return getServerAddr() + "/user/logoff";
    }

    private static String getServerAddr() {
        return ServerAddr.config(ParamConfig.uicServerAddr);
    }
}
