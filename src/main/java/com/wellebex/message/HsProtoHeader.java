package com.wellebex.message;

import java.nio.ByteBuffer;

/**
 * Frame header written before every body: the type byte ('M' message, 'S' signal), the protocol
 * version, the function id and the body length, big-endian, 11 bytes in all.
 */
public class HsProtoHeader {

    public static final int LENGTH = 11;

    private byte regionId;
    private short version;
    private int functionId;
    private int bodyLength;

    public HsProtoHeader() {
    }

    /** Reads the first LENGTH bytes of a frame. */
    public HsProtoHeader(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data, 0, LENGTH);
        regionId = buffer.get();
        version = buffer.getShort();
        functionId = buffer.getInt();
        bodyLength = buffer.getInt();
    }

    public void setRegionId(byte regionId) {
        this.regionId = regionId;
    }

    public byte getType() {
        return regionId;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    public int getFunctionId() {
        return functionId;
    }

    public void setFunctionId(int functionId) {
        this.functionId = functionId;
    }

    public int getBodyLength() {
        return bodyLength;
    }

    public void setBodyLength(int bodyLength) {
        this.bodyLength = bodyLength;
    }

    public byte[] toByteArray() {
        return ByteBuffer.allocate(LENGTH).put(regionId).putShort(version).putInt(functionId).putInt(bodyLength).array();
    }
}
