// Stand-in for the armo network SDK: gateway system time reply (104/203).
package com.wellebex.armo.sdk.common.busi.macs;

import com.wellebex.armo.sdk.common.busi.TablePacket;

public class MacsGetSysTimePacket extends TablePacket {
    public MacsGetSysTimePacket(byte[] body) {
        super(body);
    }

    public String getSysTime() {
        return getInfoByParam("sys_time");
    }
}
