// Stand-in for the strategy service behind the setting drawline_url, its trade/ part: the stop-loss
// orders placed after an opening order (trade/openPositionThenStopLoss), their count
// (trade/unTriggerStrategyQuery) and their withdrawal (trade/clearStopLossStrategy). Keeps what it
// is sent.
package com.wellebex.standin.http;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StopLossFamily implements HttpStandIn.Family {

    public static final String PREFIX = "/drawline_url/trade/";

    private final List<Map<String, String>> stopLosses = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> clears = new CopyOnWriteArrayList<>();

    /** The stop-loss orders saved, each as the form it came with. */
    public List<Map<String, String>> stopLosses() {
        return stopLosses;
    }

    /** The withdrawals asked for (contract_code, bull_or_bear ...). */
    public List<Map<String, String>> clears() {
        return clears;
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        if (!call.path.startsWith(PREFIX)) {
            return false;
        }
        String action = call.path.substring(PREFIX.length());
        JSONObject answer = new JSONObject(true);
        if ("openPositionThenStopLoss".equals(action)) {
            if (isBlank(call.param("entrust_no")) || isBlank(call.param("contract_code")) || isBlank(call.param("price"))) {
                answer.put("success", "false");
                answer.put("errorCode", "-1");
                answer.put("msg", "止损单参数不全");
            } else {
                stopLosses.add(Map.copyOf(call.params));
                JSONObject obj = new JSONObject(true);
                obj.put("strategy_id", String.valueOf(stopLosses.size()));
                answer.put("success", "true");
                answer.put("obj", obj);
            }
        } else if ("unTriggerStrategyQuery".equals(action)) {
            JSONObject obj = new JSONObject(true);
            obj.put("count", String.valueOf(stopLosses.size()));
            answer.put("success", "true");
            answer.put("obj", obj);
        } else if ("clearStopLossStrategy".equals(action)) {
            clears.add(Map.copyOf(call.params));
            stopLosses.removeIf(s -> s.get("contract_code") != null && s.get("contract_code").equalsIgnoreCase(call.param("contract_code"))
                    && (call.param("bull_or_bear") == null || call.param("bull_or_bear").equals(s.get("bull_or_bear"))));
            answer.put("success", "true");
        } else {
            return false;
        }
        call.json(answer.toJSONString());
        return true;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
