/*
 * Settings screen for the ordered list of K-line period codes kept in the runtime config entry
 * "kline_date": the user can drag rows to reorder them, send one to the top, or tick rows for
 * deletion in a popup. While a drag is in progress, the adapter's list is reordered in place. On
 * drop, onDateMoved finds the moved code and its new neighbour in the stored list, and
 * saveKlineDate rewrites the colon-joined string. refreshData then reloads from config.
 * selectedMap and selectedCount hold the tick state, which the row buttons and DeletePopWindow
 * share. refreshData(true) clears that state.
 */
package com.wellebex.quote.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.hswidget.ListViewInterceptor;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.gmubase.utils.StatusBarUitl;
import com.wellebex.quote.R;
import com.wellebex.quote.dialog.DeletePopWindow;

import java.util.ArrayList;
import java.util.HashMap;

public class KlineDateSetActivity extends AbstractBaseActivity {
    private ListViewInterceptor listView;
    private LinearLayout addDateLayout;
    /**
     * Static, so it survives the activity being recreated: set before forwarding from the add row
     * and consumed by the next onResume.
     */
    private static boolean needRefresh;
    private ArrayList<String> dateList;
    /**
     * Maps each period code to "1" when ticked for deletion and "0" otherwise. Because it is keyed
     * by code, two equal codes share one entry.
     */
    private HashMap<String,String> selectedMap;
    private IconicAdapter adapter = null;
    private DeletePopWindow deletePopWindow;
    /**
     * Number of ticked rows. The tick handler keeps it below dateList.size(), so at least one code
     * is always left unticked.
     */
    private int selectedCount = 0;

	private ListViewInterceptor.DropListener dropListener = new ListViewInterceptor.DropListener() {
        @Override
        public void onDrop(int from, int to) {
            if (adapter == null) {
                return;
            }
            // Clears the hidden-row marker set during the drag so every row is drawn again before
            // the new order is persisted.
            adapter.setSelectedPosition(-1);
            adapter.notifyDataSetChanged();
            onDateMoved(from, to);
        }
    };

    private ListViewInterceptor.OnDragListener dragListener = new ListViewInterceptor.OnDragListener() {
        @Override
        public void onDrag(int from, int to) {

                if (adapter == null) {
                    return;
                }
                // Reorders the adapter's list as the finger crosses rows, so the list shows the
                // new order before anything is saved.
                adapter.moveItem(from, to);
                // hide the row currently being dragged
                adapter.setSelectedPosition(to);
                adapter.notifyDataSetChanged();

        }
    };

    private DeletePopWindow.TestListener popListener  =  new  DeletePopWindow.TestListener(){
        @Override
        public void onDeleted() {
            // After the popup deletes codes, reloads from config and resets every tick.
            refreshData(true);
        }
    };

    @Override
    protected void onSetContentView(Context context, ViewGroup parent) {
        View.inflate(this, R.layout.kline_date_set, getMainLayout());
    }

    protected boolean isNeedTopJiange(){
        return true;
    }

