// Stand-in for the armo network SDK: futures trading login (111/28017).
package com.wellebex.armo.sdk.common.busi.trade.futures;

import com.wellebex.armo.sdk.common.busi.trade.TradePacket;
import java.util.LinkedHashMap;
import java.util.Map;

public class FutsLoginPacket extends TradePacket {
    public static final int FUNCTION_ID = 28017;

    public FutsLoginPacket() {
        super(FUNCTION_ID);
    }

    public FutsLoginPacket(byte[] body) {
        super(body);
    }

    public void setAccountContent(String value) {
        setInfoByParam("account_content", value);
    }

    public void setBranchNo(String value) {
        setInfoByParam("branch_no", value);
    }

    public void setEntrustWay(String value) {
        setInfoByParam("entrust_way", value);
    }

    public void setInputContent(String value) {
        setInfoByParam("input_content", value);
    }

    public void setPassword(String value) {
        setInfoByParam("password", value);
    }

    public void setOpStation(String value) {
        setInfoByParam("op_station", value);
    }

    public void setTradeTypeCode(String value) {
        setInfoByParam("trade_type", value);
    }

    public String getAccountContent() {
        return getInfoByParam("account_content");
    }

    public String getBillConfirmFlag() {
        return getInfoByParam("bill_confirm_flag");
    }

    public String getFundAccount() {
        return getInfoByParam("fund_account");
    }

    public String getUserToken() {
        return getInfoByParam("user_token");
    }

    /** All fields of the login reply's current row. */
    public Map<String, String> getUserInfo() {
        Map<String, String> info = new LinkedHashMap<>();
        for (String name : table.names) {
            info.put(name, getInfoByParam(name));
        }
        return info;
    }
}
