package com.wellebex.message.template;

import java.util.HashMap;

/** The wire type (HsFieldItem type letter) that the server's template gives each field id. */
public class HsRecordTemplate {

    private final HashMap<Integer, Byte> types = new HashMap<>();

    public void setType(int fieldId, byte type) {
        types.put(fieldId, type);
    }

    /** 0 when the template does not name the field. */
    public byte getType(int fieldId) {
        Byte type = types.get(fieldId);
        return type == null ? 0 : type;
    }
}