    @Override
    protected void onWellebexInitPage() {
        StatusBarUitl.setStatusTextColor(true,this);
        listView = (ListViewInterceptor)findViewById(R.id.edit_kline_list);
        listView.setDropListener(dropListener);
        listView.setOnDragListener(dragListener);
        addDateLayout = (LinearLayout)findViewById(R.id.addKlinedate);
        addDateLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Makes the next onResume reload with ticks reset, so codes changed on the
                // forwarded page are shown.
                needRefresh = true;
                ForwardUtils.forward(KlineDateSetActivity.this, "1-20-6-1");
            }
        });
        dateList = new ArrayList<String>();
        selectedMap = new HashMap<String, String>(20);

        TextView addNormal = (TextView) findViewById(R.id.tv_add_normal);
        if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))){
            addNormal.setTextColor(getResources().getColor(R.color._3491f6));
        }

        refreshData(true);
    }

    /**
     * With flag true, sets every tick to "0", zeroes selectedCount and reattaches the adapter.
     * With false, it only swaps in the reloaded list and redraws, keeping the ticks.
     */
    private void refreshData(boolean flag) {
        dateList = HsConfiguration.getInstance().getRuntimeConfig().getKlineDateList();
        if (adapter == null) {
            adapter = new IconicAdapter(dateList);
        } else {
            adapter.setItems(dateList);
        }

        if (flag){
            for (int i = 0; i < dateList.size(); i++) {
                selectedMap.put(dateList.get(i), "0");
            }
            selectedCount = 0;
        }

        // Reattaching only when there is no adapter yet or on a reset avoids rebuilding the list
        // after every reorder.
        if (listView.getAdapter() == null || flag) {
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * adapter.items already reflects the drag, so the code at `to` is the moved one. Its neighbour
     * is the row above after a downward drop and the row below after an upward drop. For example,
     * with [A,B,C,D], dragging A from 0 to 2 gives items [B,C,A,D]: the moved code is A, the
     * target is C, start=0 and end=2, and saveKlineDate(0,2) stores B:C:A:D.
     */
    private void onDateMoved(int from, int to) {
        String movedItemCode = " ";
        String targetCode = " ";
        dateList = HsConfiguration.getInstance().getRuntimeConfig().getKlineDateList();
        // When from equals to, both codes stay " " and are found only if a stored code is a single
        // space, so normally nothing is saved.
        if (from < to) {
            movedItemCode = adapter.items.get(to);
            targetCode = adapter.items.get(to - 1);
        } else if (from > to) {
            movedItemCode = adapter.items.get(to);
            targetCode = adapter.items.get(to + 1);
        }

        int start=-1, end=-1;
        for (int i=0; i<dateList.size(); i++) {
            if (dateList.get(i).equals(movedItemCode)) {
                start = i;
            }
            if (dateList.get(i).equals(targetCode)) {
                end = i;
            }
        }
        // Either code missing from the stored list means the order cannot be mapped, so nothing is
        // written.
        if (start == -1 || end == -1) {
            return;
        }

        saveKlineDate(start, end);
    }

    /**
     * Takes the entry at `from` out and reinserts it at `to`, shifting every entry between them by
     * one. For example, [A,B,C,D] with from=3 and to=0 saves D, shifts C, B and A right, and gives
     * [D,A,B,C]. The array is then joined with ":" and stored, and the list is refreshed without
     * clearing ticks.
     */
    protected void saveKlineDate(int from, int to){

        String[] dateCodes =  HsConfiguration.getInstance().getRuntimeConfig().getKlineDateList().toArray(new String[0]);
        if (from > to) {
            String temp = dateCodes[from];
            for (int i = from; i > to; i--) {
                dateCodes[i] = dateCodes[i-1];
            }
            dateCodes[to] = temp;
        } else {
            String temp = dateCodes[from];
            for (int i = from; i < to; i++) {
                dateCodes[i] = dateCodes[i+1];
            }
            dateCodes[to] = temp;
        }

        StringBuilder sbf = new StringBuilder();
        for (int i = 0; i < dateCodes.length; i++) {
            String code = dateCodes[i];
            sbf.append(code);
            sbf.append(":");
        }
        // Drops the trailing separator. An empty list leaves the builder empty and the stored
        // string becomes "".
        if(sbf.toString().endsWith(":")){
            sbf = new StringBuilder(sbf.toString().substring(0,sbf.toString().length() - 1));
        }

        HsConfiguration.getInstance().getRuntimeConfig().setConfig("kline_date",sbf.toString());
        refreshData(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after use, so only the first resume after a forward resets the
        // ticks.
        if (needRefresh) {
            refreshData(true);
            needRefresh = false;
        } else {
            refreshData(false);
        }
    }

    /**
     * getCount and moveItem work on `items`, which setItems replaces, while rows are bound from
     * the activity's dateList by position.
     */
    class IconicAdapter extends ArrayAdapter<String> {

        public ArrayList<String> items ;
        private static final int DEFAULT_HEIGHT = 300;
        private int selectedPosition = -1;
        IconicAdapter(ArrayList<String> list) {
            super(KlineDateSetActivity.this, R.layout.kline_item_list_element, list);
            items = list;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public void setItems(ArrayList<String> list) {
            items = list;
        }

        public ArrayList<String> getItems() {
            return items;
        }

        public void moveItem(int start, int end) {
            if(items.size() == 0){
                return;
            }
            // Remove-then-add keeps the size unchanged. For example, [A,B,C,D] with start 0 and
            // end 2 becomes [B,C,D] and then [B,C,A,D].
            items.add(end,items.remove(start));
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so no listener or
            // INVISIBLE state from a recycled row carries over.
            ViewHolder viewHolder = new ViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.kline_item_list_element, parent, false);
            viewHolder.timeText= (TextView) convertView.findViewById(R.id.time);
            viewHolder.upView= (ImageView) convertView.findViewById(R.id.up);
            viewHolder.selectView= (ImageView) convertView.findViewById(R.id.select);
            viewHolder.iconLayout= (LinearLayout) convertView.findViewById(R.id.icon);
            // The minimum height is 300 / 5 = 60 pixels.
            convertView.setMinimumHeight(DEFAULT_HEIGHT / 5);
            viewHolder.selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (("0").equals(selectedMap.get(dateList.get(position)))){
                        selectedCount++;
                        // For example, with 3 codes and 2 ticked, ticking the third makes the
                        // count 3, which is at least 3, so the count is undone and a toast is
                        // shown instead.
                        if(selectedCount >= dateList.size()){
                            selectedCount--;
                            Tool.showToast("\u8bf7\u6700\u5c11\u4fdd\u7559\u4e00\u4e2a\u5468\u671f\uff01");
                            return;
                        }
                        // The popup is built once on first tick and reused. The list and tick map
                        // are pushed to it again on every change.
                        if (deletePopWindow == null){
                            deletePopWindow = new DeletePopWindow((Activity) getContext());
                            deletePopWindow.setItems(dateList);
                            deletePopWindow.setListener(popListener);
                        }
                        if(!deletePopWindow.isShowing()){
                            deletePopWindow.toggle();
                        }
                        selectedMap.put(dateList.get(position), "1");
                        deletePopWindow.setItems(dateList);

                        deletePopWindow.setCheckedItems(selectedMap, selectedCount);
                        viewHolder.selectView.setImageResource(R.drawable.klinetime_select);
                    }else {
                        // Unticking the last row dismisses the popup.
                        selectedCount--;
                        selectedMap.put(dateList.get(position), "0");
                        deletePopWindow.setItems(dateList);
                        deletePopWindow.setCheckedItems(selectedMap, selectedCount);
                        viewHolder.selectView.setImageResource(R.drawable.klinetime_not_select);
                        if (selectedCount == 0){
                            if (deletePopWindow != null){
                                deletePopWindow.dismiss();
                            }
                        }
                    }
                }
            });
            viewHolder.upView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The up arrow moves this position to index 0 through the same shift. For
                    // example, position 2 of [A,B,C] gives [C,A,B].
                    saveKlineDate(position, 0);
                }
            });
            bindViewHolder(viewHolder,position);
            // The row being dragged is drawn invisible, leaving a gap where it will land.
            if (position == selectedPosition) {
                convertView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }
    }

    /**
     * Shows the code and picks the ticked or unticked icon from selectedMap.
     */
    private void bindViewHolder(ViewHolder holder, int position) {
        holder.timeText.setText(dateList.get(position));
        if (("1").equals(selectedMap.get(dateList.get(position)))){
            holder.selectView.setImageResource(R.drawable.klinetime_select);
        }else {
            holder.selectView.setImageResource(R.drawable.klinetime_not_select);
        }
    }
    private static class ViewHolder {
        TextView timeText;
        ImageView upView;
        ImageView selectView;
        LinearLayout iconLayout;
    }
}
