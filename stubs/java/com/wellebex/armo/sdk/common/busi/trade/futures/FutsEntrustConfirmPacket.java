// Stand-in for the armo network SDK: futures order entry (111/1004).
package com.wellebex.armo.sdk.common.busi.trade.futures;

import com.wellebex.armo.sdk.common.busi.trade.TradePacket;

public class FutsEntrustConfirmPacket extends TradePacket {
    public static final int FUNCTION_ID = 1004;

    public FutsEntrustConfirmPacket() {
        super(FUNCTION_ID);
    }

    public FutsEntrustConfirmPacket(byte[] body) {
        super(body);
    }

    public void setContractCode(String value) {
        setInfoByParam("contract_code", value);
    }

    public void setEntrustAmount(String value) {
        setInfoByParam("entrust_amount", value);
    }

    public void setEntrustBs(String value) {
        setInfoByParam("entrust_bs", value);
    }

    public void setFutuEntrustPrice(String value) {
        setInfoByParam("futu_entrust_price", value);
    }

    public void setExchangeType(String value) {
        setInfoByParam("futu_exch_type", value);
    }

    public void setFuturesAccount(String value) {
        setInfoByParam("futures_account", value);
    }

    /** The exchange seat the account is registered at (register_seat_no). */
    public void setRegisterSeatNo(String value) {
        setInfoByParam("register_seat_no", value);
    }

    public void setFuturesDirection(String value) {
        setInfoByParam("futures_direction", value);
    }

    public void setHedgeType(String value) {
        setInfoByParam("hedge_type", value);
    }

    public void setSeatNo(String value) {
        setInfoByParam("seat_no", value);
    }

    public String getEntrustAmount() {
        return getInfoByParam("entrust_amount");
    }

    public String getEntrustNo() {
        return getInfoByParam("entrust_no");
    }
}
