// Stand-in for the armo network SDK: a request to the futures trading subsystem (111 unless given).
package com.wellebex.armo.sdk.common.busi.trade;

import com.wellebex.armo.sdk.common.busi.TablePacket;

public class TradePacket extends TablePacket {
    public static final int SYSTEM_FUTURES = 111;

    public TradePacket(int systemNo, int functionId) {
        super(systemNo, functionId);
    }

    public TradePacket(int functionId) {
        super(SYSTEM_FUTURES, functionId);
    }

    public TradePacket(byte[] body) {
        super(body);
    }
}
