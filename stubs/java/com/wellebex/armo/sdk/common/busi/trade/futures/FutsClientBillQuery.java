// Stand-in for the armo network SDK: settlement bill query (111/1521).
package com.wellebex.armo.sdk.common.busi.trade.futures;

import com.wellebex.armo.sdk.common.busi.trade.TradePacket;
import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;

public class FutsClientBillQuery extends TradeQuery {
    public static final int FUNCTION_ID = 1521;

    public FutsClientBillQuery() {
        super(TradePacket.SYSTEM_FUTURES, FUNCTION_ID);
    }

    public FutsClientBillQuery(byte[] body) {
        super(body);
    }

    public void setFundAccount(String value) {
        setInfoByParam("fund_account", value);
    }

    public void setBeginDate(String value) {
        setInfoByParam("begin_date", value);
    }

    public void setEndDate(String value) {
        setInfoByParam("end_date", value);
    }

    public String getBillContent() {
        return getInfoByParam("bill_content");
    }
}
