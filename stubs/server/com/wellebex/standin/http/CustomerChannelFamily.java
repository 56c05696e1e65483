// Stand-in for the account-opening channel lookup behind open_account_channel_url (form: mobile,
// RSA-encrypted) -> data.departmentid, and the CRM customer lookup behind yalc_crm_http_address
// (CustomerInfoController/selectCustomerByFundacco, JSON {c_fundacco}; query mobile_tel,
// special_type) -> the customer's institution type; the wealth advisor a mobile has chosen
// (WealthCommissionerController/selectChooseWealthCommssioner, query mobile_tel in Base64) ->
// {isChoose, user_id, user_name}. Answers from what is held here; keeps what is sent.
package com.wellebex.standin.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CustomerChannelFamily implements HttpStandIn.Family {

    /** The path of the parameter's default address (its host is pointed here). */
    public static final String CHANNEL_PATH = "/thx_register_acc/do/4260.11";
    public static final String CUSTOMER_PATH = "/CustomerInfoController/selectCustomerByFundacco";
    public static final String ADVISOR_PATH = "/WealthCommissionerController/selectChooseWealthCommssioner";

    private volatile String departmentId = "";
    private final Map<String, String> institutionTypes = new ConcurrentHashMap<>();
    private final Map<String, String[]> advisors = new ConcurrentHashMap<>();
    /** The encrypted mobiles the channel lookup got. */
    public final List<String> mobiles = new CopyOnWriteArrayList<>();
    /** The customer lookups: query parameters plus the body's c_fundacco. */
    public final List<Map<String, String>> lookups = new CopyOnWriteArrayList<>();

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    /** The institution type (c_institutiontype) the CRM gives for the fund account. */
    public void putCustomer(String fundAccount, String institutionType) {
        institutionTypes.put(fundAccount, institutionType);
    }

    /** The wealth advisor (user id, name) the user of this mobile has chosen. */
    public void putAdvisor(String mobile, String userId, String userName) {
        advisors.put(mobile, new String[]{userId, userName});
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        JSONObject reply = new JSONObject(true);
        if (call.path.endsWith(CHANNEL_PATH)) {
            mobiles.add(String.valueOf(call.param("mobile")));
            JSONObject data = new JSONObject(true);
            data.put("departmentid", departmentId);
            reply.put("code", 0);
            reply.put("data", data);
        } else if (call.path.endsWith(CUSTOMER_PATH)) {
            String fundAccount = call.body.length == 0 ? null : JSON.parseObject(call.bodyText()).getString("c_fundacco");
            Map<String, String> lookup = new ConcurrentHashMap<>(call.params);
            if (fundAccount != null) {
                lookup.put("c_fundacco", fundAccount);
            }
            lookups.add(lookup);
            String type = fundAccount == null ? null : institutionTypes.get(fundAccount);
            reply.put("code", type == null ? -1 : 0);
            if (type != null) {
                JSONObject data = new JSONObject(true);
                data.put("c_fundacco", fundAccount);
                data.put("c_institutiontype", type);
                reply.put("data", data);
            }
        } else if (call.path.endsWith(ADVISOR_PATH)) {
            String mobile = call.param("mobile_tel") == null ? "" : new String(Base64.getDecoder().decode(call.param("mobile_tel")), StandardCharsets.UTF_8);
            lookups.add(Map.of("mobile_tel", mobile));
            String[] advisor = advisors.get(mobile);
            reply.put("isChoose", String.valueOf(advisor != null));
            if (advisor != null) {
                reply.put("user_id", advisor[0]);
                reply.put("user_name", advisor[1]);
            }
        } else {
            return false;
        }
        call.json(reply.toJSONString());
        return true;
    }
}
