// Stand-in for the armo network SDK: cancel of an exercise request (111/28031).
package com.wellebex.armo.sdk.common.busi.trade.futures;

import com.wellebex.armo.sdk.common.busi.trade.TradePacket;

public class FutsExerciseCancelApplyPacket extends TradePacket {
    public static final int FUNCTION_ID = 28031;

    public FutsExerciseCancelApplyPacket() {
        super(FUNCTION_ID);
    }

    public FutsExerciseCancelApplyPacket(byte[] body) {
        super(body);
    }

    public String getSerialNo() {
        return getInfoByParam("serial_no");
    }
}
