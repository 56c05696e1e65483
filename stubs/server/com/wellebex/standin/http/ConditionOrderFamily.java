// Stand-in for the condition-order web service: the server time behind get_current_time_url
// (.../h5/app/getTimerStamp, answered as {"timeStamp": millis}) and the condition-order,
// condition-query and stop-profit-loss pages (condition_bill_url, condition_bill_search_url,
// stop_profit_loss_url). A page defines appCallBack(params), which the app calls with the account;
// the query parameters of each page request are kept.
package com.wellebex.standin.http;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConditionOrderFamily implements HttpStandIn.Family {

    static final String TIME = "/ifutures-h5/h5/app/getTimerStamp";
    private static final String[] PAGES = {"/condition_bill_url/", "/condition_bill_search_url/", "/stop_profit_loss_url/"};

    /** Path and query parameters of each page asked for. */
    public final List<Map<String, String>> pages = new CopyOnWriteArrayList<>();
    public final List<Long> timesGiven = new CopyOnWriteArrayList<>();

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        if (call.path.equals(TIME)) {
            long now = System.currentTimeMillis();
            timesGiven.add(now);
            JSONObject reply = new JSONObject(true);
            reply.put("timeStamp", String.valueOf(now));
            call.json(reply.toJSONString());
            return true;
        }
        for (String page : PAGES) {
            if (call.path.startsWith(page)) {
                Map<String, String> asked = new LinkedHashMap<>(call.params);
                asked.put("path", page);
                pages.add(asked);
                String title = page.contains("stop") ? "止盈止损" : page.contains("search") ? "条件单查询" : "条件单";
                call.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
                        + "<script>function appCallBack(p){document.getElementById('account').innerText=p.account_content;"
                        + "document.getElementById('time').innerText=p.timeStamp;}</script></head>"
                        + "<body><h3>" + title + "</h3><div>资金账号 " + call.param("fund_account") + "</div>"
                        + "<div id=\"account\"></div><div id=\"time\"></div></body></html>");
                return true;
            }
        }
        return false;
    }
}
