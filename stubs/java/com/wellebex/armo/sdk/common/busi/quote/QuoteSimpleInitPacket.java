// Stand-in for the armo network SDK: the quote market table and the price-format helpers that read it.
package com.wellebex.armo.sdk.common.busi.quote;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.armo.quote.util.MarketTypeUtils;
import com.wellebex.armo.sdk.common.busi.TablePacket;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QuoteSimpleInitPacket extends TablePacket {
    public static final class Market {
        public final int marketType;
        public final String name;
        public final int decimal;
        public final int handUnit;

        Market(int marketType, String name, int decimal, int handUnit) {
            this.marketType = marketType;
            this.name = name;
            this.decimal = decimal;
            this.handUnit = handUnit;
        }
    }

    private static final Map<Integer, Market> MARKETS = new ConcurrentHashMap<>();
    private final List<Market> marketList = new ArrayList<>();

    /** Reads the markets (market_type, market_name, decimal, hand_unit) and makes them known to the helpers. */
    public QuoteSimpleInitPacket(byte[] body) {
        super(body);
        beforeFirst();
        while (nextRow()) {
            Market m = new Market(MarketTypeUtils.getMarketType(parse(getInfoByParam("market_type"), 0)),
                    getInfoByParam("market_name"), parse(getInfoByParam("decimal"), 2), parse(getInfoByParam("hand_unit"), 1));
            marketList.add(m);
            MARKETS.put(m.marketType, m);
        }
        moveToFirst();
    }

    public List<Market> getMarketList() {
        return marketList;
    }

    /** Decimal digits of the prices of a contract's market; 2 for a market not (yet) known. */
    public static int getDecimalType(CodeInfo codeInfo) {
        Market m = getMarket(codeInfo);
        return m == null ? 2 : m.decimal;
    }

    public static DecimalFormat getDecimalFormat(CodeInfo codeInfo) {
        int digits = getDecimalType(codeInfo);
        StringBuilder pattern = new StringBuilder("0");
        for (int i = 0; i < digits; i++) {
            pattern.append(i == 0 ? ".0" : "0");
        }
        return new DecimalFormat(pattern.toString());
    }

    /** The known market of a contract, or null. */
    public static Market getMarket(CodeInfo codeInfo) {
        return codeInfo == null ? null : MARKETS.get(MarketTypeUtils.getMarketType(codeInfo.getCodeType()));
    }

    private static int parse(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.decode(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
