/*
 * Holds user-changeable settings in an in-memory map mirrored to the private SharedPreferences
 * file, loaded on first use through prefs() or by an explicit initConfig. Reads fall through the
 * stored value, then the static DEFAULTS table, then the ParamConfig entry with the same key.
 * Writes go to both the map and the file: setConfig saves in the background, while saveConfig and
 * clearConfig write synchronously. Typed getters, the K-line period list and the browsing history
 * are all built on getConfig and setConfig, so they share this lookup order.
 */
package com.wellebex.common.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.wellebex.common.event.EventAction;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.utils.PhoneStateHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 运行配置：用户在使用中改变的设置（K线周期、交易确认、锁屏时间、登录信息、浏览记录……）。
 * 值存于 SharedPreferences "runtime_config"，重启后仍在；没有存值时取内置默认值，再取同名参数配置。
 */
public class RuntimeConfig {

    private static final String PREFS_NAME = "runtime_config";
    /** 浏览/搜索记录，条目形如 "typeCode_code_name"，最近的在最后 */
    private static final String HISTORY_KEY = "histroy_stocks";
    private static final int HISTORY_MAX = 20;
    /** 用户登录（手机号）后才有的信息，退出登录时清除 */
    private static final String[] USER_KEYS = {"user_telephone", "user_password", "user_maccode", "client_id",
            "client_id2", "client_name", "user_id", "access_tokrn", "user_head_image", "asset_prop",
            "prof_flag", "corp_risk_level", "selected_assistant", "is_registed", "user_auto_login"};

    /**
     * Fallbacks for keys with no stored value; a stored empty string is still a value and hides
     * these.
     */
    private static final Map<String, String> DEFAULTS = new HashMap<String, String>();

    static {
        DEFAULTS.put("first_time", "true");
        DEFAULTS.put("is_registed", "false");
        DEFAULTS.put("user_auto_login", "false");
        DEFAULTS.put("network_type", "tcp");
        DEFAULTS.put("site_current", "");
        DEFAULTS.put("kline_date", "1分钟:5分钟:15分钟:30分钟:1小时:1日:1周:1月");
        DEFAULTS.put("default_kline_date", "1日");
        DEFAULTS.put("kline_time_set_show", "true");
        DEFAULTS.put("tubiaobaojia", "0");
        DEFAULTS.put("trade_confirm", "true");
        DEFAULTS.put("trade_style", "false");
        DEFAULTS.put("trade_success_popupwindow", "true");
        DEFAULTS.put("trade_success_notice", "true");
        DEFAULTS.put("funck_price_compare", "昨结");
        // default price types of reverse and draw-line orders (PriceSetActivity)
        DEFAULTS.put("fanshou_price", "对手价");
        DEFAULTS.put("drawline_price", "对手价");
        // quote list columns (ListPageBaoJiaActivity): odd shows the column
        DEFAULTS.put("list_page_set_chicang", "1");
        DEFAULTS.put("list_page_set_deal", "1");
        DEFAULTS.put("list_page_set_rizang", "1");
        DEFAULTS.put("list_page_set_cangcha", "1");
        DEFAULTS.put("key_quote_amount_name", "持仓量");
        DEFAULTS.put("key_quote_risk_name", "涨跌");
        DEFAULTS.put("text_scale", "1.0");
        DEFAULTS.put("flow_history", "0");
        DEFAULTS.put("is_confirm_individual_privacy", "false");
    }

    private final Context context;
    private final ParamConfig paramConfig;
    private final Map<String, String> values = new HashMap<String, String>();
    private SharedPreferences prefs;
    private int startedActivityCount;

    public RuntimeConfig(Context context, ParamConfig paramConfig) {
        this.context = context;
        this.paramConfig = paramConfig;
    }

