// Stand-in for the armo network SDK: code-type helpers.
package com.wellebex.armo.quote.util;

public class MarketTypeUtils {
    /** Market and sub-market of a code type (its 0xFF00 bits), e.g. 0x4100 for one futures exchange. */
    public static int getMarketType(int codeType) {
        return codeType & 0xFF00;
    }
}
