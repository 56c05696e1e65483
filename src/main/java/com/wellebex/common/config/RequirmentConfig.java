/*
 * Derives the supported function ids, redirect targets and desktop titles from the page table in
 * PageConfig, and reads product type and login-first flags from the parameter configuration on
 * each call. The page-derived collections are built lazily: loadConfig only marks them stale, and
 * the next synchronized getter calls ensureLoaded to rebuild them from whatever PageConfig holds
 * at that moment. Getters return copies, so callers cannot alter the cached collections.
 */
package com.wellebex.common.config;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 功能需求配置：本应用提供的功能（页面表中的页面号）、功能的转向页面、桌面项标题，产品类型和启动方式。
 * 产品类型（product_type：future/stock）和是否先登录（is_login_first）取参数配置。
 */
public class RequirmentConfig {

    public static class DeskTopItem {
        private final String id;
        private final String title;

        DeskTopItem(String id, String title) {
            this.id = id;
            this.title = title;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }

    private final Context context;
    private final Set<String> functionIds = new LinkedHashSet<String>();
    private final HashMap<String, String> gotoMap = new HashMap<String, String>();
    private final HashMap<String, DeskTopItem> deskTopItems = new HashMap<String, DeskTopItem>();
    private String startModule = "main";
    private boolean loaded;

    public RequirmentConfig(Context context) {
        this.context = context;
    }

    /** 重新载入：下次使用时由当时已载入的页面表重建功能列表 */
    public synchronized void loadConfig() {
        loaded = false;
    }

    /**
     * Sets loaded before filling, so later calls skip the rebuild. All three collections are
     * cleared first, so pages that vanished from PageConfig also vanish here.
     */
    private void ensureLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        functionIds.clear();
        gotoMap.clear();
        deskTopItems.clear();
        PageConfig pages = PageConfig.getInstance(context);
        for (String id : pages.getPageIds()) {
            PageConfig.PageItem item = pages.getPage(id);
            // Every page id counts as supported, in the page table's order; only pages with a goto
            // id or a title also enter gotoMap or deskTopItems.
            functionIds.add(id);
            if (!TextUtils.isEmpty(item.getGotoId())) {
                gotoMap.put(id, item.getGotoId());
            }
            if (!TextUtils.isEmpty(item.getTitle())) {
                deskTopItems.put(id, new DeskTopItem(id, item.getTitle()));
            }
        }
    }

    /** future 或 stock */
    public String getProductType() {
        String type = param(ParamConfig.productType);
        // A missing or empty product_type gives "future"; a set value is returned trimmed.
        return TextUtils.isEmpty(type) ? "future" : type.trim();
    }

    public boolean isLoginFirst() {
        // Only the exact lowercase string "true" counts; "TRUE", a padded value or a missing
        // ParamConfig give false.
        return "true".equals(param(ParamConfig.isLoginFirst));
    }

    private static String param(String key) {
        ParamConfig config = HsConfiguration.getInstance().getParamConfig();
        return config == null ? null : config.getConfig(key);
    }

    /** 启动后进入的模块（main、trade） */
    public void setStartModule(String module) {
        startModule = module;
    }

    public String getStartModule() {
        return startModule;
    }

    public synchronized boolean isSupported(String functionId) {
        ensureLoaded();
        return functionIds.contains(functionId);
    }

    public synchronized Set<String> getFunctionIds() {
        ensureLoaded();
        return new LinkedHashSet<String>(functionIds);
    }

    public synchronized HashMap<String, String> getGotoMap() {
        ensureLoaded();
        return new HashMap<String, String>(gotoMap);
    }

    public synchronized Map<String, DeskTopItem> getDeskTopItems() {
        ensureLoaded();
        return new HashMap<String, DeskTopItem>(deskTopItems);
    }
}
