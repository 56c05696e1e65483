// Stand-in for the armo network SDK: parameter update reply (300), one parameter or file per row.
package com.wellebex.armo.sdk.common.busi.macs;

import com.wellebex.armo.sdk.common.busi.TablePacket;

public class MacsParamUpdatePacket extends TablePacket {
    public MacsParamUpdatePacket(byte[] body) {
        super(body);
    }

    public String getItemName() {
        return getInfoByParam("item_name");
    }

    public String getItemValue() {
        return getInfoByParam("item_value");
    }

    public String getFileCode() {
        return getInfoByParam("file_code");
    }

    public String getFileCheckValue() {
        return getInfoByParam("file_check_value");
    }

    public String getFileValue() {
        return getInfoByParam("file_value");
    }

    public String getFileContent() {
        return getInfoByParam("file_content");
    }

    public long getItemType() {
        String v = getInfoByParam("item_type");
        try {
            return v == null ? 0 : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
