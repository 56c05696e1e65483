package com.wellebex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.provider.MyContentProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The watchlist: named groups of contracts in the user's order, kept in preferences. The group
 * "我的自选" always exists, first unless moved, and is the one the plain my-stock calls use.
 * Contracts are the same when code and type code match (StockInfoNew.equals).
 */
public final class MyStockTool {

    public static final String DEFAULT_GROUP = "我的自选";

    private static final String PREFS_NAME = "my_stocks";
    private static final String KEY_GROUPS = "groups";

    private MyStockTool() {
    }

    /** Group names in order; the default group is always among them. */
    public static synchronized ArrayList<String> getGroupNames() {
        return new ArrayList<>(load().keySet());
    }

    /** The groups the user made, that is all but the default group. */
    public static synchronized ArrayList<String> getCustomGroupNames() {
        ArrayList<String> names = getGroupNames();
        names.remove(DEFAULT_GROUP);
        return names;
    }

    public static synchronized boolean isGroupExist(String name) {
        return load().containsKey(name);
    }

    /** Adds an empty group at the end; an existing name is left as it is. */
    public static synchronized void addGroup(String name) {
        LinkedHashMap<String, ArrayList<StockInfoNew>> groups = load();
        if (!groups.containsKey(name)) {
            groups.put(name, new ArrayList<StockInfoNew>());
            store(groups);
        }
    }

    /**
     * Renames a group in place, keeping its contracts. The default group keeps its name.
     *
     * @return the group names after the change
     */
    public static synchronized ArrayList<String> renameGroup(String oldName, String newName) {
        LinkedHashMap<String, ArrayList<StockInfoNew>> groups = load();
        if (groups.containsKey(oldName) && !groups.containsKey(newName) && !DEFAULT_GROUP.equals(oldName)) {
            LinkedHashMap<String, ArrayList<StockInfoNew>> renamed = new LinkedHashMap<>();
            for (String name : groups.keySet()) {
                renamed.put(name.equals(oldName) ? newName : name, groups.get(name));
            }
            groups = renamed;
            store(groups);
        }
        return new ArrayList<>(groups.keySet());
    }

    /**
     * Stores the groups in the given order. Groups left out are deleted with their contracts,
     * new names get empty groups.
     */
    public static synchronized void saveGroupNames(List<String> names) {
        LinkedHashMap<String, ArrayList<StockInfoNew>> groups = load();
        LinkedHashMap<String, ArrayList<StockInfoNew>> ordered = new LinkedHashMap<>();
        for (String name : names) {
            ArrayList<StockInfoNew> stocks = groups.get(name);
            ordered.put(name, stocks != null ? stocks : new ArrayList<StockInfoNew>());
        }
        store(ordered);
    }

    /** Every group with its contracts, in group order. */
    public static synchronized LinkedHashMap<String, ArrayList<StockInfoNew>> getMyStockGroups() {
        return load();
    }

    /** The contracts of the default group. */
    public static synchronized ArrayList<StockInfoNew> getMyStocks() {
        return getMyStocks(DEFAULT_GROUP);
    }

    /** @return the contracts of the group in order, or null when there is no such group */
    public static synchronized ArrayList<StockInfoNew> getMyStocks(String group) {
        return load().get(group);
    }

    /** Replaces the contracts of the group with the given list, in its order. */
    public static synchronized void saveMyStocks(String group, List<StockInfoNew> stocks) {
        LinkedHashMap<String, ArrayList<StockInfoNew>> groups = load();
        groups.put(group, new ArrayList<>(stocks));
        store(groups);
    }

    public static synchronized boolean isMyStock(StockInfoNew stock) {
        return isInGroup(DEFAULT_GROUP, stock);
    }

    public static synchronized boolean addMyStock(StockInfoNew stock) {
        return addToGroup(DEFAULT_GROUP, stock);
    }

    public static synchronized boolean removeMyStock(StockInfoNew stock) {
        return removeFromGroup(DEFAULT_GROUP, stock);
    }

    /** Removes the contracts with this code, in either case, from the default group. */
    public static synchronized boolean removeMyStock(String code) {
        LinkedHashMap<String, ArrayList<StockInfoNew>> groups = load();
        ArrayList<StockInfoNew> stocks = groups.get(DEFAULT_GROUP);
        boolean removed = false;
        for (int i = stocks.size() - 1; i >= 0; i--) {
            if (code != null && code.equalsIgnoreCase(stocks.get(i).getCode())) {
                stocks.remove(i);
                removed = true;
            }
        }
        if (removed) {
            store(groups);
        }
        return removed;
    }

    public static synchronized boolean isInGroup(String group, StockInfoNew stock) {
        ArrayList<StockInfoNew> stocks = load().get(group);
        return stocks != null && stocks.indexOf(stock) >= 0;
    }

