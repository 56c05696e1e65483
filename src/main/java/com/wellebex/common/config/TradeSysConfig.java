/*
 * Parses the trade XML into login trade types and per-business menus of nested items. The source
 * is the string stored in the local database, or DEFAULT_CONFIG when that is missing or
 * unreadable. load must run before the getters return anything. parse fills fresh collections and
 * copies them into the fields only after the whole document was read, so a failed parse leaves the
 * previous state untouched. Lookups search the flat per-business id maps, while getItems walks the
 * child lists that record nesting.
 */
package com.wellebex.common.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.wellebex.common.model.TradeType;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.common.utils.HsLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易功能配置：可登录的交易类型和交易菜单项。取参数更新下载的配置（trade_config_str），没有时用内置的期货配置：
 * <pre>
 * &lt;trade&gt;
 *   &lt;tradetype type="2" code="1" id="1" name="期货" session_type="1"&gt;&lt;login content="1" type="0" name="资金账号"/&gt;&lt;/tradetype&gt;
 *   &lt;menu biz="future"&gt;&lt;item id="1-21-2" name="交易密码" title="修改密码" enable="true"&gt;...子项...&lt;/item&gt;&lt;/menu&gt;
 * &lt;/trade&gt;
 * </pre>
 */
public class TradeSysConfig {

    /**
     * Fallback used when the stored string is empty or fails to parse; its option menu has one
     * nesting level, 1-21-2 with two children.
     */
    private static final String DEFAULT_CONFIG = "<trade>"
            + "<tradetype type=\"2\" code=\"1\" id=\"1\" name=\"期货\" session_type=\"1\">"
            + "<login content=\"1\" type=\"0\" name=\"资金账号\"/></tradetype>"
            + "<menu biz=\"future\">"
            + "<item id=\"1-21-1\" name=\"交易登录\" title=\"交易登录\"/>"
            + "<item id=\"1-21-2\" name=\"交易密码\" title=\"修改密码\"/>"
            + "<item id=\"1-21-12\" name=\"资金密码\" title=\"修改密码\"/>"
            + "<item id=\"1-21-32\" name=\"资金详情\" title=\"资金详情\"/>"
            + "</menu>"
            + "<menu biz=\"option\">"
            + "<item id=\"1-21-2\" name=\"修改密码\" title=\"修改密码\">"
            + "<item id=\"1-21-2-1\" name=\"交易密码\"/><item id=\"1-21-2-2\" name=\"资金密码\"/></item>"
            + "</menu></trade>";

    /**
     * One menu entry; children is filled by parse in document order and is returned live by
     * getChildren.
     */
    public static class TradeSysConfigItem {
        private final String id;
        private final String name;
        private final String title;
        private final String biz;
        private final String counter;
        private final boolean enabled;
        private final List<TradeSysConfigItem> children = new ArrayList<TradeSysConfigItem>();

        TradeSysConfigItem(String id, String name, String title, String biz, String counter, boolean enabled) {
            this.id = id;
            this.name = name;
            this.title = title;
            this.biz = biz;
            this.counter = counter;
            this.enabled = enabled;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public List<TradeSysConfigItem> getChildren() {
            return children;
        }
    }

    private final Context context;
    /** 业务类型 → (菜单号 → 菜单项)，含各级子项 */
    private final Map<String, Map<String, TradeSysConfigItem>> menus = new LinkedHashMap<String, Map<String, TradeSysConfigItem>>();
    private final List<TradeType> tradeTypes = new ArrayList<TradeType>();

    public TradeSysConfig(Context context) {
        this.context = context;
    }

    public synchronized void load() {
        String xml = context == null ? null : DBUtils.getInstance(context).getValue(ParamConfig.tradeConfigStr);
        // A null context or empty string goes straight to the default. Otherwise parse runs on the
        // stored string, and a false result triggers the default.
        if (TextUtils.isEmpty(xml) || !parse(xml)) {
            parse(DEFAULT_CONFIG);
        }
    }

