/*
 * Builds each HTTP endpoint as a static string by appending a fixed path to a base address read
 * through config(). The static block fills the fields the first time the class is used. When the
 * config or key is missing, config() yields an empty base, so endpoints become bare paths such as
 * "/user/login".
 */
package com.wellebex.business.constant;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;

/**
 * 用户中心（personcenter_server_addr）、运营管理中心（tzyj_operation_managercenter_addr）等 HTTP 接口地址。
 * 由参数配置得出；参数包（功能 300）更新后调用 load() 重新计算。
 */
public class ServerAddr {
    public static String USER_LOGIN;
    public static String QUERY_USER_INFO;
    public static String UPDATE_USER_INFO;
    public static String UPLOAD_HEAD_IMAGE;
    public static String MODIFY_PASSWORD;
    public static String APP_CLIENT_INFO;
    public static String USER_LOGOFF_URL;
    public static String AUTH_CODE_CHECK_URL;

    /** 运营管理中心根地址 */
    public static String SERVER_URL;
    /** 消息中心根地址 */
    public static String MESSAGE_SERVER;
    /** 富文本内容（content_id、channel） */
    public static String RICH_TEXT_URL;
    /** 首页图标模板 */
    public static String HOME_ICON_URL;
    public static String CUSTOMER_SERVICE_URL;

    static {
        // Runs once at class load; if the parameter config is not ready then, every field holds a
        // bare path until load() runs again.
        load();
    }

    public static void load() {
        String personCenter = config(ParamConfig.personcenterServerAddr);
        USER_LOGIN = personCenter + "/user/login";
        QUERY_USER_INFO = personCenter + "/user/info/query";
        UPDATE_USER_INFO = personCenter + "/user/info/update";
        UPLOAD_HEAD_IMAGE = personCenter + "/user/headimg/upload";
        MODIFY_PASSWORD = personCenter + "/user/password/modify";
        APP_CLIENT_INFO = personCenter + "/clienttrans/queryAppClient";
        USER_LOGOFF_URL = personCenter + "/user/logoff";
        AUTH_CODE_CHECK_URL = personCenter + "/authcode/check";

        SERVER_URL = config(ParamConfig.tzyjOperationManagerCenterAddr);
        // The message center shares the operation-center base, so both change together on each
        // load().
        MESSAGE_SERVER = SERVER_URL;
        RICH_TEXT_URL = SERVER_URL + "/info/content/get";
        HOME_ICON_URL = SERVER_URL + "/info/icon/query";
        // Kept as the configured value, only trimmed, with no path appended.
        CUSTOMER_SERVICE_URL = config(ParamConfig.onlineCustomerServiceUrl);
    }

    /**
     * Package-private so UicServerAddr reads its base the same way. Only one trailing slash is
     * removed: "base/" becomes "base", while "base//" becomes "base/".
     */
    static String config(String key) {
        ParamConfig params = HsConfiguration.getInstance().getParamConfig();
        String value = params == null ? null : params.getConfig(key);
        if (value == null) {
            return "";
        }
        value = value.trim();
        return value.endsWith("/") ? value.substring(0, value.length() - 1) : value;
    }
}
