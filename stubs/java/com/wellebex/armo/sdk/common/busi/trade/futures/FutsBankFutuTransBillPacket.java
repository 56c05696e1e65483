// Stand-in for the armo network SDK: bank/futures transfer (111/1011).
package com.wellebex.armo.sdk.common.busi.trade.futures;

import com.wellebex.armo.sdk.common.busi.trade.TradePacket;

public class FutsBankFutuTransBillPacket extends TradePacket {
    public static final int FUNCTION_ID = 1011;

    public FutsBankFutuTransBillPacket() {
        super(FUNCTION_ID);
    }

    public FutsBankFutuTransBillPacket(byte[] body) {
        super(body);
    }

    public void setBankNo(String value) {
        setInfoByParam("bank_no", value);
    }

    public void setBankPassword(String value) {
        setInfoByParam("bank_password", value);
    }

    public void setFundAccount(String value) {
        setInfoByParam("fund_account", value);
    }

    public void setFundPassword(String value) {
        setInfoByParam("fund_password", value);
    }

    public void setMoneyType(String value) {
        setInfoByParam("money_type", value);
    }

    public void setOccurBalance(String value) {
        setInfoByParam("occur_balance", value);
    }

    public void setTransferDirection(String value) {
        setInfoByParam("transfer_direction", value);
    }
}
