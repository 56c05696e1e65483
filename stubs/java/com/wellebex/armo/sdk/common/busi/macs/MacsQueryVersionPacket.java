// Stand-in for the armo network SDK: parameter version reply (204).
package com.wellebex.armo.sdk.common.busi.macs;

import com.wellebex.armo.sdk.common.busi.TablePacket;

public class MacsQueryVersionPacket extends TablePacket {
    public MacsQueryVersionPacket(byte[] body) {
        super(body);
    }

    /** The current row as a one-row packet. */
    public TablePacket getCurrentRow() {
        TablePacket row = new TablePacket(getSubSystemNo(), getFunctionId());
        for (String name : table.names) {
            row.setInfoByParam(name, getInfoByParam(name));
        }
        return row;
    }
}
