// Stand-in for the draw-line (cloud condition) order service behind drawline_url: app/getTimerStamp
// (a time stamp), lineation/check (a login with that stamp and the trading account, giving user_id and
// safety_code), lineation/saveLineationCondition (keeps the condition) and lineation/noTriggerConditionQuery
// (the kept conditions of a contract); its trade/ part is StopLossFamily's. Requests without a login's
// user_id and safety_code get errorCode -81804701 (not logged in).
package com.wellebex.standin.http;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class DrawLineFamily implements HttpStandIn.Family {

    public static final String PREFIX = "/drawline_url/";
    static final String NOT_LOGGED_IN = "-81804701";

    private final Set<String> stamps = ConcurrentHashMap.newKeySet();
    /** The safety_codes given to each user_id, and the user_id of each account. */
    private final Map<String, Set<String>> safetyCodes = new ConcurrentHashMap<>();
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() % 100000);
    /** The conditions saved, with their user_id. */
    public final List<Map<String, String>> conditions = new CopyOnWriteArrayList<>();
    /** Each request: its path (after the prefix) and parameters. */
    public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        if (!call.path.startsWith(PREFIX + "app/") && !call.path.startsWith(PREFIX + "lineation/")) {
            return false;
        }
        String name = call.path.substring(PREFIX.length()).replaceAll("/+$", "");
        Map<String, String> request = new LinkedHashMap<>(call.params);
        request.put("path", name);
        received.add(request);
        JSONObject reply = new JSONObject(true);
        if (name.equals("app/getTimerStamp")) {
            String stamp = String.valueOf(System.currentTimeMillis());
            stamps.add(stamp);
            reply.put("timerStamp", stamp);
        } else if (name.equals("lineation/check")) {
            String account = call.param("account_content");
            if (!stamps.remove(String.valueOf(call.param("timeStamp"))) || empty(account) || empty(call.param("password"))) {
                return fail(call, reply, "-1", "登录校验失败");
            }
            String userId = users.computeIfAbsent(account, a -> "U" + ids.incrementAndGet());
            String safetyCode = "S" + ids.incrementAndGet();
            safetyCodes.computeIfAbsent(userId, u -> ConcurrentHashMap.newKeySet()).add(safetyCode);
            JSONObject obj = new JSONObject(true);
            obj.put("user_id", userId);
            obj.put("safety_code", safetyCode);
            reply.put("success", "true");
            reply.put("obj", obj);
        } else {
            String userId = call.param("user_id");
            if (userId == null || !safetyCodes.getOrDefault(userId, Set.of()).contains(String.valueOf(call.param("safety_code")))) {
                return fail(call, reply, NOT_LOGGED_IN, "未登录");
            }
            if (name.equals("lineation/saveLineationCondition")) {
                if (empty(call.param("contract_code")) || empty(call.param("fixed_price")) || empty(call.param("entrust_bs"))) {
                    return fail(call, reply, "-2", "条件单参数不全");
                }
                Map<String, String> condition = new LinkedHashMap<>(call.params);
                condition.remove("safety_code");
                conditions.add(condition);
                reply.put("success", "true");
                reply.put("msg", "保存成功");
            } else if (name.equals("lineation/noTriggerConditionQuery")) {
                JSONArray list = new JSONArray();
                for (Map<String, String> c : conditions) {
                    if (userId.equals(c.get("user_id")) && c.get("contract_code").equals(call.param("contract_code"))) {
                        list.add(new JSONObject(new LinkedHashMap<>(c)));
                    }
                }
                reply.put("success", true);
                reply.put("obj", list.toJSONString());
            } else {
                return false;
            }
        }
        call.json(reply.toJSONString());
        return true;
    }

    private static boolean fail(HttpStandIn.Call call, JSONObject reply, String errorCode, String msg) throws IOException {
        reply.put("success", "false");
        reply.put("errorCode", errorCode);
        reply.put("msg", msg);
        call.json(reply.toJSONString());
        return true;
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
