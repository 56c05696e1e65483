// Stand-in for the contract F10 page behind f10_unify_url (GET ?&we_type=&contract_code=
// [&exchange_code][&opt_type]&mode=): the profile of the contract from the instruments the quote
// stand-in holds (name, market, expiry, previous settlement), or 404 for a contract it lacks. Behind
// web_stock_market_url (the path of its default address; GET ?prod&chnl&stock_code=code[.SS|.SZ]
// &user_impType&openid&skinColor) the quote page of that instrument from its quote now.
package com.wellebex.standin.http;

import com.wellebex.standin.quote.QuoteServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class F10Family implements HttpStandIn.Family {

    public static final String PREFIX = "/f10_unify_url";
    public static final String QUOTE_PAGE = "/zhzx/stock/stocks_detail_composite.html";

    /** The query parameters of each request. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    private volatile QuoteServer quoteServer;

    /** The quote stand-in whose instruments the pages describe. */
    public F10Family setQuoteServer(QuoteServer quoteServer) {
        this.quoteServer = quoteServer;
        return this;
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        if (call.path.equals(QUOTE_PAGE)) {
            return quotePage(call);
        }
        if (!call.path.equals(PREFIX) && !call.path.equals(PREFIX + "/")) {
            return false;
        }
        requests.add(Map.copyOf(call.params));
        String code = call.param("contract_code");
        QuoteServer server = quoteServer;
        Map<String, Object> contract = code == null || server == null ? null : server.snapshot(code, "");
        if (contract == null) {
            call.send(404, "text/plain; charset=utf-8", ("no contract " + code).getBytes(StandardCharsets.UTF_8));
            return true;
        }
        call.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>合约简介</title></head><body>"
                + "<h3>" + contract.get("name") + "(" + code + ")</h3><table>"
                + "<tr><td>市场</td><td>" + contract.get("type") + "</td></tr>"
                + "<tr><td>到期日</td><td>" + contract.get("expire_date") + "</td></tr>"
                + "<tr><td>昨结算</td><td>" + contract.get("prev_settlement") + "</td></tr>"
                + "</table></body></html>");
        return true;
    }

    private boolean quotePage(HttpStandIn.Call call) throws IOException {
        requests.add(Map.copyOf(call.params));
        String code = String.valueOf(call.param("stock_code")).replaceAll("\\.(SS|SZ)$", "");
        QuoteServer server = quoteServer;
        Map<String, Object> quote = server == null ? null : server.snapshot(code, "");
        if (quote == null) {
            call.send(404, "text/plain; charset=utf-8", ("no instrument " + code).getBytes(StandardCharsets.UTF_8));
            return true;
        }
        double last = (Double) quote.get("last_px");
        double change = last - (Double) quote.get("preclose_px");
        call.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + quote.get("name") + "</title></head><body>"
                + "<h3>" + quote.get("name") + "(" + code + ")</h3><table>"
                + "<tr><td>最新价</td><td>" + last + "</td></tr>"
                + "<tr><td>涨跌</td><td>" + String.format("%.2f", change) + "</td></tr>"
                + "<tr><td>最高</td><td>" + quote.get("high_px") + "</td></tr>"
                + "<tr><td>最低</td><td>" + quote.get("low_px") + "</td></tr>"
                + "<tr><td>成交量</td><td>" + quote.get("business_amount") + "</td></tr>"
                + "</table></body></html>");
        return true;
    }
}
