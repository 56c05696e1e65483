/*
 * Builds the query parameters and the search URL, then passes the request to OkHttpUtils.get. The
 * response goes unparsed to the caller's okhttp Callback.
 */
package com.wellebex.business.model;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.network.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;

/**
 * 云行情的合约查询：GET {cloud_quote_unify_add}v1/search?prod_code=关键字[&finance_mic=市场]，
 * 带行情令牌，应答 {"data":[{prod_code,prod_name,hq_type_code}]}。
 */
public class CloudQuoteModel {

    public void queryStock(String keyword, Callback callback) {
        // An empty market string leaves out finance_mic, so the search covers all markets.
        queryStock(keyword, "", callback);
    }

    /** markets：以逗号分隔的市场代码，空为全部市场 */
    public void queryStock(String keyword, String markets, Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("prod_code", keyword);
        // When no token is stored in the default preferences, an empty access_token is sent.
        params.put("access_token", PreferenceManager.getDefaultSharedPreferences(HsConfiguration.getInstance().getContext())
                .getString("quote_access_token", ""));
        if (!TextUtils.isEmpty(markets)) {
            params.put("finance_mic", markets);
        }
        String base = HsConfiguration.getInstance().getParamConfig().getConfig("cloud_quote_unify_add");
        // The path is appended directly to the base, so the configured base must end with a slash.
        // A missing base leaves only "v1/search".
        OkHttpUtils.get((base == null ? "" : base.trim()) + "v1/search", params, callback);
    }
}
