package com.wellebex.message.fields;

import java.nio.charset.StandardCharsets;

/**
 * One value of a record: a 32-bit int, a 64-bit long or bytes (text). The type letters are the
 * wire tags and the letters of the field templates. Numbers read as text and decimal text reads
 * as a number.
 */
public class HsFieldItem {

    public static final byte TYPE_INT = 'i';
    public static final byte TYPE_LONG = 'l';
    public static final byte TYPE_BYTES = 's';
    public static final byte TYPE_SEQUENCE = 'q';

    private final byte type;
    private final long number;
    private final byte[] bytes;

    public HsFieldItem(byte type, long number, byte[] bytes) {
        this.type = type;
        this.number = type == TYPE_INT ? (int) number : number;
        this.bytes = bytes;
    }

    public byte getType() {
        return type;
    }

    public byte[] getBytes() {
        return type == TYPE_BYTES ? bytes : String.valueOf(number).getBytes(StandardCharsets.UTF_8);
    }

    public long getLong() {
        if (type != TYPE_BYTES) {
            return number;
        }
        try {
            return Long.parseLong(getString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getString() {
        return type == TYPE_BYTES ? new String(bytes, StandardCharsets.UTF_8) : String.valueOf(number);
    }
}
