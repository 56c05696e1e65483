package com.wellebex.message.fields;

/** Stands for a field the record does not hold: no text, number 0. */
public final class HsNoneItem extends HsFieldItem {

    public static final HsNoneItem INSTANCE = new HsNoneItem();

    private HsNoneItem() {
        super((byte) 0, 0, new byte[0]);
    }

    @Override
    public byte[] getBytes() {
        return new byte[0];
    }

    @Override
    public String getString() {
        return null;
    }
}
