// Stand-in for the contract search of the unified quote service (setting cloud_quote_unify_add):
// GET v1/search?prod_code=&finance_mic=&access_token=, answered from the code table the cloud
// stand-in serves (futures_code_v2.xml), with a token the quote-token family issued.
package com.wellebex.standin.http;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class QuoteSearchFamily implements HttpStandIn.Family {

    private static final Pattern CODE = Pattern.compile(
            "<code code=\"([^\"]+)\" type=\"([^\"]+)\" name=\"([^\"]+)\"");
    private static final int LIMIT = 20;

    private final List<HttpStandIn.Family> families;
    /** {code, type, name} of every contract of the code table */
    private final List<String[]> contracts = new ArrayList<>();
    /** the keywords searched, in order */
    private final List<String> keywords = new CopyOnWriteArrayList<>();

    /** families: those the stand-in runs, where the quote-token family is found. */
    public QuoteSearchFamily(List<HttpStandIn.Family> families) {
        this.families = families;
        Matcher m = CODE.matcher(new String(CloudFamily.readBeside(CloudFamily.CODE_TABLE), StandardCharsets.UTF_8));
        while (m.find()) {
            contracts.add(new String[]{m.group(1), m.group(2), m.group(3)});
        }
    }

    public List<String> keywords() {
        return new ArrayList<>(keywords);
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        if (!call.path.equals(QuoteTokenFamily.PREFIX + "v1/search")) {
            return false;
        }
        if (!tokenIssued(call.param("access_token"))) {
            call.json(401, "{\"error_no\":\"401\",\"error_info\":\"invalid access_token\"}");
            return true;
        }
        String keyword = call.param("prod_code") == null ? "" : call.param("prod_code").trim();
        keywords.add(keyword);
        String markets = call.param("finance_mic");
        List<String> types = markets == null || markets.isEmpty() ? null : Arrays.asList(markets.split(","));
        String lower = keyword.toLowerCase(Locale.ROOT);
        JSONArray data = new JSONArray();
        for (String[] contract : contracts) {
            if (data.size() < LIMIT && !lower.isEmpty() && (types == null || types.contains(contract[1]))
                    && (contract[0].toLowerCase(Locale.ROOT).startsWith(lower) || contract[2].contains(keyword))) {
                JSONObject row = new JSONObject(true);
                row.put("prod_code", contract[0]);
                row.put("prod_name", contract[2]);
                row.put("hq_type_code", contract[1]);
                data.add(row);
            }
        }
        JSONObject answer = new JSONObject(true);
        answer.put("data", data);
        call.json(answer.toJSONString());
        return true;
    }

    private boolean tokenIssued(String token) {
        for (HttpStandIn.Family family : families) {
            if (family instanceof QuoteTokenFamily && ((QuoteTokenFamily) family).isIssued(token)) {
                return true;
            }
        }
        return false;
    }
}
