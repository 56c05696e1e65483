// Stand-in for the k-line buy/sell points behind market_bs_point_data_url (GET ?contract_code= ->
// {"data": [{date, time, bs, price}]}): for a contract of the quote stand-in, today's buy point at
// the day's low and sell point at its high (time 0: the day's bar); none for a contract it lacks.
// The contracts asked for are kept.
package com.wellebex.standin.http;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.standin.quote.QuoteServer;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BsPointFamily implements HttpStandIn.Family {

    public static final String PREFIX = "/market_bs_point_data_url";

    public final List<String> asked = new CopyOnWriteArrayList<>();
    private volatile QuoteServer quoteServer;

    /** The quote stand-in whose quotes give the points. */
    public BsPointFamily setQuoteServer(QuoteServer quoteServer) {
        this.quoteServer = quoteServer;
        return this;
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        if (!call.path.equals(PREFIX) && !call.path.equals(PREFIX + "/")) {
            return false;
        }
        String code = call.param("contract_code");
        asked.add(String.valueOf(code));
        QuoteServer server = quoteServer;
        Map<String, Object> quote = code == null || server == null ? null : server.snapshot(code, "");
        JSONArray data = new JSONArray();
        if (quote != null) {
            int today = Integer.parseInt(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
            data.add(point(today, "B", quote.get("low_px")));
            data.add(point(today, "S", quote.get("high_px")));
        }
        JSONObject reply = new JSONObject(true);
        reply.put("data", data);
        call.json(reply.toJSONString());
        return true;
    }

    private static JSONObject point(int date, String bs, Object price) {
        JSONObject point = new JSONObject(true);
        point.put("date", date);
        point.put("time", 0);
        point.put("bs", bs);
        point.put("price", price);
        return point;
    }
}
