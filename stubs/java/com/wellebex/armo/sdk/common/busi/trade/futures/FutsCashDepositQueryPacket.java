// Stand-in for the armo network SDK: margin rate of a contract (111/1544).
package com.wellebex.armo.sdk.common.busi.trade.futures;

import com.wellebex.armo.sdk.common.busi.trade.TradePacket;

public class FutsCashDepositQueryPacket extends TradePacket {
    public static final int FUNCTION_ID = 1544;

    public FutsCashDepositQueryPacket() {
        super(FUNCTION_ID);
    }

    public FutsCashDepositQueryPacket(byte[] body) {
        super(body);
    }

    public void setContractCode(String value) {
        setInfoByParam("contract_code", value);
    }

    public void setQueryType(String value) {
        setInfoByParam("query_type", value);
    }

    public String getFixedDeposit() {
        return getInfoByParam("fixed_deposit");
    }

    public String getDepositRatio() {
        return getInfoByParam("deposit_ratio");
    }

    public String getAmountPerHand() {
        return getInfoByParam("amount_per_hand");
    }
}