    private boolean parse(String xml) {
        Map<String, Map<String, TradeSysConfigItem>> newMenus = new LinkedHashMap<String, Map<String, TradeSysConfigItem>>();
        List<TradeType> newTypes = new ArrayList<TradeType>();
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(new StringReader(xml));
            // Parser state: biz is the business type of the latest menu tag and stays until the
            // next one, type is the open tradetype, and stack holds the chain of open item tags
            // from outer to inner.
            String biz = "";
            TradeType type = null;
            ArrayList<TradeSysConfigItem> stack = new ArrayList<TradeSysConfigItem>();
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                String tag = p.getName();
                if (e == XmlPullParser.START_TAG) {
                    if ("tradetype".equals(tag)) {
                        type = new TradeType();
                        type.setType(parseInt(p.getAttributeValue(null, "type")));
                        type.setTypeCode(p.getAttributeValue(null, "code"));
                        type.setTypeId(parseInt(p.getAttributeValue(null, "id")));
                        type.setName(p.getAttributeValue(null, "name"));
                        type.setSessionType(p.getAttributeValue(null, "session_type"));
                        newTypes.add(type);
                    } else if ("login".equals(tag) && type != null) {
                        type.getLoginInputs().add(new TradeType.LoginInput(p.getAttributeValue(null, "name"),
                                p.getAttributeValue(null, "content"), p.getAttributeValue(null, "type")));
                    } else if ("menu".equals(tag)) {
                        biz = p.getAttributeValue(null, "biz") == null ? "" : p.getAttributeValue(null, "biz");
                    } else if ("item".equals(tag)) {
                        TradeSysConfigItem item = new TradeSysConfigItem(p.getAttributeValue(null, "id"),
                                p.getAttributeValue(null, "name"), p.getAttributeValue(null, "title"), biz,
                                p.getAttributeValue(null, "counter"), !"false".equals(p.getAttributeValue(null, "enable")));
                        // A nested item becomes a child of the innermost open item, and each item,
                        // nested or not, is also indexed by id in its business map. The first item
                        // with a given id in a business wins.
                        if (!stack.isEmpty()) {
                            stack.get(stack.size() - 1).children.add(item);
                        }
                        // Pushed even when it has no children, so the matching end tag always has
                        // an entry to pop.
                        stack.add(item);
                        Map<String, TradeSysConfigItem> menu = newMenus.get(biz);
                        if (menu == null) {
                            menu = new LinkedHashMap<String, TradeSysConfigItem>();
                            newMenus.put(biz, menu);
                        }
                        if (!menu.containsKey(item.id)) {
                            menu.put(item.id, item);
                        }
                    }
                } else if (e == XmlPullParser.END_TAG) {
                    if ("item".equals(tag) && !stack.isEmpty()) {
                        stack.remove(stack.size() - 1);
                    } else if ("tradetype".equals(tag)) {
                        type = null;
                    }
                }
            }
        } catch (Exception ex) {
            HsLog.error("TradeSysConfig", "bad trade config: " + ex.getMessage());
            return false;
        }
        // Reached only after the whole document parsed, so menus and trade types change together
        // or not at all.
        menus.clear();
        menus.putAll(newMenus);
        tradeTypes.clear();
        tradeTypes.addAll(newTypes);
        return true;
    }

    private static int parseInt(String s) {
        try {
            // Null or non-numeric text gives 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 任一业务类型中的菜单项，没有时为 null */
    public synchronized TradeSysConfigItem getMenuItem(String id) {
        // Searches businesses in document order, so with the default config getMenuItem("1-21-2")
        // finds the future item, not the option item with the same id.
        for (Map<String, TradeSysConfigItem> menu : menus.values()) {
            TradeSysConfigItem item = menu.get(id);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    public boolean isItemEnabled(String id) {
        TradeSysConfigItem item = getMenuItem(id);
        // An id absent from every menu counts as disabled.
        return item != null && item.isEnabled();
    }

    /** 页面号对应菜单项的标题（没有标题时用名称） */
    public String getPageTitle(String id) {
        TradeSysConfigItem item = getMenuItem(id);
        if (item == null) {
            return null;
        }
        // With the default config, 1-21-12 gives its title; an item with an empty or missing title
        // gives its name.
        return TextUtils.isEmpty(item.getTitle()) ? item.getName() : item.getTitle();
    }

    /**
     * 某业务类型下某菜单项的子项中已启用的；counterType 不为 null 时只取柜台相符（或未限定柜台）的。
     */
    public synchronized List<TradeSysConfigItem> getItems(String biz, String parentId, String counterType) {
        List<TradeSysConfigItem> result = new ArrayList<TradeSysConfigItem>();
        Map<String, TradeSysConfigItem> menu = menus.get(biz);
        TradeSysConfigItem parent = menu == null ? null : menu.get(parentId);
        if (parent == null) {
            return result;
        }
        // Only direct children are checked, not deeper levels. A child passes when counterType is
        // null, when the child has no counter attribute, or when its counter text contains
        // counterType.
        for (TradeSysConfigItem child : parent.children) {
            if (child.enabled && (counterType == null || child.counter == null || child.counter.contains(counterType))) {
                result.add(child);
            }
        }
        return result;
    }

    public synchronized List<TradeType> getTradeTypes() {
        // A copy, so callers may change it without affecting later calls.
        return new ArrayList<TradeType>(tradeTypes);
    }
}
