// Stand-in for the armo network SDK: quote helpers.
package com.wellebex.armo.sdk.common.busi.tool;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.armo.sdk.common.busi.quote.QuoteSimpleInitPacket;

public class QuoteTool {
    /** Units per hand of a contract's market as the market table gives it; 1 when unknown. */
    public static int getHandUnit(CodeInfo codeInfo) {
        QuoteSimpleInitPacket.Market m = QuoteSimpleInitPacket.getMarket(codeInfo);
        return m == null ? 1 : m.handUnit;
    }
}
