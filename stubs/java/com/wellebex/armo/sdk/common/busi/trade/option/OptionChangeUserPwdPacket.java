// Stand-in for the armo network SDK: option account password change (111/201).
package com.wellebex.armo.sdk.common.busi.trade.option;

import com.wellebex.armo.sdk.common.busi.trade.TradePacket;

public class OptionChangeUserPwdPacket extends TradePacket {
    public static final int FUNCTION_ID = 201;

    public OptionChangeUserPwdPacket() {
        super(FUNCTION_ID);
    }

    public OptionChangeUserPwdPacket(byte[] body) {
        super(body);
    }

    public String getRetCode() {
        return getInfoByParam("ret_code");
    }
}
