// Stand-in for account opening: the suitability page behind suitability_loadurl (its button calls
// the app's external.nativePage()), the opening info behind friends_recommended_url (getOpenInfo:
// telephone, channel -> {"data": channel code}) and the account-opening service behind
// futures_open_server (cfmmc/url: brokerId -> sysStatus, flag 5 and the opening page's url, which it
// also serves). The brokers it knows are held here; what is asked is kept.
package com.wellebex.standin.http;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FuturesOpenFamily implements HttpStandIn.Family {

    public static final String SUITABILITY = "/suitability_loadurl/";
    public static final String OPEN_INFO = "/friends_recommended_url/getOpenInfo";
    public static final String URL = "/cfmmc/url";
    public static final String PAGE = "/cfmmc/open";

    private final Set<String> brokers = ConcurrentHashMap.newKeySet();
    public final List<String> asked = new CopyOnWriteArrayList<>();

    public FuturesOpenFamily() {
        brokers.add("0208");
    }

    public void addBroker(String brokerId) {
        brokers.add(brokerId);
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        if (call.path.equals(SUITABILITY)) {
            call.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>适当性</title></head><body>"
                    + "<h3>投资者适当性告知</h3><p>期货交易风险较大，请确认您已了解相关风险。</p>"
                    + "<button id=\"next\" onclick=\"external.nativePage()\">我已知晓，开始开户</button></body></html>");
            return true;
        }
        if (call.path.equals(OPEN_INFO)) {
            asked.add(call.path + " " + call.params);
            call.json("{\"data\":\"" + (call.param("channel") == null ? "" : call.param("channel")) + "\"}");
            return true;
        }
        if (call.path.equals(URL)) {
            String broker = String.valueOf(call.param("brokerId"));
            asked.add(call.path + " " + call.params);
            JSONObject reply = new JSONObject(true);
            if (brokers.contains(broker)) {
                reply.put("sysStatus", "0");
                reply.put("sysInfo", "成功");
                reply.put("flag", "5");
                reply.put("url", call.baseUrl() + PAGE + "?brokerId=" + broker);
                reply.put("isIPV6", "false");
            } else {
                reply.put("sysStatus", "-1");
                reply.put("sysInfo", "期货公司 " + broker + " 未开通网上开户");
            }
            call.json(reply.toJSONString());
            return true;
        }
        if (call.path.equals(PAGE)) {
            call.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"></head><body><h3>期货网上开户</h3><p>期货公司 "
                    + call.param("brokerId") + "</p></body></html>");
            return true;
        }
        return false;
    }
}
