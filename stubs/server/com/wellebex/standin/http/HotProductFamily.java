// Stand-in for the operation management centre's recommended products
// ({tzyj_operation_managercenter_addr}/prod/recom/query?prod_kind=&recom_location=&limit= ->
// {"items": [...]}): the products held here per recommendation place, at most limit of them; and the
// fund mall's page of one product (tzyj_hot_products_parameter, GET ?prod_id=).
package com.wellebex.standin.http;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HotProductFamily implements HttpStandIn.Family {

    static final String PATH = OperationCenterFamily.PREFIX + "/prod/recom/query";
    /** The fund mall (new_fundmall_release) and its product page. */
    public static final String MALL = "/fund_mall/";
    public static final String PRODUCT_PAGE = MALL + "product";

    private final List<JSONObject> products = new CopyOnWriteArrayList<>();
    /** The query parameters of each request. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    public HotProductFamily() {
        add("10", "1", "F0001", "稳健增利一号", "2", "1000", "2", "2.35", "--");
        add("10", "1", "F0002", "期货精选成长", "1", "10000", "4", "--", "12.80");
        add("10", "1", "F0003", "商品指数增强", "1", "50000", "5", "--", "-3.15");
        add("10", "1", "F0004", "现金管家", "2", "100", "1", "1.90", "--");
    }

    /** A product of a recommendation place; type "2" shows its seven-day rate, others the year's rise. */
    public void add(String location, String kind, String code, String name, String type, String startBalance,
                    String riskLevel, String yieldRate, String increaseYear) {
        JSONObject p = new JSONObject(true);
        p.put("recom_location", location);
        p.put("prod_kind", kind);
        p.put("prod_id", String.valueOf(products.size() + 1));
        p.put("prod_code", code);
        p.put("prod_name", name);
        p.put("prod_abbrname", name);
        p.put("prod_type", type);
        p.put("prod_start_balance", startBalance);
        p.put("prod_risk_level", riskLevel);
        p.put("prod_year_yield_rate", yieldRate);
        p.put("price_increase_year", increaseYear);
        products.add(p);
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        if (call.path.equals(PRODUCT_PAGE)) {
            for (JSONObject p : products) {
                if (p.getString("prod_id").equals(call.param("prod_id"))) {
                    call.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + p.getString("prod_name")
                            + "</title></head><body><h3>" + p.getString("prod_name") + "(" + p.getString("prod_code") + ")</h3><p>"
                            + p.getString("prod_start_balance") + "元起购</p></body></html>");
                    return true;
                }
            }
            call.send(404, "text/plain", new byte[0]);
            return true;
        }
        if (!call.path.equals(PATH)) {
            return false;
        }
        requests.add(Map.copyOf(call.params));
        int limit = Integer.MAX_VALUE;
        try {
            limit = Integer.parseInt(call.param("limit"));
        } catch (RuntimeException ignored) {
        }
        JSONArray items = new JSONArray();
        for (JSONObject p : products) {
            if (items.size() < limit && matches(p, "recom_location", call) && matches(p, "prod_kind", call)) {
                items.add(p);
            }
        }
        JSONObject reply = new JSONObject(true);
        reply.put("error_no", "0");
        reply.put("items", items);
        call.json(reply.toJSONString());
        return true;
    }

    private static boolean matches(JSONObject p, String key, HttpStandIn.Call call) {
        return call.param(key) == null || call.param(key).equals(p.getString(key));
    }
}
