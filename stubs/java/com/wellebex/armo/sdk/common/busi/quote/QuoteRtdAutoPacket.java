// Stand-in for the armo network SDK: a pushed real-time quote update (same rows as QuoteRealTimePacket).
package com.wellebex.armo.sdk.common.busi.quote;

public class QuoteRtdAutoPacket extends QuoteRealTimePacket {
    public QuoteRtdAutoPacket(byte[] body) {
        super(body);
    }
}
