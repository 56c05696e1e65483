// Stand-in for the unified quote service behind the setting cloud_quote_unify_add: its token
// (POST v1/token with app_key and app_secret), the quote_access_token the app keeps.
package com.wellebex.standin.http;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class QuoteTokenFamily implements HttpStandIn.Family {

    /** The setting's value ends with "/": the app appends "v1/token". */
    public static final String PREFIX = "/quote/";

    private final Map<String, String> apps = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public QuoteTokenFamily() {
        apps.put(CloudFamily.APP_KEY, CloudFamily.APP_SECRET);
    }

    public boolean isIssued(String token) {
        return token != null && tokens.contains(token);
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        if (!call.path.equals(PREFIX + "v1/token")) {
            return false;
        }
        String appKey = call.param("app_key");
        String secret = appKey == null ? null : apps.get(appKey);
        if (!"POST".equals(call.method) || secret == null || !secret.equals(call.param("app_secret"))) {
            call.json(401, "{\"error_no\":\"401\",\"error_info\":\"unknown app_key or wrong app_secret\"}");
            return true;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        JSONObject data = new JSONObject(true);
        data.put("access_token", token);
        data.put("expires_in", 7200);
        JSONObject answer = new JSONObject(true);
        // "data" holds the token object as a JSON string
        answer.put("data", data.toJSONString());
        call.json(answer.toJSONString());
        return true;
    }
}
