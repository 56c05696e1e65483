// Stand-in for the armo network SDK: site information reply (232).
package com.wellebex.armo.sdk.common.busi.macs;

import com.wellebex.armo.sdk.common.busi.TablePacket;

public class MacsSiteInfoePacket extends TablePacket {
    public MacsSiteInfoePacket(byte[] body) {
        super(body);
    }

    public String getSiteInfo() {
        return getInfoByParam("site_info");
    }
}
