// Stand-in for the armo network SDK: the trade report (fill) the counter pushes as function 111.
package com.wellebex.armo.sdk.common.busi.macs;

import com.wellebex.armo.sdk.common.busi.TablePacket;

public class CJHBNoticePacket extends TablePacket {
    public CJHBNoticePacket(byte[] body) {
        super(body);
    }

    public String getFuturesAccount() {
        return getInfoByParam("futures_account");
    }

    public String getBusinessAmount() {
        return getInfoByParam("business_amount");
    }

    public String getBusinessPrice() {
        return getInfoByParam("futu_business_price");
    }

    public String getContractCode() {
        return getInfoByParam("contract_code");
    }

    public String getBusinessTime() {
        return getInfoByParam("business_time");
    }

    public String getFuturesDirection() {
        return getInfoByParam("futures_direction");
    }

    public String getSourceType() {
        return getInfoByParam("source_type");
    }
}
