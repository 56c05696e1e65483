/*
 * Parses a code table XML into CodeMessage records keyed by the trimmed, upper-cased code
 * attribute of each code element. The asset and file entry points return an empty map when the
 * source cannot be opened. parse returns an empty map on malformed XML and discards entries read
 * before the error, so callers get either the whole table or nothing.
 */
package com.wellebex.common.config.paser;

import android.content.Context;
import android.util.Xml;

import com.wellebex.common.model.CodeMessage;
import com.wellebex.common.utils.HsLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 码表解析（v2）：
 * &lt;codes&gt;&lt;code code="cu2405" type="XSGE" name="沪铜2405" contract_code="cu2405" exchange_type="F2"
 * price_step="10" multiplier="5"/&gt;&lt;/codes&gt;，
 * 结果以大写的行情代码为键。解析失败时返回空表。
 */
public class CodeXmlParser {

    public HashMap<String, CodeMessage> parseAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return parse(in);
        } catch (Exception e) {
            HsLog.error("CodeXmlParser", "no code table in assets: " + fileName);
            return new HashMap<String, CodeMessage>();
        }
    }

    public HashMap<String, CodeMessage> parseFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return parse(in);
        } catch (Exception e) {
            HsLog.error("CodeXmlParser", "code table not read: " + e.getMessage());
            return new HashMap<String, CodeMessage>();
        }
    }

    public HashMap<String, CodeMessage> parse(InputStream in) {
        HashMap<String, CodeMessage> map = new HashMap<String, CodeMessage>();
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "UTF-8");
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                // Only start tags named code are read; the root and any other elements are passed
                // over.
                if (e != XmlPullParser.START_TAG || !"code".equals(p.getName())) {
                    continue;
                }
                String code = p.getAttributeValue(null, "code");
                // Entries with a missing or blank code are skipped.
                if (code == null || code.trim().length() == 0) {
                    continue;
                }
                CodeMessage message = new CodeMessage();
                message.setCode(code.trim());
                message.setCodeType(p.getAttributeValue(null, "type"));
                message.setName(p.getAttributeValue(null, "name"));
                String contractCode = p.getAttributeValue(null, "contract_code");
                // Falls back to the trimmed code only when contract_code is absent; an empty
                // contract_code is kept as it is.
                message.setContractCode(contractCode == null ? code.trim() : contractCode);
                message.setExchangeType(p.getAttributeValue(null, "exchange_type"));
                message.setMinPriceStep(parseFloat(p.getAttributeValue(null, "price_step")));
                // The multiplier goes through float and is truncated, so "5.9" gives 5, and a
                // missing or bad value gives 0.
                message.setContractMultiplier((int) parseFloat(p.getAttributeValue(null, "multiplier")));
                // Codes that differ only in case or surrounding spaces share one key, and the
                // later element wins; " cu2405" is stored under CU2405.
                map.put(code.trim().toUpperCase(), message);
            }
        } catch (Exception e) {
            HsLog.error("CodeXmlParser", "bad code table: " + e.getMessage());
            // Drops the entries read before the error.
            map.clear();
        }
        return map;
    }

    private static float parseFloat(String s) {
        try {
            // A null s throws NullPointerException on trim, which is caught here, so missing or
            // unparsable text gives 0.
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
