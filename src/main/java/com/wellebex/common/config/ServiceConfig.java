/*
 * Caches every row returned by the local database query whose key ends in _url or _addr, and
 * answers lookups from that cache before asking ParamConfig. reload rebuilds the cache and is run
 * by the constructor.
 */
package com.wellebex.common.config;

import android.content.Context;
import android.database.Cursor;

import com.wellebex.common.utils.DBUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务地址（*_url、*_addr）：参数更新和云端配置存入本地库的全部地址，包括参数配置中没有默认值的。
 */
public class ServiceConfig {

    private final Context context;
    private final Map<String, String> urls = new HashMap<String, String>();

    public ServiceConfig(Context context) {
        this.context = context;
        reload();
    }

    public synchronized void reload() {
        urls.clear();
        Cursor cursor = DBUtils.getInstance(context).queryAll();
        try {
            while (cursor.moveToNext()) {
                String key = cursor.getString(0);
                if (key != null && (key.endsWith("_url") || key.endsWith("_addr"))) {
                    urls.put(key, cursor.getString(1));
                }
            }
        } finally {
            // Closed in finally, so the cursor is released even when a read throws.
            cursor.close();
        }
    }

    /** 本地库中的地址，没有时取参数配置 */
    public synchronized String getUrl(String key) {
        String url = urls.get(key);
        // A key stored with a null value also falls through to ParamConfig.
        if (url == null && HsConfiguration.getInstance().getParamConfig() != null) {
            url = HsConfiguration.getInstance().getParamConfig().getConfig(key);
        }
        return url;
    }
}
