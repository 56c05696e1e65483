/*
 * Backs the editable stock list of one watchlist group, where each row shows a name, a select
 * toggle and a move-to-top button. Selection lives in selectedMap keyed by "stockTypeCode-code"
 * and is reported to a MyStockItemSelectListener. setGroupData sets the group and can pass in an
 * existing selection map. Moving a stock to the top saves the group's new order through
 * MyStockTool under groupCode and posts an "update_my_stock_date" event carrying that code. A drag
 * handler can reorder rows with moveItem and hide the dragged row with setHiddenPosition.
 */
package com.wellebex.quote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.common.event.EventAction;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;
import com.wellebex.quote.interfaces.MyStockItemSelectListener;
import com.wellebex.winner.skin_module.SkinManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class IconicAdapter extends ArrayAdapter<Stock> {
    /**
     * Public and returned as is by getStocks, so changes made through either reference change the
     * rows the adapter draws.
     */
    public ArrayList<Stock> stocks;
    private Context context;
    private MyStockItemSelectListener selectListener;
    private HashMap<String, String> selectedMap = new HashMap<String, String>();
    private int hiddenPosition = -1;// 拖动时被隐藏的item位置
    /**
     * Group that moveToTop saves under and postUpdateEvent sends; it stays null until setGroupData
     * is called.
     */
    private String groupCode;// 当前所在分组

    public IconicAdapter(Context context, ArrayList<Stock> list) {
        super(context, R.layout.item_list_element, list);

        this.stocks = list;
        this.context = context;
    }

    public ArrayList<Stock> getStocks() {
        return stocks;
    }

    /**
     * Reorders in memory only; saving and refreshing are left to the caller.
     */
    public void moveItem(int oldPosition, int newPosition) {
        if (stocks.size() == 0) {
            return;
        }
        Stock item = stocks.remove(oldPosition);
        stocks.add(newPosition, item);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StockInfoNew codeInfoNew = stocks.get(position).getmCodeInfoNew();
        // Selection key, e.g. type code "T1" with code "001" gives "T1-001"; selectAll builds keys
        // the same way.
        final String stockKey = codeInfoNew.getStockTypeCode() + "-" + codeInfoNew.getCode();

        // convertView is ignored and every row is inflated fresh, so each listener closes over its
        // own row's position and key.
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View rowView = inflater.inflate(R.layout.item_list_element,
                parent, false);
        holder.nameText = (TextView) rowView
                .findViewById(R.id.stock_name);
        holder.nameText = (TextView) rowView
                .findViewById(R.id.stock_name);
        holder.deleteButton = (ImageButton) rowView
                .findViewById(R.id.delete_stock);
        holder.topIcon = (ImageView) rowView.findViewById(R.id.setTop);
        holder.dragIcon = (ImageView) rowView.findViewById(R.id.dragId);

        // Both icons are set explicitly, so every row shows its current state in the map.
        if (selectedMap.containsKey(stockKey)) {
            holder.deleteButton
                    .setImageResource(R.drawable.my_stock_selected_item);
        } else {
            holder.deleteButton
                    .setImageResource(R.drawable.my_stock_select_item);
        }
        holder.topIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToTop(position);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting calls the listener without a null check, so setSelectListener must be
                // called before a row is selected.
                if (selectedMap.containsKey(stockKey)) {
                    selectedMap.remove(stockKey);
                    holder.deleteButton
                            .setImageResource(R.drawable.my_stock_select_item);
                    if (selectListener != null) {
                        selectListener.onItemRemove(selectedMap, position);
                    }
                } else {
                    holder.deleteButton
                            .setImageResource(R.drawable.my_stock_selected_item);
                    selectedMap.put(stockKey, "true");
                    selectListener.onItemSelect(selectedMap, position);
                }
            }

        });

        bindName(holder, position);

        // INVISIBLE keeps the row's height, so the rows around it keep their places during a drag.
        if (position == hiddenPosition) {
            rowView.setVisibility(View.INVISIBLE);
        }
        SkinManager.getInstance().applySkin(rowView);
        return rowView;
    }

    public void setGroupData(String group, Map<String, String> selectList) {
        this.groupCode = group;
        // The caller's map is used directly, so both sides see later changes; the cast requires a
        // non-null argument to be a HashMap, and null starts an empty selection.
        this.selectedMap = (HashMap<String, String>) ((selectList == null) ? new HashMap<String, String>()
                : selectList);
    }

    public void setHiddenPosition(int position) {
        this.hiddenPosition = position;
    }

    public void setSelectListener(MyStockItemSelectListener listener) {
        this.selectListener = listener;
    }

    public Map<String, String> getSelectedMap() {
        return selectedMap;
    }

    public void setStocks(ArrayList<Stock> stocks) {
        this.stocks = stocks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stocks.size();
    }

    @Override
    public Stock getItem(int position) {
        return stocks.get(position);
    }

    private static class ViewHolder {
        TextView nameText;
        ImageButton deleteButton;
        ImageView topIcon;
        ImageView dragIcon;
    }

    private void bindName(ViewHolder holder, int position) {
        // Out-of-range positions and stocks with an empty name leave the text as the layout gives
        // it.
        if (position >= stocks.size()) {
            return;
        }
        if (Tool.isEmpty(stocks.get(position).getStockName())) {
            return;
        }
        String stockTypeCode = stocks.get(position).getStockTypeCode();
        // A type code starting with any of these three prefixes shows the stock code; any other
        // type code, null included, shows the stock name.
        if (stockTypeCode != null &&
                (stockTypeCode.startsWith("XDCE-O") || stockTypeCode.startsWith("XZCE-O") || stockTypeCode.startsWith("XSGE-O"))) {
            //如果是期权市场，展示code
            holder.nameText.setText(stocks.get(position).getCode());
        } else {
            holder.nameText.setText(stocks.get(position).getStockName());
        }
    }

    /**
     * Marks every stock in the list; the listener is not notified.
     */
    public void selectAll() {
        for (int i = 0; i < stocks.size(); i++) {
            StockInfoNew codeInfoNew = stocks.get(i).getmCodeInfoNew();
            String stockKey = codeInfoNew.getStockTypeCode() + "-" + codeInfoNew.getCode();
            selectedMap.put(stockKey, "true");
            notifyDataSetChanged();
        }
    }

    public void clearSelection() {
        selectedMap.clear();
        notifyDataSetChanged();
    }

    /**
     * Moves the stock to index 0 and refreshes, e.g. position 1 in [A,B,C] gives [B,A,C], then
     * saves the code infos in the new order under groupCode. Unlike the group list, nothing is
     * read back after saving.
     */
    public void moveToTop(int position) {
        Stock oldName = stocks.get(position);
        stocks.remove(position);
        stocks.add(0, oldName);
        notifyDataSetChanged();
        // 更换位置关系
        ArrayList<StockInfoNew> lists = new ArrayList<StockInfoNew>();
        for (int i = 0; i < stocks.size(); i++) {
            lists.add(stocks.get(i).getmCodeInfoNew());
        }
        // 按照新顺序保存分组内容
        MyStockTool.saveMyStocks(groupCode, lists);
        // 发事件，刷新编辑中的数据
        postUpdateEvent();
    }


    public void postUpdateEvent() {
        // 发送我的自选数据变化消息
        EventAction event = new EventAction();
        // The group code is sent as the event data so subscribers can tell which group's stocks
        // changed.
        event.setAction("update_my_stock_date");
        event.setData(groupCode);
        EventBus.getDefault().post(event);
    }
}
