/*
 * Adapts a TradeQuery dataset to a list, building each row as an instance of the given
 * ChicangItemView subclass that binds itself from the dataset and a row index. One expandable
 * position is tracked: setExpanded records it, and getView passes true only to that row while
 * expanded holds. setData and setProfitMap only store references and do not notify the list, so
 * the caller must refresh it for rows to redraw.
 */
package com.wellebex.trade.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.common.utils.HsLog;
import com.wellebex.trade.home.inter.HoldItemClick;
import com.wellebex.trade.home.view.ChicangItemView;

import java.util.List;
import java.util.Map;

/**
 * Rows of a query dataset shown as row views of the given class, one row expandable at a time to
 * show its actions. Taps on a row go to the HoldItemClick.
 */
public class FutureDataSetTableAdapter<T extends ChicangItemView> extends BaseAdapter {
    private final Context context;
    private final Class<T> rowClass;
    private final HoldItemClick itemClick;
    private TradeQuery dataSet;
    private View.OnClickListener operateListener;
    private String operateTitle;
    private List<View.OnClickListener> buttons;
    private Map<String, Double> profitMap;
    /**
     * -1 means no row has been expanded yet. It is only replaced when a row is expanded, so
     * collapsing keeps the old position with expanded false.
     */
    private int expandedPosition = -1;
    /** Whether the row at expandedPosition is expanded. */
    public boolean expanded = false;

    public FutureDataSetTableAdapter(Context context, Class<T> rowClass, HoldItemClick itemClick) {
        this.context = context;
        this.rowClass = rowClass;
        this.itemClick = itemClick;
    }

    public void setData(TradeQuery dataSet, View.OnClickListener operateListener, String operateTitle,
                        List<View.OnClickListener> buttons) {
        this.dataSet = dataSet;
        this.operateListener = operateListener;
        this.operateTitle = operateTitle;
        this.buttons = buttons;
    }

    public void setProfitMap(Map<String, Double> profitMap) {
        this.profitMap = profitMap;
    }

    /**
     * Expanding moves the expanded row to position, while collapsing only acts on the recorded
     * row. For example, setExpanded(3, true) then setExpanded(5, false) leaves row 3 expanded.
     */
    public void setExpanded(int position, boolean expand) {
        if (expand) {
            expandedPosition = position;
            expanded = true;
        } else if (position == expandedPosition) {
            expanded = false;
        }
    }

    @Override
    public int getCount() {
        return dataSet == null ? 0 : dataSet.getRowCount();
    }

    /** The dataset with its cursor on the row, or null past the end. */
    @Override
    public Object getItem(int position) {
        if (dataSet == null || position < 0 || position >= dataSet.getRowCount()) {
            return null;
        }
        // The same dataset object is returned for every position; the cursor set here decides
        // which row it reads, until the next setIndex moves it.
        dataSet.setIndex(position);
        return (TablePacket) dataSet;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        T row = null;
        // A recycled view is reused only when it is already of the row class; anything else is
        // replaced by a new row.
        if (rowClass.isInstance(convertView)) {
            row = rowClass.cast(convertView);
        } else {
            try {
                // Row classes need a public constructor taking a single Context. Without one, the
                // failure is logged and an empty placeholder view stands in for that position.
                row = rowClass.getConstructor(Context.class).newInstance(context);
            } catch (ReflectiveOperationException e) {
                HsLog.error(e);
                return new View(context);
            }
        }
        row.bind(dataSet, position, expanded && position == expandedPosition, profitMap, operateListener, operateTitle, buttons);
        // The listener is set again on every bind, so it captures this position rather than the
        // one the recycled view was first built for.
        row.setOnClickListener(v -> {
            if (itemClick != null) {
                itemClick.onHoldItemClick(v, position, true);
            }
        });
        return row;
    }
}
