/*
 * Manages the user's watchlist groups. Group names from MyStockTool appear in a drag-sortable
 * list; new groups are added through the shared FutureTradeDialog input, and checked groups are
 * deleted after a confirmation dialog. groupNames is the activity's copy of the order, while
 * GroupIconAdapter is handed the names and returns them through getGroupNames. After a drop, an
 * add or a delete, the activity re-reads or pushes the list and persists it with
 * MyStockTool.saveGroupNames. Each change ends in updateGroup, which posts an
 * "update_my_stock_group" EventAction on the default EventBus. Selection callbacks from the
 * adapter drive the select-all checkbox and the delete counter.
 */
package com.wellebex.quote.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.hswidget.ListViewInterceptor;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.hswidget.header.HeaderTypeName;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.utils.AlertTools;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;
import com.wellebex.quote.adapter.GroupIconAdapter;
import com.wellebex.quote.dialog.DeletePopWindow;
import com.wellebex.quote.interfaces.MyStockItemSelectListener;
import com.wellebex.winner.skin_module.SkinManager;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑我的分组
 *
 */

public class EditMyGroupctivity extends AbstractBaseActivity implements View.OnClickListener, MyStockItemSelectListener {

    private ListViewInterceptor listView;

    private LinearLayout deleteBtnLayout;
    private CheckBox allCheckBox;
    private TextView deleteCountView;

    private GroupIconAdapter iconAdapter;
    private DeletePopWindow deletePopWindow;

    /**
     * Replaced by MyStockTool's list at init and by the adapter's list after each drop. Until
     * then, the indexes in saveGroupOrder are read against this list.
     */
    private ArrayList<String> groupNames = new ArrayList<String>();

    /**
     * Runs when a dragged row is released. It clears the hidden row (-1 means none is hidden),
     * redraws, then hands the indexes to saveGroupOrder to persist the new order.
     */
    private ListViewInterceptor.DropListener dropListener = new ListViewInterceptor.DropListener() {
        @Override
        public void onDrop(int from, int to) {
            if (null == iconAdapter)
                return;

            iconAdapter.setHiddenPosition(-1);
            iconAdapter.notifyDataSetChanged();
            saveGroupOrder(from, to);
        }
    };

    /**
     * Called at each step of a drag. It moves the item inside the adapter and hides the row at the
     * target, so the on-screen order changes live. An update event is posted at every step.
     */
    private ListViewInterceptor.OnDragListener dragListener = new ListViewInterceptor.OnDragListener() {
        @Override
        public void onDrag(int from, int to) {
            if (null == iconAdapter)
                return;
            iconAdapter.moveItem(from, to);
            iconAdapter.setHiddenPosition(to);
            iconAdapter.notifyDataSetChanged();
            FutureTradeDialog.getInstance().dismiss();
            updateGroup();
        }
    };

    @Override
    protected void onSetContentView(Context context, ViewGroup container) {
        View.inflate(this, R.layout.quote_mystock_edit, getMainLayout());
    }

    @Override
    protected void createTitleView() {
        super.createTitleView();
        // The header item tag "edit_group_add" is the value onHeaderClick matches to open the
        // new-group dialog.
        mHeaderView.addHeaderItems(1, new HeaderTypeName[]{new HeaderTypeName("edit_group_add", null)});
        mHeaderView.getTitleView().setTag(R.id.skin_tag_id, "skin:tc_151824_FFFFFF:textColor");
        mHeaderView.setTag(R.id.skin_tag_id, "skin:bg_FFFFFF_212121:background");
    }

    @Override
    protected void onWellebexInitPage() {
        listView = (ListViewInterceptor) findViewById(R.id.edit_mystock_list);
        listView.setDropListener(dropListener);
        listView.setOnDragListener(dragListener);
        deleteBtnLayout = (LinearLayout) findViewById(R.id.delete_btn_layout);
        deleteBtnLayout.setOnClickListener(this);

        allCheckBox = (CheckBox) findViewById(R.id.all_stock_check_box);
        allCheckBox.setOnClickListener(this);

        deleteCountView = (TextView) findViewById(R.id.quote_mystock_delete_num);

        findViewById(R.id.my_stock_tab).setVisibility(View.GONE);
        groupNames = MyStockTool.getGroupNames();

        iconAdapter = new GroupIconAdapter(this, groupNames);
        iconAdapter.setSelectListener(this);
        listView.setAdapter(iconAdapter);

        // 皮肤管理
        SkinManager.getInstance().register(this);
    }

