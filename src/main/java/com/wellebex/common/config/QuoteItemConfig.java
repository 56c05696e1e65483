/*
 * Keeps the ordered list of quote market pages as MoreItem objects, read from an XML string stored
 * in the local parameter database. The built-in DEFAULT_ITEMS rows replace it when that string is
 * missing, malformed or yields no item. The constructor loads at once, and reload can run later to
 * pick up a newly downloaded string. Every public method is synchronized on the instance, so
 * readers never see the list half-replaced, and callers get copies or a position looked up by page
 * id.
 */
package com.wellebex.common.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.wellebex.common.model.MoreItem;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.common.utils.HsLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 行情市场页：页面号、名称、市场类型代码（逗号分隔）。取参数更新下载的配置
 * （quote_more_item_config_str，&lt;items&gt;&lt;item id="2-4-2-2" name="上期所" codes="XSGE" type="" code=""/&gt;&lt;/items&gt;），
 * 没有时用内置的期货市场列表。
 */
public class QuoteItemConfig {

    /**
     * Rows are id, name, codes, type and an optional fifth code; a row with four entries gets an
     * empty code.
     */
    private static final String[][] DEFAULT_ITEMS = {
            {"2-4-1", "自选", "", ""},
            {"2-4-2-1", "中国金融期货交易所", "CCFX", ""},
            {"2-4-2-2", "上海期货交易所", "XSGE", ""},
            {"2-4-3-1", "上海能源中心", "XINE", ""},
            {"2-4-2-3", "郑州商品交易所", "XZCE", ""},
            {"2-4-2-4", "大连商品交易所", "XDCE", ""},
            {"2-4-4", "广州期货交易所", "XGFE", ""},
            {"2-4-6", "大商所期权", "XDCE-O", "", "XDCE-O"},
            {"1-12", "浏览", "", ""},
    };

    private final Context context;
    private final List<MoreItem> items = new ArrayList<MoreItem>();

    public QuoteItemConfig(Context context) {
        this.context = context;
        reload();
    }

    public synchronized void reload() {
        // The new list is built completely before items is cleared. An empty result, from no
        // string or a bad one, selects the defaults.
        List<MoreItem> loaded = parse(DBUtils.getInstance(context).getValue(ParamConfig.quoteMoreItemConfigStr));
        if (loaded.isEmpty()) {
            for (String[] d : DEFAULT_ITEMS) {
                // an option board (OptionMarketPage) reads its one market from code
                loaded.add(newItem(d[0], d[1], d[2], d[3], d.length > 4 ? d[4] : ""));
            }
        }
        items.clear();
        items.addAll(loaded);
    }

    static List<MoreItem> parse(String xml) {
        List<MoreItem> list = new ArrayList<MoreItem>();
        if (TextUtils.isEmpty(xml)) {
            return list;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                // Only item start tags with a non-empty id are kept, which spares getIndex a null
                // id; other tags and attributes are ignored.
                if (e == XmlPullParser.START_TAG && "item".equals(parser.getName())
                        && !TextUtils.isEmpty(parser.getAttributeValue(null, "id"))) {
                    list.add(newItem(parser.getAttributeValue(null, "id"), parser.getAttributeValue(null, "name"),
                            parser.getAttributeValue(null, "codes"), parser.getAttributeValue(null, "type"),
                            parser.getAttributeValue(null, "code")));
                }
            }
        } catch (Exception e) {
            HsLog.error("QuoteItemConfig", "bad quote item config: " + e.getMessage());
            // Items read before the error are dropped, so a partly readable string counts as empty
            // and reload falls back to the defaults.
            list.clear();
        }
        return list;
    }

    private static MoreItem newItem(String id, String name, String codes, String type, String code) {
        MoreItem item = new MoreItem();
        item.setId(id);
        item.setName(name);
        // Missing codes, type and code attributes become empty strings; name is left as given and
        // may be null.
        item.setCodes(codes == null ? "" : codes);
        item.setType(type == null ? "" : type);
        item.setCode(code == null ? "" : code);
        return item;
    }

    /** 新的列表，调用方可以增删 */
    public synchronized List<MoreItem> getMoreItems() {
        return new ArrayList<MoreItem>(items);
    }

    /** 页面号在市场列表中的位置，没有时为 0（行情页据此保持默认页） */
    public synchronized int getIndex(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(id)) {
                return i;
            }
        }
        // An unknown id gives 0, the same as the first entry; with the defaults,
        // getIndex("2-4-2-2") returns 2.
        return 0;
    }
}
