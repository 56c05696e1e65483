// Stand-in for the news live feed behind news_live_url (POST pageNo, pageSize, channel ->
// {"data":{"data":{"rows":[{createTime, content}], "total"}}}): the items held here, newest first;
// behind news_live_jump_url (GET ?levelType&ModelIdQuery&chnl) the live page that lists them.
package com.wellebex.standin.http;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NewsLiveFamily implements HttpStandIn.Family {

    public static final String PREFIX = "/news_live_url";
    public static final String PAGE_PREFIX = "/news_live_jump_url";

    private final List<JSONObject> items = new CopyOnWriteArrayList<>();
    /** The form parameters of each request. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    public NewsLiveFamily() {
        long now = System.currentTimeMillis();
        add(now - 600_000L, "上期所：原油期货主力合约成交量较上日增加。");
        add(now - 300_000L, "央行开展逆回购操作，市场流动性合理充裕。");
        add(now, "大商所铁矿石期货午后拉升，涨幅扩大。");
    }

    public void add(long createTime, String content) {
        JSONObject item = new JSONObject(true);
        item.put("createTime", String.valueOf(createTime));
        item.put("content", content);
        items.add(0, item);
    }

    public void clear() {
        items.clear();
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        if (call.path.equals(PAGE_PREFIX) || call.path.startsWith(PAGE_PREFIX + "/")) {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>新闻直播</title></head><body><ul>");
            for (JSONObject item : items) {
                html.append("<li>").append(item.getString("content")).append("</li>");
            }
            call.text("text/html; charset=utf-8", html.append("</ul></body></html>").toString());
            return true;
        }
        if (!call.path.equals(PREFIX) && !call.path.startsWith(PREFIX + "/")) {
            return false;
        }
        requests.add(Map.copyOf(call.params));
        int pageNo = parse(call.param("pageNo"), 1);
        int pageSize = parse(call.param("pageSize"), 20);
        int from = Math.min(items.size(), Math.max(0, (pageNo - 1) * pageSize));
        int to = Math.min(items.size(), from + Math.max(0, pageSize));
        JSONObject page = new JSONObject(true);
        page.put("rows", new JSONArray(List.copyOf(items.subList(from, to))));
        page.put("total", items.size());
        JSONObject data = new JSONObject(true);
        data.put("data", page);
        JSONObject reply = new JSONObject(true);
        reply.put("code", "0");
        reply.put("data", data);
        call.json(reply.toJSONString());
        return true;
    }

    private static int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
