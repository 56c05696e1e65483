// Stand-in for the armo network SDK: contract information (111/1510).
package com.wellebex.armo.sdk.common.busi.trade.futures;

import com.wellebex.armo.sdk.common.busi.trade.TradePacket;
import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;

public class FutsContractBailQuery extends TradeQuery {
    public static final int FUNCTION_ID = 1510;

    public FutsContractBailQuery() {
        super(TradePacket.SYSTEM_FUTURES, FUNCTION_ID);
    }

    public FutsContractBailQuery(byte[] body) {
        super(body);
    }

    public void setContractCode(String value) {
        setInfoByParam("contract_code", value);
    }

    public String getContractCode() {
        return getInfoByParam("contract_code");
    }

    public String getExchangeType() {
        return getInfoByParam("futu_exch_type");
    }

    public String getMarginRatio() {
        return getInfoByParam("margin_ratio");
    }

    public String getContractMultiplier() {
        return getInfoByParam("amount_per_hand");
    }
}
