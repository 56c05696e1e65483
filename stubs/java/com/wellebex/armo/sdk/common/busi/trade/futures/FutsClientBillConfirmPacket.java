// Stand-in for the armo network SDK: settlement bill confirmation (111/1008).
package com.wellebex.armo.sdk.common.busi.trade.futures;

import com.wellebex.armo.sdk.common.busi.trade.TradePacket;

public class FutsClientBillConfirmPacket extends TradePacket {
    public static final int FUNCTION_ID = 1008;

    public FutsClientBillConfirmPacket() {
        super(FUNCTION_ID);
    }

    public FutsClientBillConfirmPacket(byte[] body) {
        super(body);
    }

    public void setFundAccount(String value) {
        setInfoByParam("fund_account", value);
    }
}
