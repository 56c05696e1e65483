/*
 * Calls the cloud services over OkHttpUtils, with addresses and credentials read from the
 * parameter configuration through param. cloudConfigUrl is read once, when the class is first
 * loaded, so a parameter update after that leaves it unchanged.
 */
package com.wellebex.common.network;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;

/**
 * 云端服务的 HTTP 接口：行情令牌、文件信息、统一配置文件地址（地址都取参数配置）。
 */
public class WinnerAPIRequest {

    /** 云端统一配置文件的下载地址 */
    public static String cloudConfigUrl = param(ParamConfig.cloudServerGeneralConfigDownloadAddr);

    /**
     * A missing configuration or key yields an empty string instead of null, and values are
     * trimmed, so a base with a trailing space still joins cleanly.
     */
    private static String param(String key) {
        ParamConfig config = HsConfiguration.getInstance().getParamConfig();
        String value = config == null ? null : config.getConfig(key);
        return value == null ? "" : value.trim();
    }

    /**
     * 行情令牌：POST {cloud_quote_unify_add}v1/token（app_key、app_secret），
     * 应答 {"data":"{\"access_token\":...}"}。
     */
    public static void requestQuoteToken(Callback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_key", param(ParamConfig.securitiesCompanyAppKey));
        params.put("app_secret", param(ParamConfig.securitiesCompanyAppSecret));
        // The path is appended with no separator, so the configured base must end in a slash for
        // the request to reach v1/token.
        OkHttpUtils.post(param(ParamConfig.cloudQuoteUnifyAdd) + "v1/token", params, callback);
    }

    /**
     * 云端文件信息：GET {cloud_server_url}/file/info?file_name=，带云端令牌，
     * 应答 {"data":{"md5","file_url","update_time"}}。
     */
    public static void requestFileInfo(String fileName, Callback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("file_name", fileName);
        Map<String, String> headers = new HashMap<String, String>();
        if (HsConfiguration.getInstance().getRuntimeConfig() != null) {
            // The runtime key is read with exactly this spelling; the header is sent only when a
            // token is stored.
            String token = HsConfiguration.getInstance().getRuntimeConfig().getConfig("cloud_server_access_tokrn");
            if (token != null) {
                headers.put("access_token", token);
            }
        }
        // A leading slash is added here, unlike in requestQuoteToken, so this base is joined
        // without a trailing slash.
        OkHttpUtils.get(param(ParamConfig.cloudServerUrl) + "/file/info", params, headers, callback);
    }
}
