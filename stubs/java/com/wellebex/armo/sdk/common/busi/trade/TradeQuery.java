// Stand-in for the armo network SDK: a query reply whose rows can be filtered and shown in its display columns.
package com.wellebex.armo.sdk.common.busi.trade;

import com.wellebex.armo.sdk.common.busi.TablePacket;

import java.util.ArrayList;
import java.util.List;

public class TradeQuery extends TablePacket {
    /** The rows as they arrived. */
    public static final class DataSource {
        private final List<String[]> rows;

        DataSource(List<String[]> rows) {
            this.rows = rows;
        }

        public int getSize() {
            return rows.size();
        }
    }

    public TradeQuery(int systemNo, int functionId) {
        super(systemNo, functionId);
    }

    public TradeQuery(byte[] body) {
        super(body);
    }

    public DataSource getDataSource() {
        return new DataSource(received);
    }

    /** Restores the rows as received and puts the cursor on the first one. */
    public void reset() {
        table.rows.clear();
        table.rows.addAll(received);
        index = 0;
    }

    public void deleteRow(int row) {
        if (row >= 0 && row < table.rows.size()) {
            table.rows.remove(row);
        }
    }

    public int getColumnCount() {
        return table.names.size();
    }

    /** Indexes of the columns that have a display title, in column order. */
    public int[] getDisplayIndexes() {
        List<Integer> list = new ArrayList<>();
        for (int c = 0; c < table.titles.size(); c++) {
            String title = table.titles.get(c);
            if (title != null && !title.isEmpty()) {
                list.add(c);
            }
        }
        return toArray(list);
    }

    /** Indexes of the key columns that identify a row. */
    public int[] getKeyIndexes() {
        List<Integer> list = new ArrayList<>();
        for (int c = 0; c < table.keys.size(); c++) {
            if (table.keys.get(c)) {
                list.add(c);
            }
        }
        return toArray(list);
    }

    /** Display title of a column; null for a column without one or out of range. */
    public String getColumnTitle(int column) {
        return column >= 0 && column < table.titles.size() ? table.titles.get(column) : null;
    }

    /** The current row's value in a column given by index. */
    public String getInfoByColumn(int column) {
        return table.get(index, column);
    }

    private static int[] toArray(List<Integer> list) {
        int[] a = new int[list.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = list.get(i);
        }
        return a;
    }
}
