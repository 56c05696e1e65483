// Stand-in for the armo network SDK: announcement list reply, one notice per row.
package com.wellebex.armo.sdk.common.busi.info;

import com.wellebex.armo.sdk.common.busi.TablePacket;

public class InfoGetSerialNoPacket extends TablePacket {
    public InfoGetSerialNoPacket(byte[] body) {
        super(body);
    }

    public String getSerialNo() {
        return getInfoByParam("serial_no");
    }

    public String getTitle() {
        return getInfoByParam("title");
    }

    public String getDate() {
        return getInfoByParam("date");
    }

    public String getInfoType() {
        return getInfoByParam("info_type");
    }
}