    /** 从存储中（重新）读入全部运行配置 */
    public synchronized void initConfig() {
        // Values of any stored type are kept as their toString text, so numbers or booleans
        // written by other code read back as strings.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        values.clear();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue() != null) {
                values.put(entry.getKey(), entry.getValue().toString());
            }
        }
    }

    /**
     * Lazy load: every read and write goes through here, so the first access of any kind reads the
     * file. The call is reentrant because initConfig locks the same monitor.
     */
    private SharedPreferences prefs() {
        if (prefs == null) {
            initConfig();
        }
        return prefs;
    }

    /** 存值，其次内置默认值，其次同名参数；都没有时为 null */
    public synchronized String getConfig(String key) {
        prefs();
        String value = values.get(key);
        if (value == null) {
            value = DEFAULTS.get(key);
        }
        // For example, a stored "false" for trade_confirm wins over the default "true"; an unknown
        // key with no default asks ParamConfig.
        if (value == null && paramConfig != null) {
            value = paramConfig.getConfig(key);
        }
        return value;
    }

    /** 设为 null 即删除该项，回到默认值 */
    public synchronized void setConfig(String key, String value) {
        if (key == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs().edit();
        // Null removes the key from both the map and the file, so the next read falls back to
        // DEFAULTS or ParamConfig; apply writes the file in the background.
        if (value == null) {
            values.remove(key);
            editor.remove(key);
        } else {
            values.put(key, value);
            editor.putString(key, value);
        }
        editor.apply();
    }

    /** 同步写入存储 */
    public synchronized void saveConfig() {
        // Rewrites the file from the map: the file is cleared first so keys absent from the map
        // are dropped, and commit blocks until written.
        SharedPreferences.Editor editor = prefs().edit().clear();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    public int getConfigInt(String key) {
        try {
            // Parsing through double accepts decimal text, so "3.7" gives 3; a null value, empty
            // text or a non-number falls to 0.
            return (int) Double.parseDouble(getConfig(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public long getLong(String key) {
        try {
            return (long) Double.parseDouble(getConfig(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        String value = getConfig(key);
        // Boolean.parseBoolean ignores case, so "TRUE" is true; null and any other text are false.
        return value != null && Boolean.parseBoolean(value.trim());
    }

    /** 恢复全部默认设置 */
    public synchronized void clearConfig() {
        values.clear();
        prefs().edit().clear().commit();
    }

    /** 退出用户登录：清除登录得到的用户信息 */
    public synchronized void clearUserInfo() {
        // Removing is_registed and user_auto_login lets them fall back to their "false" defaults,
        // so isMobileLoggedIn turns false after this.
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : USER_KEYS) {
            values.remove(key);
            editor.remove(key);
        }
        editor.apply();
    }

    /** 新版本首次运行时清除上一版本按日缓存的检查结果 */
    public void clearVersionCache() {
        // Null deletes the stored value, so the key reads its default or ParamConfig value again.
        setConfig("account_couner_type", null);
    }

    public String getUserTelephone() {
        return getConfig("user_telephone");
    }

    /** 用户（手机号）已登录 */
    public boolean isMobileLoggedIn() {
        return getBoolean("is_registed");
    }

    /** 设备标识，用作站点号 op_station 和网页的 openid */
    public String getDeviceId() {
        return PhoneStateHelper.getDeviceId(context);
    }

    public String getCpuId() {
        return Build.HARDWARE;
    }

    public String getDiskSerialId() {
        return Build.FINGERPRINT;
    }

    public float getTextScale() {
        try {
            return Float.parseFloat(getConfig("text_scale"));
        } catch (Exception e) {
            // Also covers a null or non-numeric text_scale, giving the normal scale.
            return 1.0f;
        }
    }

    public boolean isNightMode() {
        // Reads a different preferences file, the app's default one; only SKIN_TYPE 2 gives true,
        // and a missing value counts as 1.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("SKIN_TYPE", 1) == 2;
    }

    /** 轻应用配置文件用本地的而非下载的 */
    public boolean isUseLocalLightFile() {
        return getBoolean("use_local_light_file");
    }

    public void setStartedActivityCount(int count) {
        startedActivityCount = count;
    }

    /** 常用K线周期，如 [1分钟, 1日]，不含添加按钮 "+" */
    public ArrayList<String> getKlineDateList() {
        ArrayList<String> list = new ArrayList<String>();
        String value = getConfig("kline_date");
        if (!TextUtils.isEmpty(value)) {
            // Splits on colons and drops empty parts, "+" and repeats, keeping first-seen order:
            // "a::b:+:a" gives [a, b].
            for (String date : value.split(":")) {
                if (date.length() > 0 && !"+".equals(date) && !list.contains(date)) {
                    list.add(date);
                }
            }
        }
        return list;
    }

    public void addKlineDate(String date) {
        ArrayList<String> list = getKlineDateList();
        if (date == null || "+".equals(date) || list.contains(date)) {
            return;
        }
        list.add(date);
        // Stores the list re-joined with colons, which also drops any "+" or repeat left in the
        // old stored text.
        setConfig("kline_date", TextUtils.join(":", list));
    }

    public void removeKlineDate(String date) {
        ArrayList<String> list = getKlineDateList();
        // Writes only when the period was present, so removing an unknown one leaves storage
        // untouched.
        if (list.remove(date)) {
            setConfig("kline_date", TextUtils.join(":", list));
        }
    }

    /** 记下刚查看的合约，放到浏览记录的最后 */
    public void setCurrentStock(Stock stock) {
        if (stock == null || stock.getmCodeInfoNew() == null) {
            return;
        }
        StockInfoNew info = stock.getmCodeInfoNew();
        String name = TextUtils.isEmpty(info.getStockName()) ? stock.getStockName() : info.getStockName();
        String entry = info.getStockTypeCode() + "_" + info.getCode() + "_" + name;
        // Removing before adding moves an existing entry to the end instead of duplicating it.
        // Then the oldest entries at the front are dropped until at most 20 remain, so a 21st new
        // entry pushes out the first.
        ArrayList<String> list = getSearchHistory();
        list.remove(entry);
        list.add(entry);
        while (list.size() > HISTORY_MAX) {
            list.remove(0);
        }
        setConfig(HISTORY_KEY, TextUtils.join(",", list));
        // 最近浏览页面据此刷新
        EventBus.getDefault().post(new EventAction("update_liu_lan_history"));
    }

    /** 浏览记录，条目 "typeCode_code_name"，最早的在前 */
    public ArrayList<String> getSearchHistory() {
        String value = getConfig(HISTORY_KEY);
        ArrayList<String> list = new ArrayList<String>();
        // Guarded because splitting an empty string yields one empty element; clearSearchHistory
        // stores "" and so reads back as an empty list.
        if (!TextUtils.isEmpty(value)) {
            list.addAll(Arrays.asList(value.split(",")));
        }
        return list;
    }

    public void clearSearchHistory() {
        setConfig(HISTORY_KEY, "");
    }
}
