// Stand-in for the armo network SDK: futures order cancel (111/1005).
package com.wellebex.armo.sdk.common.busi.trade.futures;

import com.wellebex.armo.sdk.common.busi.trade.TradePacket;

public class FutsEntrustCancelPacket extends TradePacket {
    public static final int FUNCTION_ID = 1005;

    public FutsEntrustCancelPacket() {
        super(FUNCTION_ID);
    }

    public FutsEntrustCancelPacket(byte[] body) {
        super(body);
    }

    public void setEntrustNo(String value) {
        setInfoByParam("entrust_no", value);
    }

    public void setExchType(String value) {
        setInfoByParam("futu_exch_type", value);
    }

    public void setSeatNo(String value) {
        setInfoByParam("seat_no", value);
    }

    public String getEntrustNo() {
        return getInfoByParam("entrust_no");
    }
}
