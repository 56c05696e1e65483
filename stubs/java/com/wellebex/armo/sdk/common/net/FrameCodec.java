// Stand-in for the armo network SDK: the wire form shared by the client and the counter stand-in.
package com.wellebex.armo.sdk.common.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Frame: int length, then type, function id, system no, event id, return code, error no, error
 * info, header fields (name/value), body. A body is an encoded {@link Table}: system, function,
 * error no/info, columns (name, title, key flag) and rows of nullable strings.
 */
public final class FrameCodec {
    public static final int REQUEST = 0, REPLY = 1, PUSH = 2, HELLO = 3, HEARTBEAT = 4;
    private static final int MAX_FRAME = 16 << 20;

    private FrameCodec() {
    }

    public static final class Frame {
        public int type, functionId, systemNo, eventId, returnCode, size;
        public String errorNo = "0", errorInfo = "";
        public final Map<String, String> header = new LinkedHashMap<>();
        public byte[] body;
    }

    /** A dataset: named columns (with display title and key flag) and rows. */
    public static final class Table {
        public int systemNo, functionId;
        public String errorNo = "0", errorInfo = "";
        public final List<String> names = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();
        public final List<Boolean> keys = new ArrayList<>();
        public final List<String[]> rows = new ArrayList<>();

        public Table(int systemNo, int functionId) {
            this.systemNo = systemNo;
            this.functionId = functionId;
        }

        public int column(String name) {
            return names.indexOf(name);
        }

        public int addColumn(String name, String title, boolean key) {
            int c = column(name);
            if (c >= 0) {
                titles.set(c, title);
                keys.set(c, key);
                return c;
            }
            names.add(name);
            titles.add(title);
            keys.add(key);
            return names.size() - 1;
        }

        public int addRow() {
            rows.add(new String[names.size()]);
            return rows.size() - 1;
        }

        /** Rows may be shorter than the column list (columns added later): missing cells are null. */
        public String get(int row, int column) {
            if (column < 0 || row < 0 || row >= rows.size()) {
                return null;
            }
            String[] r = rows.get(row);
            return column < r.length ? r[column] : null;
        }

        public String get(int row, String name) {
            return get(row, column(name));
        }

        public void set(int row, String name, String value) {
            int c = column(name);
            if (c < 0) {
                c = addColumn(name, null, false);
            }
            String[] r = rows.get(row);
            if (c >= r.length) {
                r = Arrays.copyOf(r, names.size());
                rows.set(row, r);
            }
            r[c] = value;
        }

        public byte[] encode() {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeInt(systemNo);
                out.writeInt(functionId);
                writeString(out, errorNo);
                writeString(out, errorInfo);
                out.writeInt(names.size());
                for (int c = 0; c < names.size(); c++) {
                    writeString(out, names.get(c));
                    writeString(out, titles.get(c));
                    out.writeBoolean(keys.get(c));
                }
                out.writeInt(rows.size());
                for (int r = 0; r < rows.size(); r++) {
                    for (int c = 0; c < names.size(); c++) {
                        writeString(out, get(r, c));
                    }
                }
                out.flush();
                return bytes.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public static Table decode(byte[] body) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
                Table t = new Table(in.readInt(), in.readInt());
                t.errorNo = readString(in);
                t.errorInfo = readString(in);
                int cols = in.readInt();
                for (int c = 0; c < cols; c++) {
                    t.names.add(readString(in));
                    t.titles.add(readString(in));
                    t.keys.add(in.readBoolean());
                }
                int rows = in.readInt();
                for (int r = 0; r < rows; r++) {
                    String[] row = new String[cols];
                    for (int c = 0; c < cols; c++) {
                        row[c] = readString(in);
                    }
                    t.rows.add(row);
                }
                return t;
            } catch (IOException e) {
                throw new IllegalArgumentException("bad table body", e);
            }
        }
    }

    public static byte[] encode(Frame f) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(f.type);
        out.writeInt(f.functionId);
        out.writeInt(f.systemNo);
        out.writeInt(f.eventId);
        out.writeInt(f.returnCode);
        writeString(out, f.errorNo);
        writeString(out, f.errorInfo);
        out.writeInt(f.header.size());
        for (Map.Entry<String, String> e : f.header.entrySet()) {
            writeString(out, e.getKey());
            writeString(out, e.getValue());
        }
        out.writeInt(f.body == null ? -1 : f.body.length);
        if (f.body != null) {
            out.write(f.body);
        }
        out.flush();
        byte[] content = bytes.toByteArray();
        ByteArrayOutputStream framed = new ByteArrayOutputStream(content.length + 4);
        new DataOutputStream(framed).writeInt(content.length);
        framed.write(content);
        return framed.toByteArray();
    }

    /** Writes one frame and returns the number of bytes written. */
    public static int write(OutputStream out, Frame f) throws IOException {
        byte[] data = encode(f);
        synchronized (out) {
            out.write(data);
            out.flush();
        }
        return data.length;
    }

    /** Reads one frame; null at a clean end of stream. */
    public static Frame read(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        int length;
        try {
            length = in.readInt();
        } catch (EOFException e) {
            return null;
        }
        if (length < 0 || length > MAX_FRAME) {
            throw new IOException("bad frame length " + length);
        }
        byte[] content = new byte[length];
        in.readFully(content);
        DataInputStream body = new DataInputStream(new ByteArrayInputStream(content));
        Frame f = new Frame();
        f.size = length + 4;
        f.type = body.readByte();
        f.functionId = body.readInt();
        f.systemNo = body.readInt();
        f.eventId = body.readInt();
        f.returnCode = body.readInt();
        f.errorNo = readString(body);
        f.errorInfo = readString(body);
        int headers = body.readInt();
        for (int i = 0; i < headers; i++) {
            f.header.put(readString(body), readString(body));
        }
        int size = body.readInt();
        if (size >= 0) {
            f.body = new byte[size];
            body.readFully(f.body);
        }
        return f;
    }

    static void writeString(DataOutputStream out, String s) throws IOException {
        if (s == null) {
            out.writeInt(-1);
            return;
        }
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    static String readString(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0) {
            return null;
        }
        byte[] b = new byte[n];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
