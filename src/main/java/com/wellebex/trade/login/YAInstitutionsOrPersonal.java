/*
 * Sends a CRM lookup that the caller uses to tell institutional customers from personal ones. It
 * posts the fund account as JSON "c_fundacco" to a fixed path under the configured
 * "yalc_crm_http_address". The encoded user phone and the constant "special_type" go in the query
 * map. Parsing the reply is left to the caller's Callback. The class also holds one process-wide
 * fund account in a static field, reached through the getter and setter.
 */
package com.wellebex.trade.login;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.json.JSONException;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.Tool;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;

/**
 * 机构客户及个人客户判断
 */
public class YAInstitutionsOrPersonal {

    public static void queryCustomerByFundAccount(String fundaccount, Callback callback) {
        // Headers are sent empty; only the query map and the JSON body carry data.
        Map<String, String> headers = new HashMap<>();

        Map<String, String> queries = new HashMap<>();

        // 取服务地址
        String url = HsConfiguration.getInstance().getParamConfig().getConfig("yalc_crm_http_address");
        // 取手机号码
        queries.put("mobile_tel", Tool.encodeMobile(HsConfiguration.getInstance().getRuntimeConfig().getUserTelephone()));

        // 固定变量
        queries.put("special_type", "type1");

        JSONObject params = new JSONObject();
        try {
            params.put("c_fundacco", (Object) fundaccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The caller's callback gets the raw response; nothing here checks the status or parses
        // the body.
        OkHttpUtils.postJson(url + "/CustomerInfoController/selectCustomerByFundacco", headers, queries, params, callback);
    }


    /**
     * 资金账户
     */
    private static String fundAccount = "";

    /**
     * Static, so every caller in the process shares one value; it stays at its empty initial value
     * until setFundAccount is called.
     */
    public static String getFundAccount() {
        return fundAccount;
    }

    public static void setFundAccount(String fundAccount) {
        YAInstitutionsOrPersonal.fundAccount = fundAccount;
    }


}
