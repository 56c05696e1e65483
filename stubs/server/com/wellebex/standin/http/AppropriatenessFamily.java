// Stand-in for the suitability (appropriateness) query service behind appropriateness_query:
// innerapp/getFundaccountQueryInner.json {busin_account} -> client_id, and
// innerapp/getCustomerQueryInner.json {client_id} -> corp_risk_level, prof_flag, corp_end_date,
// prof_end_date. Answers from the customers held here; the JSON bodies sent are kept.
package com.wellebex.standin.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppropriatenessFamily implements HttpStandIn.Family {

    public static final String FUND_ACCOUNT_PATH = "/innerapp/getFundaccountQueryInner.json";
    public static final String CUSTOMER_PATH = "/innerapp/getCustomerQueryInner.json";

    private final Map<String, String> clientIds = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> customers = new ConcurrentHashMap<>();
    /** The request bodies received, in order. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();

    /** A fund account of a client whose risk assessment (professional flag 1: the professional one) ends on the dates. */
    public void putCustomer(String fundAccount, String clientId, int corpRiskLevel, int profFlag,
                            String corpEndDate, String profEndDate) {
        clientIds.put(fundAccount, clientId);
        JSONObject data = new JSONObject(true);
        data.put("client_id", clientId);
        data.put("corp_risk_level", corpRiskLevel);
        data.put("prof_flag", profFlag);
        data.put("corp_end_date", corpEndDate);
        data.put("prof_end_date", profEndDate);
        customers.put(clientId, data);
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        boolean fundAccount = call.path.endsWith(FUND_ACCOUNT_PATH);
        if (!fundAccount && !call.path.endsWith(CUSTOMER_PATH)) {
            return false;
        }
        JSONObject body = call.body.length == 0 ? new JSONObject() : JSON.parseObject(call.bodyText());
        received.add(body);
        JSONObject reply = new JSONObject(true);
        Object data;
        if (fundAccount) {
            String clientId = clientIds.get(body.getString("busin_account"));
            JSONObject found = new JSONObject(true);
            found.put("client_id", clientId);
            data = clientId == null ? null : found;
        } else {
            data = customers.get(String.valueOf(body.getString("client_id")));
        }
        reply.put("code", data == null ? -1 : 0);
        reply.put("msg", data == null ? "未找到客户信息" : "成功");
        reply.put("data", data);
        call.json(reply.toJSONString());
        return true;
    }
}