    /**
     * 保存顺序
     *
     * @param oldIndex
     * @param newIndex
     */
    private void saveGroupOrder(int oldIndex, int newIndex) {

        // Reads the name now at the drop index plus its neighbour on the side the item came from.
        // Moving down (1→3) reads indexes 3 and 2; moving up (3→1) reads 1 and 2. When from equals
        // to, both stay a single space, so the search below normally finds neither and nothing is
        // saved.
        String droppedOnName = " ";
        String neighbourName = " ";
        if (oldIndex < newIndex) {
            droppedOnName = groupNames.get(newIndex);
            neighbourName = groupNames.get(newIndex - 1);
        } else if (oldIndex > newIndex) {
            droppedOnName = groupNames.get(newIndex);
            neighbourName = groupNames.get(newIndex + 1);
        }

        int droppedOnPosition = -1;
        int neighbourPosition = -1;

        // Scans the whole list, so each position ends up as the last index where its name occurs.
        // Saving happens only when both names are found.
        for (int i = 0; i < groupNames.size(); i++) {
            if (groupNames.get(i).equals(droppedOnName)) {
                droppedOnPosition = i;
            }
            if (groupNames.get(i).equals(neighbourName)) {
                neighbourPosition = i;
            }
        }

        StringBuilder sb = new StringBuilder();
        for (String v : groupNames) {
            sb.append(v);
            sb.append(",");
        }
        HsLog.error("保存1---" + sb);

        // Takes the adapter's list, which holds the order produced by the moveItem calls during
        // the drag, and saves that.
        groupNames = iconAdapter.getGroupNames();
        if (droppedOnPosition != -1 && neighbourPosition != -1) {
            MyStockTool.saveGroupNames(groupNames);
        }
        FutureTradeDialog.getInstance().dismiss();
        updateGroup();
    }

    /**
     * 修改顺序
     *
     * @param oldIndex
     * @param newIndex
     */
    protected void saveMyStock(int oldIndex, int newIndex) {
        // Rotates the slice between the two indexes and persists it. Example with [A,B,C,D]: 3→1
        // shifts B and C right, giving [A,D,B,C]; 0→2 shifts B and C left, giving [B,C,A,D].
        if (oldIndex > newIndex) {
            String temp = groupNames.get(oldIndex);
            for (int i = oldIndex; i > newIndex; i--) {
                groupNames.set(i, groupNames.get(i - 1));
            }
            groupNames.set(newIndex, temp);
        } else {
            String temp = groupNames.get(oldIndex);
            for (int i = oldIndex; i < newIndex; i++) {
                groupNames.set(i, groupNames.get(i + 1));
            }
            groupNames.set(newIndex, temp);
        }
        MyStockTool.saveGroupNames(groupNames);
    }

    @Override
    public void onHeaderClick(String tagName) {
        super.onHeaderClick(tagName);
        if (tagName.equals("edit_group_add")) {
            addNewGroup();
        }
    }

