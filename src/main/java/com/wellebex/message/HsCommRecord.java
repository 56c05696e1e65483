package com.wellebex.message;

import com.wellebex.message.fields.HsCommSequenceItem;
import com.wellebex.message.fields.HsFieldItem;
import com.wellebex.message.fields.HsNoneItem;
import com.wellebex.message.template.HsRecordTemplate;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Numbered fields in the order they were set. Where a template is known, a number is stored in
 * the type the template gives its field (int, long or text).
 * Wire form: field count, then per field its id, its type letter and the value (int, long,
 * length-prefixed bytes, or a count of sub-records).
 */
public class HsCommRecord {

    private final LinkedHashMap<Integer, HsFieldItem> fields = new LinkedHashMap<>();
    private HsRecordTemplate template;

    public HsCommRecord(HsRecordTemplate template) {
        this.template = template;
    }

    void setTemplate(HsRecordTemplate template) {
        this.template = template;
    }

    /** HsNoneItem.INSTANCE when the field is absent. */
    public HsFieldItem getField(int fieldId) {
        HsFieldItem item = fields.get(fieldId);
        return item == null ? HsNoneItem.INSTANCE : item;
    }

    public String getString(int fieldId) {
        return getField(fieldId).getString();
    }

    public int getInt(int fieldId) {
        return (int) getField(fieldId).getLong();
    }

    public long getLong(int fieldId) {
        return getField(fieldId).getLong();
    }

    /** A null value removes the field. */
    public void setBytes(int fieldId, byte[] value) {
        if (value == null) {
            fields.remove(fieldId);
        } else {
            fields.put(fieldId, new HsFieldItem(HsFieldItem.TYPE_BYTES, 0, value));
        }
    }

    public void setInt(int fieldId, int value) {
        putNumber(fieldId, HsFieldItem.TYPE_INT, value);
    }

    public void setLong(int fieldId, long value) {
        putNumber(fieldId, HsFieldItem.TYPE_LONG, value);
    }

    public void setInt64(int fieldId, long value) {
        setLong(fieldId, value);
    }

    /** Puts a new, empty sequence under fieldId, replacing what was there. */
    public HsCommSequenceItem addSequence(int fieldId) {
        HsCommSequenceItem sequence = new HsCommSequenceItem(template);
        fields.put(fieldId, sequence);
        return sequence;
    }

    private void putNumber(int fieldId, byte type, long value) {
        byte declared = template == null ? 0 : template.getType(fieldId);
        if (declared == HsFieldItem.TYPE_BYTES) {
            setBytes(fieldId, String.valueOf(value).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (declared == HsFieldItem.TYPE_INT || declared == HsFieldItem.TYPE_LONG) {
            type = declared;
        }
        fields.put(fieldId, new HsFieldItem(type, value, null));
    }

    void write(DataOutputStream out) throws IOException {
        out.writeInt(fields.size());
        for (Map.Entry<Integer, HsFieldItem> entry : fields.entrySet()) {
            HsFieldItem item = entry.getValue();
            out.writeInt(entry.getKey());
            out.writeByte(item.getType());
            switch (item.getType()) {
                case HsFieldItem.TYPE_INT:
                    out.writeInt((int) item.getLong());
                    break;
                case HsFieldItem.TYPE_LONG:
                    out.writeLong(item.getLong());
                    break;
                case HsFieldItem.TYPE_BYTES:
                    out.writeInt(item.getBytes().length);
                    out.write(item.getBytes());
                    break;
                default:
                    HsCommSequenceItem sequence = (HsCommSequenceItem) item;
                    out.writeInt(sequence.getCount());
                    for (int i = 0; i < sequence.getCount(); i++) {
                        sequence.getRecord(i).write(out);
                    }
            }
        }
    }

    void read(DataInputStream in) throws IOException {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            int fieldId = in.readInt();
            byte type = in.readByte();
            switch (type) {
                case HsFieldItem.TYPE_INT:
                    fields.put(fieldId, new HsFieldItem(type, in.readInt(), null));
                    break;
                case HsFieldItem.TYPE_LONG:
                    fields.put(fieldId, new HsFieldItem(type, in.readLong(), null));
                    break;
                case HsFieldItem.TYPE_BYTES:
                    byte[] value = new byte[checkedLength(in.readInt(), in)];
                    in.readFully(value);
                    fields.put(fieldId, new HsFieldItem(type, 0, value));
                    break;
                case HsFieldItem.TYPE_SEQUENCE:
                    HsCommSequenceItem sequence = addSequence(fieldId);
                    int size = checkedLength(in.readInt(), in);
                    for (int j = 0; j < size; j++) {
                        sequence.addRecord().read(in);
                    }
                    break;
                default:
                    throw new IOException("unknown field type " + type + " of field " + fieldId);
            }
        }
    }

    private static int checkedLength(int length, DataInputStream in) throws IOException {
        if (length < 0 || length > in.available()) {
            throw new IOException("bad length " + length);
        }
        return length;
    }
}
