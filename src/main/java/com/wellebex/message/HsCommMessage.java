package com.wellebex.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * One protocol message. Wire form (big-endian): comm type (byte: 0 request, 1 response, 4 push),
 * correlation key, biz/module/record codes, error no (Integer.MIN_VALUE = none), error info,
 * then the header record (field 8 = login token) and the body record. Texts are an int length
 * (-1 for null) and UTF-8 bytes. The module code is the function id.
 */
public class HsCommMessage {

    /** Id of the HsSdkMessage that carried this message in. */
    public long sdkMessageId;

    private final HSMessageFoctory factory;
    private final MessageHead messageHead = new MessageHead();
    private final HsCommRecord header = new HsCommRecord(null);
    private final HsCommRecord record = new HsCommRecord(null);
    private boolean templateApplied;
    private int bizCode;
    private int moduleCode;
    private int recordCode;
    private int errorNo = Integer.MIN_VALUE;
    private String errorInfo;

    public HsCommMessage(HSMessageFoctory factory) {
        this.factory = factory;
    }

    /** Parses what toByteArray wrote; malformed data throws IllegalArgumentException. */
    public HsCommMessage(byte[] data, HSMessageFoctory factory) {
        this(factory);
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            messageHead.type = in.readUnsignedByte();
            messageHead.key = readText(in);
            bizCode = in.readInt();
            moduleCode = in.readInt();
            recordCode = in.readInt();
            errorNo = in.readInt();
            errorInfo = readText(in);
            header.read(in);
            record.read(in);
        } catch (IOException e) {
            throw new IllegalArgumentException("malformed message body", e);
        }
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(messageHead.type);
            writeText(out, messageHead.key);
            out.writeInt(bizCode);
            out.writeInt(moduleCode);
            out.writeInt(recordCode);
            out.writeInt(errorNo);
            writeText(out, errorInfo);
            header.write(out);
            record.write(out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public MessageHead getMessageHead() {
        return messageHead;
    }

    public HsCommRecord getHeader() {
        return header;
    }

    /** The body record, typed by the factory's template for this message's codes. */
    public HsCommRecord getRecord() {
        if (!templateApplied && factory != null) {
            templateApplied = true;
            record.setTemplate(factory.getRecord(bizCode, moduleCode, recordCode));
        }
        return record;
    }

    public int getType() {
        return messageHead.type;
    }

    public void setType(int type) {
        messageHead.type = type;
    }

    public int getFunctionId() {
        return moduleCode;
    }

    public int getBizCode() {
        return bizCode;
    }

    public void setBizCode(int bizCode) {
        this.bizCode = bizCode;
    }

    public void setModuleCode(int moduleCode) {
        this.moduleCode = moduleCode;
    }

    public void setRecordCode(int recordCode) {
        this.recordCode = recordCode;
    }

    public int getErrorNo() {
        return errorNo;
    }

    public void setErrorNo(int errorNo) {
        this.errorNo = errorNo;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    private static void writeText(DataOutputStream out, String text) throws IOException {
        if (text == null) {
            out.writeInt(-1);
            return;
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static String readText(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        if (length > in.available()) {
            throw new IOException("bad text length " + length);
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Comm type and the correlation key ("<msgId>#<key>" once attached to an HsSdkMessage). */
    public static class MessageHead {
        private int type;
        private String key;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }
}
