// Stand-in for the option information the order-book page reads to price options: a light
// token (GET wipc_lighttoken/token/getToken gives {access_token}) and the option F10 data (GET
// info/v3/f10_fut_option?option_codes=&opt_type=2&access_token= gives {data:[{option_code,
// expiration_date "yyyy-MM-dd"}]}), the expiry computed from the instruments the quote stand-in holds.
package com.wellebex.standin.http;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.standin.quote.QuoteServer;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OptionInfoFamily implements HttpStandIn.Family {

    public static final String TOKEN_PATH = "/wipc_lighttoken/token/getToken";
    public static final String OPTION_PATH = "/info/v3/f10_fut_option";

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<String> optionCodes = new CopyOnWriteArrayList<>();
    private volatile QuoteServer quoteServer;

    /** The quote stand-in whose instruments give the expiry dates. */
    public OptionInfoFamily setQuoteServer(QuoteServer quoteServer) {
        this.quoteServer = quoteServer;
        return this;
    }

    /** The option codes asked for, in order. */
    public List<String> optionCodes() {
        return optionCodes;
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        if (call.path.equals(TOKEN_PATH)) {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            JSONObject answer = new JSONObject(true);
            answer.put("access_token", token);
            answer.put("expires_in", 7200);
            call.json(answer.toJSONString());
            return true;
        }
        if (!call.path.equals(OPTION_PATH)) {
            return false;
        }
        if (call.param("access_token") == null || !tokens.contains(call.param("access_token"))) {
            call.json(401, "{\"error_no\":\"401\",\"error_info\":\"invalid access_token\"}");
            return true;
        }
        JSONArray data = new JSONArray();
        String codes = call.param("option_codes");
        QuoteServer server = quoteServer;
        if (codes != null && server != null && "2".equals(call.param("opt_type"))) {
            for (String code : codes.split(",")) {
                optionCodes.add(code);
                Map<String, Object> values = server.snapshot(code.trim(), "");
                String expire = values == null ? "" : String.valueOf(values.get("expire_date"));
                if (expire.length() == 8) {
                    JSONObject item = new JSONObject(true);
                    item.put("option_code", code.trim());
                    item.put("expiration_date", expire.substring(0, 4) + "-" + expire.substring(4, 6) + "-" + expire.substring(6));
                    data.add(item);
                }
            }
        }
        JSONObject answer = new JSONObject(true);
        answer.put("data", data);
        call.json(answer.toJSONString());
        return true;
    }
}
