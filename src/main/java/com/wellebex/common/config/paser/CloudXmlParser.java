/*
 * Reads the cloud configuration XML, from an asset, a file path or a stream, into a table of named
 * parameters and a list of markets, each holding its products. Results stay in the parser's fields
 * and are read afterwards through the getters, and each parse replaces them. After any failure the
 * parameter table is empty and the market list is null, so a null list tells a failed parse from a
 * document that has no markets.
 */
package com.wellebex.common.config.paser;

import android.content.Context;
import android.util.Xml;

import com.wellebex.common.model.CloudCodeConfig;
import com.wellebex.common.model.CloudMarketConfig;
import com.wellebex.common.utils.HsLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 云端统一配置：
 * <pre>
 * &lt;cloud&gt;
 *   &lt;params&gt;&lt;param key="news_live_url" value="..."/&gt;&lt;/params&gt;
 *   &lt;markets&gt;&lt;market name="上期所" platform_code="XSGE"&gt;&lt;product name="沪铜" code="cu"/&gt;&lt;/market&gt;&lt;/markets&gt;
 * &lt;/cloud&gt;
 * </pre>
 * 解析失败时参数表为空、市场表为 null，调用方保留原有配置。
 */
public class CloudXmlParser {

    /**
     * Never null: it is replaced by a new empty map on clear. marketList stays null until a parse
     * succeeds.
     */
    private HashMap<String, String> paramMap = new HashMap<String, String>();
    private List<CloudMarketConfig> marketList;

    public void parseAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            parse(in);
        } catch (Exception e) {
            HsLog.error("CloudXmlParser", "no cloud config in assets: " + fileName);
            // Reached when the asset cannot be opened, because parse reports its own errors; clear
            // gives the same failed state that parse leaves.
            clear();
        }
    }

    public void parseFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            parse(in);
        } catch (Exception e) {
            HsLog.error("CloudXmlParser", "cloud config not read: " + e.getMessage());
            clear();
        }
    }

    public void parse(InputStream in) {
        // Clearing first means a parse that fails midway reports the failed state, not an older
        // result. The new results build up in locals and are published only after the whole
        // document has been read.
        clear();
        HashMap<String, String> params = new HashMap<String, String>();
        List<CloudMarketConfig> markets = new ArrayList<CloudMarketConfig>();
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "UTF-8");
            CloudMarketConfig market = null;
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG) {
                    String tag = p.getName();
                    // A param needs a key. Keys are trimmed and lower-cased, so key="
                    // News_Live_URL " is stored as news_live_url. A missing value becomes "", and
                    // a repeated key keeps the last value.
                    if ("param".equals(tag) && p.getAttributeValue(null, "key") != null) {
                        String value = p.getAttributeValue(null, "value");
                        params.put(p.getAttributeValue(null, "key").trim().toLowerCase(), value == null ? "" : value);
                    } else if ("market".equals(tag)) {
                        // A market joins the list as soon as its start tag is read; the products
                        // that follow are added to this same object.
                        market = new CloudMarketConfig();
                        market.setName(p.getAttributeValue(null, "name"));
                        market.setPlatformCode(p.getAttributeValue(null, "platform_code"));
                        markets.add(market);
                    } else if ("product".equals(tag) && market != null) {
                        CloudCodeConfig code = new CloudCodeConfig();
                        code.setName(p.getAttributeValue(null, "name"));
                        code.setCode(p.getAttributeValue(null, "code"));
                        market.getCodeConfigs().add(code);
                    }
                } else if (e == XmlPullParser.END_TAG && "market".equals(p.getName())) {
                    // Closing the market stops products from attaching to it, so products before
                    // the next market tag are dropped.
                    market = null;
                }
            }
        } catch (Exception e) {
            HsLog.error("CloudXmlParser", "bad cloud config: " + e.getMessage());
            return;
        }
        // A well-formed document without params or markets gives an empty table and an empty list
        // that is not null.
        paramMap = params;
        marketList = markets;
    }

    public HashMap<String, String> getParamMap() {
        return paramMap;
    }

    public List<CloudMarketConfig> getMarketList() {
        return marketList;
    }

    public void clear() {
        paramMap = new HashMap<String, String>();
        marketList = null;
    }
}
