// Stand-in for the cloud price-warning service: warning_token_url (an access token for a userId,
// given only for a macCode = MD5("userId=..&alertChannel=..&timestamp=..&mackey=" + MAC_KEY)) and
// warning_base_url + queryRecordsByCode, saveRemindInfo, updateRemindInfo, deleteRemindInfo,
// historyRemindInfo (the user's untriggered warnings) and pushInfoListQuery, pushInfoDelSingleRecord,
// pushInfoDelAllRecord (the user's triggered warnings). Warnings are kept per user; every call but the
// token needs a token given to that user. Answers {success:"true"|"false", msg, data}.
package com.wellebex.standin.http;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class WarningFamily implements HttpStandIn.Family {

    public static final String TOKEN_PREFIX = "/warning_token_url/";
    public static final String PREFIX = "/warning_base_url/";
    /** The mac key the app is given (warning_mackey) and the token request is checked with. */
    public static final String MAC_KEY = "standin-warning-mackey";
    static final String[] LIMIT_FIELDS = {"upPrice", "useUpPrice", "downPrice", "useDownPrice", "upRange",
            "useUpRange", "downRange", "useDownRange"};

    /** Untriggered warnings and triggered records, by userId. */
    private final Map<String, List<JSONObject>> warnings = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> triggered = new ConcurrentHashMap<>();
    /** userId of each access token given. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();
    /** Each request: its path (after the prefix) and parameters. */
    public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

    /** The user's untriggered warnings (live list). */
    public List<JSONObject> warnings(String userId) {
        return warnings.computeIfAbsent(userId, u -> new CopyOnWriteArrayList<>());
    }

    /** The user's triggered records (live list). */
    public List<JSONObject> triggered(String userId) {
        return triggered.computeIfAbsent(userId, u -> new CopyOnWriteArrayList<>());
    }

    /** A warning of the user, from the fields (contractCode, contractName, marketType, the limits): as saved. */
    public JSONObject addWarning(String userId, Map<String, String> fields) {
        JSONObject w = new JSONObject(true);
        w.put("yjId", ids.incrementAndGet());
        w.put("userId", userId);
        w.put("contractCode", fields.get("contractCode"));
        w.put("contractName", fields.get("contractName"));
        w.put("marketType", fields.get("marketType"));
        w.put("yjStatus", "1");
        setLimits(w, fields);
        warnings(userId).add(w);
        return w;
    }

    /** A triggered record of the user: the contract's warning met its condition at that time (ms). */
    public JSONObject addTriggered(String userId, String contractCode, String contractName, String marketType,
                                   String cause, long time) {
        JSONObject record = new JSONObject(true);
        record.put("yjTriggerId", ids.incrementAndGet());
        record.put("yjTriggerDate", time);
        record.put("contractCode", contractCode);
        record.put("contractName", contractName);
        record.put("marketType", marketType);
        record.put("yjTriggerCause", cause);
        triggered(userId).add(record);
        return record;
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        boolean token = call.path.startsWith(TOKEN_PREFIX);
        if (!token && !call.path.startsWith(PREFIX)) {
            return false;
        }
        String name = token ? "token" : call.path.substring(PREFIX.length()).replaceAll("/+$", "");
        Map<String, String> request = new java.util.LinkedHashMap<>(call.params);
        request.put("path", name);
        received.add(request);
        if (token) {
            call.json(token(call).toJSONString());
            return true;
        }
        String userId = call.param("userId");
        if (userId == null || !userId.equals(tokens.get(String.valueOf(call.param("accessToken"))))) {
            call.json(answer(false, "accessToken无效", null).toJSONString());
            return true;
        }
        call.json(serve(name, userId, call).toJSONString());
        return true;
    }

    private JSONObject token(HttpStandIn.Call call) {
        String userId = call.param("userId");
        String expected = md5("userId=" + userId + "&alertChannel=" + call.param("alertChannel") + "&timestamp="
                + call.param("timestamp") + "&mackey=" + MAC_KEY);
        if (userId == null || call.param("timestamp") == null || !expected.equals(call.param("macCode"))) {
            return answer(false, "macCode校验失败", null);
        }
        String accessToken = "tk" + ids.incrementAndGet();
        tokens.put(accessToken, userId);
        JSONObject data = new JSONObject(true);
        data.put("accessToken", accessToken);
        JSONObject reply = answer(true, "", null);
        reply.put("data", data);
        return reply;
    }

    private JSONObject serve(String name, String userId, HttpStandIn.Call call) {
        List<JSONObject> list = warnings(userId);
        switch (name) {
            case "queryRecordsByCode": {
                JSONArray data = new JSONArray();
                for (JSONObject w : list) {
                    if (w.getString("contractCode").equals(call.param("contractCode"))) {
                        data.add(w);
                    }
                }
                return answer(true, "", data);
            }
            case "saveRemindInfo": {
                if (!anyInUse(call.params)) {
                    return answer(false, "至少使用一个预警条件", null);
                }
                return answer(true, "保存成功", one(addWarning(userId, call.params)));
            }
            case "updateRemindInfo": {
                JSONObject w = find(list, "yjId", parseId(call.param("yjId")));
                if (w == null) {
                    return answer(false, "预警不存在", null);
                }
                if (!anyInUse(call.params)) {
                    return answer(false, "至少使用一个预警条件", null);
                }
                setLimits(w, call.params);
                return answer(true, "修改成功", one(w));
            }
            case "deleteRemindInfo": {
                JSONObject w = find(list, "yjId", parseId(call.param("yjId")));
                if (w == null) {
                    return answer(false, "预警不存在", null);
                }
                list.remove(w);
                return answer(true, "删除成功", null);
            }
            case "historyRemindInfo": {
                List<JSONObject> sorted = new ArrayList<>(list);
                // sort 1: newest first
                sorted.sort(Comparator.comparingLong((JSONObject w) -> w.getLongValue("yjId")));
                if ("1".equals(call.param("sort"))) {
                    java.util.Collections.reverse(sorted);
                }
                return answer(true, "", page(sorted, call));
            }
            case "pushInfoListQuery": {
                List<JSONObject> sorted = new ArrayList<>(triggered(userId));
                Comparator<JSONObject> order = "contract_code".equals(call.param("sorkField"))
                        ? Comparator.comparing((JSONObject r) -> r.getString("contractCode"))
                        : Comparator.comparingLong((JSONObject r) -> r.getLongValue("yjTriggerDate"));
                // sorkDirection 0: descending, else ascending
                sorted.sort("0".equals(call.param("sorkDirection")) ? order.reversed() : order);
                return answer(true, "", page(sorted, call));
            }
            case "pushInfoDelSingleRecord": {
                JSONObject r = find(triggered(userId), "yjTriggerId", parseId(call.param("yjTriggerId")));
                if (r == null) {
                    return answer(false, "记录不存在", null);
                }
                triggered(userId).remove(r);
                return answer(true, "删除成功", null);
            }
            case "pushInfoDelAllRecord":
                triggered(userId).clear();
                return answer(true, "删除成功", null);
            default:
                return answer(false, "未知接口 " + name, null);
        }
    }

    private static void setLimits(JSONObject w, Map<String, String> fields) {
        for (String field : LIMIT_FIELDS) {
            String value = fields.get(field);
            w.put(field, value == null ? "0" : value);
        }
    }

    private static boolean anyInUse(Map<String, String> fields) {
        return "1".equals(fields.get("useUpPrice")) || "1".equals(fields.get("useDownPrice"))
                || "1".equals(fields.get("useUpRange")) || "1".equals(fields.get("useDownRange"));
    }

    private static JSONArray page(List<JSONObject> sorted, HttpStandIn.Call call) {
        int start = parseInt(call.param("start"), 0);
        int limit = parseInt(call.param("limit"), sorted.size());
        JSONArray data = new JSONArray();
        for (int i = Math.max(0, start); i < sorted.size() && data.size() < limit; i++) {
            data.add(sorted.get(i));
        }
        return data;
    }

    private static JSONArray one(JSONObject w) {
        JSONArray data = new JSONArray();
        data.add(w);
        return data;
    }

    private static JSONObject find(List<JSONObject> list, String key, long id) {
        for (JSONObject item : list) {
            if (item.getLongValue(key) == id) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject answer(boolean success, String msg, JSONArray data) {
        JSONObject reply = new JSONObject(true);
        reply.put("success", String.valueOf(success));
        reply.put("msg", msg);
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    private static long parseId(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static int parseInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
