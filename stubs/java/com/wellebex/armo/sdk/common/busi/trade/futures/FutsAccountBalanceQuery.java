// Stand-in for the armo network SDK: bank balance query (111/1013).
package com.wellebex.armo.sdk.common.busi.trade.futures;

import com.wellebex.armo.sdk.common.busi.trade.TradePacket;
import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;

public class FutsAccountBalanceQuery extends TradeQuery {
    public static final int FUNCTION_ID = 1013;

    public FutsAccountBalanceQuery() {
        super(TradePacket.SYSTEM_FUTURES, FUNCTION_ID);
    }

    public FutsAccountBalanceQuery(byte[] body) {
        super(body);
    }

    public String getEntrustNo() {
        return getInfoByParam("entrust_no");
    }
}
