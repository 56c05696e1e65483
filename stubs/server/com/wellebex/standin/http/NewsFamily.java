// Stand-in for the home page's futures news behind home_information_url (GET
// ?&user_impType=android&openid=..&pageSize=n): an HTML list of the newest n news items held here,
// each opening its article page (news/{id}.html) through the page's WebViewJavascriptBridge; behind
// composite_information_url (the info tab, GET ?&user_impType=android&openid=..) the list of all of them.
package com.wellebex.standin.http;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NewsFamily implements HttpStandIn.Family {

    public static final String PREFIX = "/home_information_url";
    public static final String INFO_PREFIX = "/composite_information_url";

    private final List<String[]> news = new CopyOnWriteArrayList<>();
    /** The query parameters of each list request. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    public NewsFamily() {
        addNews("原油期货夜盘收涨", "国际油价走强，上海原油期货夜盘主力合约收涨。");
        addNews("铜价高位震荡", "库存回升，沪铜主力合约高位震荡。");
        addNews("豆粕现货成交放量", "下游备货积极，豆粕现货成交明显放量。");
        addNews("交易所调整保证金", "部分合约交易保证金比例调整，自下一交易日起执行。");
    }

    /** Newest first. */
    public void addNews(String title, String body) {
        news.add(0, new String[]{String.valueOf(news.size() + 1), title, body});
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        boolean info = call.path.equals(INFO_PREFIX) || call.path.equals(INFO_PREFIX + "/");
        if (info || call.path.equals(PREFIX) || call.path.equals(PREFIX + "/")) {
            requests.add(Map.copyOf(call.params));
            int size = info ? news.size() : 3;
            try {
                size = Integer.parseInt(call.param("pageSize"));
            } catch (RuntimeException ignored) {
            }
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><ul>");
            for (String[] item : news.subList(0, Math.min(Math.max(size, 0), news.size()))) {
                String url = call.baseUrl() + PREFIX + "/news/" + item[0] + ".html";
                html.append("<li><a href=\"").append(url).append("\" onclick=\"window.WebViewJavascriptBridge.viewvisible('")
                        .append(url).append("');return false;\">").append(item[1]).append("</a></li>");
            }
            call.text("text/html; charset=utf-8", html.append("</ul></body></html>").toString());
            return true;
        }
        if (call.path.startsWith(PREFIX + "/news/") && call.path.endsWith(".html")) {
            String id = call.path.substring((PREFIX + "/news/").length(), call.path.length() - 5);
            for (String[] item : news) {
                if (item[0].equals(id)) {
                    call.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + item[1]
                            + "</title></head><body><h3>" + item[1] + "</h3><p>" + item[2] + "</p></body></html>");
                    return true;
                }
            }
            call.send(404, "text/plain", new byte[0]);
            return true;
        }
        return false;
    }
}
