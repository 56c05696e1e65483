// Stand-in for the futures calendar: events by day behind future_calendar_addr (POST page_no,
// page_count, start_date, end_date, access_token -> {"data": [{key_words, issuance_org, summary,
// event_date}]}) and the calendar web page behind future_calendar_url (the page listing them).
package com.wellebex.standin.http;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CalendarFamily implements HttpStandIn.Family {

    public static final String EVENTS = "/future_calendar_addr";
    /** The path of future_calendar_url's default address (its host is pointed here). */
    public static final String PAGE = "/qhzxduoqudao-front/futures/futures_cal.html";

    private final List<JSONObject> events = new CopyOnWriteArrayList<>();
    public final List<String> tokens = new CopyOnWriteArrayList<>();

    public CalendarFamily() {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        addEvent(today, "合约交割", "上海期货交易所", "原油当月合约进入交割");
        addEvent(today, "交易时间", "大连商品交易所", "夜盘交易时间 21:00-23:00");
    }

    public void addEvent(String date, String keyWords, String org, String summary) {
        JSONObject e = new JSONObject(true);
        e.put("event_date", date);
        e.put("key_words", keyWords);
        e.put("issuance_org", org);
        e.put("summary", summary);
        events.add(e);
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        if (call.path.equals(EVENTS) || call.path.equals(EVENTS + "/")) {
            tokens.add(String.valueOf(call.param("access_token")));
            String start = String.valueOf(call.param("start_date"));
            String end = String.valueOf(call.param("end_date"));
            JSONArray data = new JSONArray();
            for (JSONObject e : events) {
                String day = e.getString("event_date");
                if (day.compareTo(start) >= 0 && day.compareTo(end) <= 0) {
                    data.add(e);
                }
            }
            JSONObject reply = new JSONObject(true);
            reply.put("data", data);
            call.json(reply.toJSONString());
            return true;
        }
        if (call.path.equals(PAGE)) {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>期货日历</title></head><body><h3>期货日历</h3><ul>");
            for (JSONObject e : events) {
                html.append("<li>").append(e.getString("event_date")).append(' ').append(e.getString("issuance_org"))
                        .append('：').append(e.getString("summary")).append("</li>");
            }
            call.text("text/html; charset=utf-8", html.append("</ul></body></html>").toString());
            return true;
        }
        return false;
    }
}
