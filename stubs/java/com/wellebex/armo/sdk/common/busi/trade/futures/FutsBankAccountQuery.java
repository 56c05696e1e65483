// Stand-in for the armo network SDK: bank accounts of the client (111/452).
package com.wellebex.armo.sdk.common.busi.trade.futures;

import com.wellebex.armo.sdk.common.busi.trade.TradePacket;
import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;

public class FutsBankAccountQuery extends TradeQuery {
    public static final int FUNCTION_ID = 452;

    public FutsBankAccountQuery() {
        super(TradePacket.SYSTEM_FUTURES, FUNCTION_ID);
    }

    public FutsBankAccountQuery(byte[] body) {
        super(body);
    }

    public String getBankNo() {
        return getInfoByParam("bank_no");
    }

    public String getBankName() {
        return getInfoByParam("bank_name");
    }

    public String getBankAccount() {
        return getInfoByParam("bank_account");
    }

    public String getMoneyType() {
        return getInfoByParam("money_type");
    }

    public String getShowPassword() {
        return getInfoByParam("showpassword");
    }
}
