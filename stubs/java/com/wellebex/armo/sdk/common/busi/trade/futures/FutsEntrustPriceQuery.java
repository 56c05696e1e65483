// Stand-in for the armo network SDK: maximum lots for an order (111/1003).
package com.wellebex.armo.sdk.common.busi.trade.futures;

import com.wellebex.armo.sdk.common.busi.trade.TradePacket;
import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;

public class FutsEntrustPriceQuery extends TradeQuery {
    public static final int FUNCTION_ID = 1003;

    public FutsEntrustPriceQuery() {
        super(TradePacket.SYSTEM_FUTURES, FUNCTION_ID);
    }

    public FutsEntrustPriceQuery(byte[] body) {
        super(body);
    }

    public void setContractCode(String value) {
        setInfoByParam("contract_code", value);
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

    public String getEnableAmount() {
        return getInfoByParam("enable_amount");
    }

    public String getPrecision() {
        return getInfoByParam("price_precision");
    }
}