    /**
     * Appends the contract to the group.
     *
     * @return false when the group does not exist or already holds the contract
     */
    public static synchronized boolean addToGroup(String group, StockInfoNew stock) {
        LinkedHashMap<String, ArrayList<StockInfoNew>> groups = load();
        ArrayList<StockInfoNew> stocks = groups.get(group);
        if (stocks == null || stocks.indexOf(stock) >= 0) {
            return false;
        }
        stocks.add(stock);
        store(groups);
        return true;
    }

    /** @return false when the group does not hold the contract */
    public static synchronized boolean removeFromGroup(String group, StockInfoNew stock) {
        LinkedHashMap<String, ArrayList<StockInfoNew>> groups = load();
        ArrayList<StockInfoNew> stocks = groups.get(group);
        int index = stocks == null ? -1 : stocks.indexOf(stock);
        if (index < 0) {
            return false;
        }
        stocks.remove(index);
        store(groups);
        return true;
    }

    /** Takes over the name and type code of this contract wherever a group holds it. */
    public static synchronized void saveStockInfo(StockInfoNew stock) {
        LinkedHashMap<String, ArrayList<StockInfoNew>> groups = load();
        boolean changed = false;
        for (ArrayList<StockInfoNew> stocks : groups.values()) {
            int index = stocks.indexOf(stock);
            if (index >= 0) {
                stocks.set(index, stock);
                changed = true;
            }
        }
        if (changed) {
            store(groups);
        }
    }

    /** The key of a contract in the watchlist: "code.typeCode". */
    public static String getMyStockKey(StockInfoNew stock) {
        return stock.getCode() + "." + stock.getStockTypeCode();
    }

    /** The market (type code) of a contract, e.g. "XSGE". */
    public static String getMarket(StockInfoNew stock) {
        return stock.getStockTypeCode();
    }

    /**
     * Fills the default group from the parameter my_stocks (comma-separated contracts, each as
     * Tool.parseStockInfo reads it) when no watchlist has been stored yet.
     */
    public static synchronized void initDefaultStocks() {
        if (prefs().contains(KEY_GROUPS)) {
            return;
        }
        LinkedHashMap<String, ArrayList<StockInfoNew>> groups = load();
        String defaults = HsConfiguration.getInstance().getParamConfig().getConfig("my_stocks");
        if (!TextUtils.isEmpty(defaults)) {
            for (String entry : defaults.split(",")) {
                StockInfoNew stock = Tool.parseStockInfo(entry.trim());
                if (stock != null && groups.get(DEFAULT_GROUP).indexOf(stock) < 0) {
                    groups.get(DEFAULT_GROUP).add(stock);
                }
            }
        }
        store(groups);
    }

    /** Drops every group and contract, then starts again from the default contracts. */
    public static synchronized void resetMyStocks() {
        prefs().edit().remove(KEY_GROUPS).apply();
        initDefaultStocks();
    }

    private static SharedPreferences prefs() {
        Context context = MyContentProvider.getAppContext();
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static LinkedHashMap<String, ArrayList<StockInfoNew>> load() {
        LinkedHashMap<String, ArrayList<StockInfoNew>> groups = new LinkedHashMap<>();
        String stored = prefs().getString(KEY_GROUPS, null);
        if (stored != null) {
            try {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject group = array.getJSONObject(i);
                    JSONArray items = group.getJSONArray("stocks");
                    ArrayList<StockInfoNew> stocks = new ArrayList<>();
                    for (int j = 0; j < items.length(); j++) {
                        JSONObject item = items.getJSONObject(j);
                        StockInfoNew stock = new StockInfoNew(item.getString("code"), (short) item.getInt("codeType"));
                        stock.setStockTypeCode(item.optString("typeCode", null));
                        stock.setStockName(item.optString("name", null));
                        stocks.add(stock);
                    }
                    groups.put(group.getString("name"), stocks);
                }
            } catch (JSONException e) {
                HsLog.error(e);
            }
        }
        if (!groups.containsKey(DEFAULT_GROUP)) {
            LinkedHashMap<String, ArrayList<StockInfoNew>> withDefault = new LinkedHashMap<>();
            withDefault.put(DEFAULT_GROUP, new ArrayList<StockInfoNew>());
            withDefault.putAll(groups);
            groups = withDefault;
        }
        return groups;
    }

    private static void store(LinkedHashMap<String, ArrayList<StockInfoNew>> groups) {
        JSONArray array = new JSONArray();
        try {
            for (String name : groups.keySet()) {
                JSONArray items = new JSONArray();
                for (StockInfoNew stock : groups.get(name)) {
                    JSONObject item = new JSONObject();
                    item.put("code", stock.getCode());
                    item.put("codeType", stock.getCodeType());
                    item.put("typeCode", stock.getStockTypeCode());
                    item.put("name", stock.getStockName());
                    items.put(item);
                }
                JSONObject group = new JSONObject();
                group.put("name", name);
                group.put("stocks", items);
                array.put(group);
            }
        } catch (JSONException e) {
            HsLog.error(e);
            return;
        }
        prefs().edit().putString(KEY_GROUPS, array.toString()).apply();
    }
}
