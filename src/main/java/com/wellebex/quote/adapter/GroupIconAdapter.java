/*
 * Backs an editable list of watchlist group names in which each row has a select toggle, a rename
 * button and a move-to-top button. Selection is kept in selectedMap keyed by group name and
 * reported to a MyStockItemSelectListener. The "我的自选" group is skipped by selectAll and has its
 * rename and select buttons disabled. Renaming and moving to top save through MyStockTool, take
 * the group list back from it, refresh the rows and post an "update_my_stock_group" event on
 * EventBus. During a drag, the row at selectedPosition is drawn invisible.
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

import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.utils.AlertTools;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;
import com.wellebex.quote.activity.EditMyGroupctivity;
import com.wellebex.quote.interfaces.MyStockItemSelectListener;
import com.wellebex.winner.skin_module.SkinManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class GroupIconAdapter extends ArrayAdapter<String> {

    private Context context;
    private MyStockItemSelectListener selectListener;
    /**
     * Keys are group names; a present key means selected, and every value written is "true".
     */
    private HashMap<String, String> selectedMap = new HashMap<String, String>();
    private ArrayList<String> groupNames = new ArrayList<String>();
    /**
     * -1 hides no row.
     */
    private int selectedPosition = -1;// 拖动时被隐藏的item位置
    private static final int MAX_ITEMS = 300;

    public GroupIconAdapter(Context context, ArrayList<String> list) {
        super(context, R.layout.item_list_element, list);

        this.context = context;
        this.groupNames = list;
    }

    public void setGroupNames(ArrayList<String> groupNames) {
        this.groupNames = groupNames;
        notifyDataSetChanged();// 刷新dataset的同时要刷新dataview
    }

    public ArrayList<String> getGroupNames() {
        return groupNames;
    }

    /**
     * Moves one name in place, e.g. index 3 to 0 in [A,B,C,D] gives [D,A,B,C]; nothing is saved or
     * refreshed, so the caller handles both.
     */
    public void moveItem(int oldPosition, int newPosition) {
        if (groupNames.size() == 0 || groupNames.size() == 0) {
            return;
        }
        String item = groupNames.remove(oldPosition);
        groupNames.add(newPosition, item);
    }

    @Override
    public int getCount() {
        return groupNames.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final String groupName = groupNames.get(position);

        // convertView is ignored and each row is inflated with its own holder, so the click
        // listeners below close over this row's position and name.
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View rowView = inflater.inflate(
                R.layout.group_item_list_element, parent, false);
        holder.deleteButton = (ImageButton) rowView
                .findViewById(R.id.delete_stock);

        // Only the selected icon is set here; an unselected row keeps the layout's icon.
        if (selectedMap.containsKey(groupName)) {
            holder.deleteButton
                    .setImageResource(R.drawable.my_stock_selected_item);
        }

        holder.nameText = (TextView) rowView
                .findViewById(R.id.stock_name);
        holder.editIcon = (ImageView) rowView
                .findViewById(R.id.eidtId);
        holder.topIcon = (ImageView) rowView
                .findViewById(R.id.settop);
        rowView.setMinimumHeight(60);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the row: the icon and the map change at once without a list refresh, and
                // the listener receives the whole map along with the row position.
                if (selectedMap.containsKey(groupName)) {
                    selectedMap.remove(groupName);
                    holder.deleteButton
                            .setImageResource(R.drawable.my_stock_select_item);
                    if (selectListener != null) {
                        selectListener.onItemRemove(selectedMap, position);
                    }
                } else {
                    holder.deleteButton
                            .setImageResource(R.drawable.my_stock_selected_item);
                    selectedMap.put(groupName, "true");
                    if (selectListener != null) {
                        selectListener.onItemSelect(selectedMap, position);
                    }
                }
            }

        });

        holder.editIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRenameDialog(position);
            }
        });

        holder.topIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moveToTop(position);
            }
        });

        // Runs after the selection icon is set so that, for the "我的自选" row, the disabled icon
        // replaces it.
        bindHolder(holder, position);

        // INVISIBLE rather than GONE keeps the row's height, so the rows around it keep their
        // places.
        if (position == selectedPosition) {
            rowView.setVisibility(View.INVISIBLE);
        }
        SkinManager.getInstance().applySkin(rowView);
        return rowView;
    }

    public void setSelectListener(MyStockItemSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Marks every group except "我的自选"; the listener is not notified, so callers read the result
     * through getSelectedMap.
     */
    public void selectAll() {
        for (int i = 0; i < groupNames.size(); i++) {
            String groupName = groupNames.get(i);
            if (!groupName.equals("我的自选")) {
                selectedMap.put(groupName, "true");
                notifyDataSetChanged();
            }
        }

    }

    public void clearSelection() {
        selectedMap.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the field itself, so changes made by the caller change which rows show as selected.
     */
    public Map<String, String> getSelectedMap() {
        return selectedMap;
    }

    /**
     * Removes one key without refreshing the rows.
     */
    public void removeSelection(String id) {
        selectedMap.remove(id);
    }

    private static class ViewHolder {
        TextView nameText;
        ImageButton deleteButton;
        ImageView topIcon;
        ImageView editIcon;
    }

    private void bindHolder(ViewHolder holder, int position) {
        String groupName = groupNames.get(position);
        holder.nameText.setText(groupName);

        // The built-in group is recognized by its name; its edit and select buttons are disabled
        // and show their disabled icons.
        if ("我的自选".equals(groupName)) {
            holder.editIcon.setEnabled(false);
            holder.editIcon.setImageResource(R.drawable.my_stock_edit_disable);
            holder.deleteButton
                    .setImageResource(R.drawable.my_stock_select_disable_item);
            holder.deleteButton.setEnabled(false);
        } else {
            // Re-enables both buttons for every other group; the select icon is left as getView
            // set it.
            holder.editIcon.setEnabled(true);
            holder.editIcon.setImageResource(R.drawable.my_stock_edit);
            holder.deleteButton.setEnabled(true);
        }
    }

    public void setHiddenPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Uses the shared FutureTradeDialog instance: it is created and shown first, and then the
     * confirm listener is attached, so each call replaces the earlier listener.
     */
    private void showRenameDialog(final int position) {
        final String oldName = groupNames.get(position);
        FutureTradeDialog.getInstance().createDialog(context, 5,
                "修改名称");
        FutureTradeDialog.getInstance().getInputEditText().setText(oldName);
        FutureTradeDialog.getInstance().getConfirmButton()
                .setText("确定");
        FutureTradeDialog.getInstance().show();

        FutureTradeDialog.getInstance().getConfirmButton()
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // 如果输入的值为空，则提示
                        String value = FutureTradeDialog.getInstance().getInputEditText().getText().toString();

                        // Checks run in order, and each one stops with the dialog still open: an
                        // empty name, the reserved name, a length over 8 (so "12345678" passes and
                        // "123456789" fails), then a name that already exists.
                        if (Tool.isEmpty(value)) {
                            Tool.showToast("分组名称不能为空");
                            return;
                        }
                        if ("我的自选".equals(value)) {
                            Tool.showToast("当前分组暂不支持命名为我的自选");
                            return;
                        }
                        if (FutureTradeDialog.getInstance().getInputEditText().getText().toString().length() > 8) {
                            AlertTools.showMessage(context,
                                    "分组名称长度需控制在8个字符内");
                            return;
                        }
                        if (MyStockTool.isGroupExist(value)) {
                            Tool.showToast("分组已经存在，请重新编辑");
                            return;
                        }
                        FutureTradeDialog.getInstance().dismiss();
                        //修改名称
                        groupNames = MyStockTool.renameGroup(
                                oldName, value);
                        // The selection follows the rename: if the old name was selected the new
                        // name is marked, and the old key is removed in any case.
                        if (selectedMap.get(oldName) != null && selectedMap.get(oldName).equals("true")) {
                            selectedMap.put(value, "true");
                        }
                        selectedMap.remove(oldName);

                        ((EditMyGroupctivity) selectListener)
                                .setMarketNames(MyStockTool.getGroupNames());
                        ((EditMyGroupctivity) selectListener).checkSelectMap(selectedMap);
                        // The casts above require the listener to be an EditMyGroupctivity; this
                        // then swaps in the list returned by renameGroup and refreshes the rows.
                        setGroupNames(groupNames);

                        postUpdateEvent();

                    }

                });
    }

    /**
     * Moves the name to index 0, e.g. position 2 in [A,B,C] gives [C,A,B], saves that order and
     * replaces groupNames with the list read back, so the rows show the stored order. selectedMap
     * is keyed by name, so selections survive the reordering.
     */
    public void moveToTop(int position) {
        String oldName = groupNames.get(position);
        groupNames.remove(position);
        groupNames.add(0, oldName);
        // 保存新的分组顺序后重新读取
        MyStockTool.saveGroupNames(groupNames);
        groupNames = MyStockTool.getGroupNames();
        notifyDataSetChanged();
        // 发事件，刷新编辑中的数据
        postUpdateEvent();
    }


    /**
     * The event carries only its action string; no data is set.
     */
    public void postUpdateEvent() {
        // 发布我的自选分组变化消息
        EventAction event = new EventAction();
        event.setAction("update_my_stock_group");
        EventBus.getDefault().post(event);
    }
}
