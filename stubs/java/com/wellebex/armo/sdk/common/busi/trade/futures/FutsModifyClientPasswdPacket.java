// Stand-in for the armo network SDK: password change (111/28018).
package com.wellebex.armo.sdk.common.busi.trade.futures;

import com.wellebex.armo.sdk.common.busi.trade.TradePacket;

public class FutsModifyClientPasswdPacket extends TradePacket {
    public static final int FUNCTION_ID = 28018;

    public FutsModifyClientPasswdPacket() {
        super(FUNCTION_ID);
    }

    public FutsModifyClientPasswdPacket(byte[] body) {
        super(body);
    }
}
