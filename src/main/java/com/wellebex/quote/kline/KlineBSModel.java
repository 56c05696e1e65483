/*
 * Fetches a contract's buy/sell points over HTTP when its code is set, parses the JSON body into
 * Point objects and hands them to the KlineView given at construction. A reply is used only while
 * the code it was asked for is still the current one, so a late reply for an earlier contract is
 * dropped. setPoints also takes a list directly, without a request.
 */
package com.wellebex.quote.kline;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.json.JSONArray;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The buy/sell points of a contract on its k-line, from market_bs_point_data_url
 * ({@code ?contract_code=} → {@code {data:[{date, time, bs:"B"|"S", price}]}}), or set by the
 * trade module it is bound to.
 */
public class KlineBSModel {

    /** A point: bar date (yyyyMMdd), time (HHmm, 0 for a day bar), B or S, and price. */
    public static final class Point {
        public final int date;
        public final int time;
        public final String bs;
        public final double price;

        public Point(int date, int time, String bs, double price) {
            this.date = date;
            this.time = time;
            this.bs = bs;
            this.price = price;
        }
    }

    private final KlineView klineView;
    /**
     * The latest code set; the callback compares against it to drop stale replies.
     */
    private String stockCode;

    public KlineBSModel(KlineView klineView) {
        this.klineView = klineView;
    }

    /** The contract shown: its points are asked for. */
    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
        String url = HsConfiguration.getInstance().getParamConfig().getConfig("market_bs_point_data_url");
        // With no URL configured or no code, nothing is requested and the points shown stay as
        // they were.
        if (Tool.isEmpty(url) || Tool.isEmpty(stockCode)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("contract_code", stockCode);
        // Captured so the callback can compare the code it asked for with whatever stockCode holds
        // when the reply arrives.
        final String requested = stockCode;
        OkHttpUtils.get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HsLog.error(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's callback thread; KlineView.setBSPoints redraws through
                // postInvalidate, which may be called from any thread.
                try {
                    String body = response.body().string();
                    if (requested.equals(KlineBSModel.this.stockCode)) {
                        setPoints(parse(body));
                    }
                } catch (Exception e) {
                    HsLog.error(e);
                } finally {
                    response.close();
                }
            }
        });
    }

    static List<Point> parse(String body) throws Exception {
        List<Point> points = new ArrayList<>();
        JSONArray data = new JSONObject(body).optJSONArray("data");
        // A missing "data" array gives an empty list.
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            points.add(new Point(item.optInt("date"), item.optInt("time"), item.optString("bs"), item.optDouble("price")));
        }
        return points;
    }

    public String getStockCode() {
        return stockCode;
    }

    /**
     * Also the way the bound trade module sets points without a request.
     */
    public void setPoints(List<Point> points) {
        klineView.setBSPoints(points);
    }
}