    /**
     * 新建分组
     */
    public void addNewGroup() {
        // Suggests the smallest free default name. If "自选1" and "自选2" exist, the loop stops at 3.
        // It ends only when MyStockTool reports the name as absent.
        int number = 1;
        while (true) {
            if (MyStockTool.isGroupExist("自选" + number)) {
                number++;
            } else {
                break;
            }
        }
        final String tempString = "自选" + number;
        FutureTradeDialog.getInstance().createDialog(this, 5, "新建分组");
        FutureTradeDialog.getInstance().getInputEditText().setText(tempString);

        FutureTradeDialog.getInstance().show();
        // Checks run in this order: empty, reserved name, longer than 8 characters, duplicate. The
        // length failure dismisses the dialog and shows an alert. The other failures keep the
        // dialog open and show a toast.
        FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击确定的时候判断是否有新加分组
                String name = FutureTradeDialog.getInstance().getInputEditText().getText().toString();

                if (Tool.isEmpty(name)) {
                    Tool.showToast("分组名称不能为空");
                    return;
                }

                //分组名称不能为金交所
                if ("金交所".equals(name)) {
                    Tool.showToast("当前分组暂不支持命名为“金交所”");
                    return;
                }

                if (FutureTradeDialog.getInstance().getInputEditText().getText().toString().length() > 8) {
                    FutureTradeDialog.getInstance().dismiss();
                    AlertTools.showMessage(EditMyGroupctivity.this, "分组名称长度需控制在8个字符内");
                    return;
                }
                if (MyStockTool.isGroupExist(name)) {
                    Tool.showToast("分组已经存在，请重新编辑");
                    return;
                }

                FutureTradeDialog.getInstance().dismiss();
                MyStockTool.addGroup(name);
                // The adapter and groupNames each get their own call to MyStockTool.getGroupNames,
                // and both are refreshed from storage after the add.
                iconAdapter.setGroupNames(MyStockTool.getGroupNames());
                groupNames = MyStockTool.getGroupNames();
                // performClick toggles select-all off and runs onClick, which clears the selection
                // and resets the counter.
                if (allCheckBox.isChecked()) {
                    allCheckBox.performClick();
                }
                updateGroup();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.all_stock_check_box) {
            // A CheckBox flips its checked state before its click listener runs, so isChecked here
            // is the new state.
            if (allCheckBox.isChecked()) {
                iconAdapter.selectAll();
                allCheckBox.setButtonDrawable(R.drawable.my_stock_selected_item);
                allCheckBox.setChecked(true);
            } else {
                iconAdapter.clearSelection();
                allCheckBox.setButtonDrawable(R.drawable.my_stock_select_item);
                allCheckBox.setChecked(false);
            }

            // A non-empty selection goes through checkSelectMap to set both the checkbox and the
            // counter. An empty one just shows "(0)".
            if (iconAdapter.getSelectedMap().size() != 0) {
                checkSelectMap(iconAdapter.getSelectedMap());
            } else {
                deleteCountView.setText("(" + iconAdapter.getSelectedMap().size() + ")");
            }
        } else if (v.getId() == R.id.delete_btn_layout) {
            if (iconAdapter.getSelectedMap().size() == 0) {
                Tool.showToast("没有选中任何分组");
            } else {
                AlertTools.showDialog(this, "提示",
                        "是否删除选中分组？", "取消", null, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteSelectedGroups();
                                dialog.dismiss();
                            }
                        });
            }
        }
    }

    private void deleteSelectedGroups() {
        // 执行删除操作
        for (int i = 0; i < groupNames.size(); i++) {
            String groupName = groupNames.get(i);
            if (iconAdapter.getSelectedMap().containsKey(groupName)) {
                iconAdapter.getSelectedMap().remove(i);
                groupNames.remove(groupName);
                iconAdapter.removeSelection(groupName);
                // Stepping back keeps the element that shifted into index i from being skipped on
                // the next pass.
                i--;
            }
        }
        iconAdapter.setGroupNames(groupNames);
        iconAdapter.notifyDataSetChanged();

        deleteCountView.setText("(" + iconAdapter.getSelectedMap().size() + ")");

        // 保存删除后的分组信息
        MyStockTool.saveGroupNames(groupNames);

        Tool.showToast("删除成功");
        if (iconAdapter.getSelectedMap().size() != 0 &&
                iconAdapter.getSelectedMap().size() + 4 == groupNames.size()) {
            allCheckBox.setButtonDrawable(R.drawable.my_stock_selected_item);
            allCheckBox.setChecked(true);
        } else {
            allCheckBox.setChecked(false);
            allCheckBox.setButtonDrawable(R.drawable.my_stock_select_item);
        }
        updateGroup();
    }

    /**
     * 更新分组
     */
    public void updateGroup() {
        // Sent after every drag step, drop, add and delete, with the action string as the only
        // payload.
        EventAction action = new EventAction();
        action.setAction("update_my_stock_group");
        EventBus.getDefault().post(action);
    }

    @Override
    public void onItemSelect(Map<String, String> selectedMap, int mode) {
        checkSelectMap(selectedMap);
    }

    @Override
    public void onItemRemove(Map<String, String> selectedMap, int mode) {
        checkSelectMap(selectedMap);
    }

    public void checkSelectMap(Map<String, String> selectedMap) {
        // Select-all shows as checked when the selection count is one less than the group count.
        // For example, with 5 groups and 4 selected it is checked; with 3 selected it is cleared.
        if (groupNames.size() - 1 == selectedMap.size()) {
            allCheckBox.setButtonDrawable(R.drawable.my_stock_selected_item);
            allCheckBox.setChecked(true);
        } else {
            allCheckBox.setButtonDrawable(R.drawable.my_stock_select_item);
            allCheckBox.setChecked(false);
        }
        deleteCountView.setText("(" + selectedMap.size() + ")");
    }

    @Override
    protected void onDestroy() {
        // Pairs with the SkinManager registration in onWellebexInitPage.
        super.onDestroy();
        // 销毁皮肤
        SkinManager.getInstance().unregister(this);
    }

    @Override
    protected CharSequence getCustomeTitle() {
        return "自选分组管理";
    }

    /**
     * Replaces only the activity's reference; the adapter is not updated here.
     */
    public void setMarketNames(ArrayList<String> marketNames) {
        this.groupNames = marketNames;
    }

}
