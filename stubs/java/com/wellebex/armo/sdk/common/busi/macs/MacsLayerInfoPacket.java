// Stand-in for the armo network SDK: middle-layer information reply (654).
package com.wellebex.armo.sdk.common.busi.macs;

import com.wellebex.armo.sdk.common.busi.TablePacket;

public class MacsLayerInfoPacket extends TablePacket {
    public MacsLayerInfoPacket(byte[] body) {
        super(body);
    }
}
