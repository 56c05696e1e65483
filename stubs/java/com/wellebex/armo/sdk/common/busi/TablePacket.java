// Stand-in for the armo network SDK: a request or reply as a dataset of named columns and rows.
package com.wellebex.armo.sdk.common.busi;

import com.wellebex.armo.sdk.common.net.FrameCodec;
import com.wellebex.armo.sdk.interfaces.business.IBizPacket;

import java.util.ArrayList;
import java.util.List;

public class TablePacket implements IBizPacket {
    protected final FrameCodec.Table table;
    /** Rows as received, before any deleteRow. */
    protected final List<String[]> received;
    protected int index;
    /** A received packet not yet moved: it reads its first row, and the first nextRow() stays on it. */
    private boolean fresh;

    /** A request to function functionId of subsystem systemNo; setters fill its one row. */
    public TablePacket(int systemNo, int functionId) {
        table = new FrameCodec.Table(systemNo, functionId);
        received = new ArrayList<>();
    }

    /** A reply read from an event's message body; the cursor starts on the first row. */
    public TablePacket(byte[] body) {
        table = body == null ? new FrameCodec.Table(0, 0) : FrameCodec.Table.decode(body);
        received = new ArrayList<>(table.rows);
        fresh = true;
    }

    @Override
    public int getFunctionId() {
        return table.functionId;
    }

    public void setFunctionId(int functionId) {
        table.functionId = functionId;
    }

    @Override
    public int getSubSystemNo() {
        return table.systemNo;
    }

    @Override
    public byte[] toByteArray() {
        return table.encode();
    }

    /** The current row's error_no, else the error number of the reply ("0" when none). */
    public String getErrorNo() {
        String v = table.column("error_no") >= 0 ? getInfoByParam("error_no") : null;
        return v != null ? v : table.errorNo;
    }

    /** The current row's error_info, else the error text of the reply. */
    public String getErrorInfo() {
        String v = table.column("error_info") >= 0 ? getInfoByParam("error_info") : null;
        return v != null ? v : table.errorInfo;
    }

    /** The value of a column in the current row; null when either is missing. */
    public String getInfoByParam(String name) {
        return table.get(index, name);
    }

    /** Sets a field of the current row, adding a row when the cursor is on none. */
    public void setInfoByParam(String name, String value) {
        if (index < 0 || index >= table.rows.size()) {
            index = table.addRow();
        }
        table.set(index, name, value);
    }

    public int getRowCount() {
        return table.rows.size();
    }

    public void setIndex(int index) {
        this.index = index;
        fresh = false;
    }

    public void moveToFirst() {
        index = 0;
        fresh = false;
    }

    /** Puts the cursor before the first row, for a nextRow loop. */
    public void beforeFirst() {
        index = -1;
        fresh = false;
    }

    /** Moves to the next row; false (and no current row) past the last one. */
    public boolean nextRow() {
        if (fresh) {
            fresh = false;
            if (index < table.rows.size()) {
                return true;
            }
        }
        if (index + 1 < table.rows.size()) {
            index++;
            return true;
        }
        index = table.rows.size();
        return false;
    }

    /** This packet when it holds a dataset (columns), else null. */
    public TablePacket getDataSet() {
        return table.names.isEmpty() ? null : this;
    }

    /** Adds the rows of other, matching columns by name. */
    public void append(TablePacket other) {
        if (other == null) {
            return;
        }
        for (int c = 0; c < other.table.names.size(); c++) {
            if (table.column(other.table.names.get(c)) < 0) {
                table.addColumn(other.table.names.get(c), other.table.titles.get(c), other.table.keys.get(c));
            }
        }
        for (int r = 0; r < other.table.rows.size(); r++) {
            int row = table.addRow();
            for (int c = 0; c < other.table.names.size(); c++) {
                table.set(row, other.table.names.get(c), other.table.rows.get(r)[c]);
            }
            received.add(table.rows.get(row));
        }
    }
}
