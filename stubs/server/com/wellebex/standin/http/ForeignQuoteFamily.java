// Stand-in for the real-time snapshot of the unified quote service (setting cloud_quote_unify_add):
// GET v1/real?access_token=&prod_code=<code>.<type>&en_prod_code= (header finance_mic) gives
// {data:{snapshot:{fields:[...], "<code>.<type>":[...]}}}, computed from the instruments the quote
// stand-in holds, with a token the quote-token family issued.
package com.wellebex.standin.http;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.standin.quote.QuoteServer;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ForeignQuoteFamily implements HttpStandIn.Family {

    static final String[] FIELDS = {"last_px", "close_px", "high_px", "low_px", "open_px", "day_add_amount",
            "business_amount", "preclose_px", "avg_px", "prev_settlement", "settlement", "down_px", "up_px",
            "bid_price_i", "bid_amnt_i", "bid_price_o", "bid_amnt_o"};

    private final List<HttpStandIn.Family> families;
    private volatile QuoteServer quoteServer;
    /** the prod_code values asked for, in order */
    private final List<String> requested = new CopyOnWriteArrayList<>();

    /** families: those the stand-in runs, where the quote-token family is found. */
    public ForeignQuoteFamily(List<HttpStandIn.Family> families) {
        this.families = families;
    }

    /** The quote stand-in whose instruments are quoted. */
    public ForeignQuoteFamily setQuoteServer(QuoteServer quoteServer) {
        this.quoteServer = quoteServer;
        return this;
    }

    public List<String> requested() {
        return requested;
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        if (!call.path.equals(QuoteTokenFamily.PREFIX + "v1/real")) {
            return false;
        }
        QuoteTokenFamily tokens = null;
        for (HttpStandIn.Family family : families) {
            if (family instanceof QuoteTokenFamily) {
                tokens = (QuoteTokenFamily) family;
            }
        }
        if (tokens == null || !tokens.isIssued(call.param("access_token"))) {
            call.json(401, "{\"error_no\":\"401\",\"error_info\":\"invalid access_token\"}");
            return true;
        }
        String prodCode = call.param("prod_code");
        if (prodCode == null || prodCode.lastIndexOf('.') <= 0) {
            call.json(400, "{\"error_no\":\"400\",\"error_info\":\"prod_code is code.type\"}");
            return true;
        }
        requested.add(prodCode);
        int dot = prodCode.lastIndexOf('.');
        QuoteServer server = quoteServer;
        Map<String, Object> values = server == null ? null
                : server.snapshot(prodCode.substring(0, dot), prodCode.substring(dot + 1));
        JSONObject snapshot = new JSONObject(true);
        JSONArray fields = new JSONArray();
        for (String field : FIELDS) {
            fields.add(field);
        }
        snapshot.put("fields", fields);
        if (values != null) {
            JSONArray row = new JSONArray();
            for (String field : FIELDS) {
                row.add(values.get(field));
            }
            snapshot.put(prodCode, row);
        }
        JSONObject data = new JSONObject(true);
        data.put("snapshot", snapshot);
        JSONObject answer = new JSONObject(true);
        answer.put("data", data);
        call.json(answer.toJSONString());
        return true;
    }
}
