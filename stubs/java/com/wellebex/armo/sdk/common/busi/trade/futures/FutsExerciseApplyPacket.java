// Stand-in for the armo network SDK: option exercise or abandon request (111/28030).
package com.wellebex.armo.sdk.common.busi.trade.futures;

import com.wellebex.armo.sdk.common.busi.trade.TradePacket;

public class FutsExerciseApplyPacket extends TradePacket {
    public static final int FUNCTION_ID = 28030;

    public FutsExerciseApplyPacket() {
        super(FUNCTION_ID);
    }

    public FutsExerciseApplyPacket(byte[] body) {
        super(body);
    }

    public void setContractCode(String value) {
        setInfoByParam("contract_code", value);
    }

    public void setFutuExchType(String value) {
        setInfoByParam("futu_exch_type", value);
    }
}
