/*
 * Builds a settings screen that shows icon groups as four-column grids, with the "我的应用" group
 * first and the other cached groups after it. Each grid gets its own adapter, and the activity
 * keeps every adapter in `adapters`. All grids share `selectedIconData`, so adding or removing an
 * icon in any grid changes that one object and refreshes every adapter. `createTitleView` must run
 * before any toggle, because it sets `rightText`. `onWellebexInitPage` loads the selection before
 * the other groups, so their adapters can receive it. Leaving edit mode writes the selection to
 * the cache under "my_choice_home_icon" and raises `HomeControlToolUtils.hasEdited`.
 */
package com.wellebex.main.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.center.CenterControlData;
import com.wellebex.business.center.CenterControlUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.Tool;
import com.wellebex.gmubase.utils.StatusBarUitl;
import com.wellebex.main.R;
import com.wellebex.main.control.data.ControlHomeIconData;
import com.wellebex.main.control.data.ControlHomeIconSettingGridRecyclerAdapter;
import com.wellebex.main.control.data.ControlHomeIconSettingListListener;
import com.wellebex.main.utils.HomeControlToolUtils;
import com.wellebex.main.utils.ItemDragHelperCallback;

import java.util.ArrayList;
import java.util.List;

public class ControlHomeIconMoreSettingActivity extends AbstractBaseActivity {
    /* 编辑，完成 */
    private TextView rightText;
    /* recyclerView的容器 */
    private LinearLayout contentLayout;
    /**
     * Holds the cached group list after `checkIconGroups` has run; each non-null entry becomes one
     * grid.
     */
    private ArrayList<ControlHomeIconData> iconDataList;
    /* 我的应用 */
    private ControlHomeIconData selectedIconData;
    /* 是否处于编辑模式 */
    private boolean editMode;
    /**
     * Holds one adapter per group view, in the order the views were added; used to refresh every
     * grid at once and to pass the edit mode to each.
     */
    private List<ControlHomeIconSettingGridRecyclerAdapter> adapters = new ArrayList<>();

    /**
     * 加载 我的应用以外的图标内容
     */
    private void loadIconGroups() {
        // Reads the full group list from the shared data cache; if nothing is cached under this
        // key, no groups besides "我的应用" are shown.
        Object object = HsConfiguration.getInstance().getWinnerDataManager().getCache().get(HomeControlToolUtils.getIconCacheKey());
        if (object != null) {
            iconDataList = (ArrayList<ControlHomeIconData>) object;
            // Only the local field takes the checked list; this method does not write it back to
            // the cache.
            iconDataList = HomeControlToolUtils.checkIconGroups(iconDataList);
            for (int i = 0; i < iconDataList.size(); i++) {
                addGroupView(iconDataList.get(i));
            }
        }
    }

    private void loadMyChoiceData() {
        // A selection saved by an earlier edit session wins; otherwise the selection is derived
        // from the full cached group list by `getMyChoiceGroup`. If neither cache entry exists,
        // `selectedIconData` stays null and `addGroupView` adds nothing.
        Object object = HsConfiguration.getInstance().getWinnerDataManager().getCache().get("my_choice_home_icon");
        if (object != null) {
            selectedIconData = (ControlHomeIconData) object;
        } else {
            object = HsConfiguration.getInstance().getWinnerDataManager().getCache().get(HomeControlToolUtils.getIconCacheKey());
            if (object != null) {
                selectedIconData = HomeControlToolUtils.getMyChoiceGroup((ArrayList<ControlHomeIconData>) object);
            }
        }
        // 添加"我的应用"
        addGroupView(selectedIconData);
    }

    /**
     * Inflates one titled group with a four-column grid, drag support and its own adapter, then
     * appends it to `contentLayout`; a null group adds no view.
     */
    private void addGroupView(ControlHomeIconData iconData) {
        if (iconData != null) {
            View groupView = LayoutInflater.from(this).inflate(R.layout.control_home_icon_setting_child_layout, null);
            RecyclerView recyclerView = (RecyclerView) groupView.findViewById(R.id.recycler_view);
            TextView textView = (TextView) groupView.findViewById(R.id.text_view);
            ArrayList<CenterControlData> iconDataList = iconData.getmIconList();
            textView.setText(iconData.getmGroupData().getGroupName());
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            // The same `ItemTouchHelper` is attached to the grid and handed to the adapter, so the
            // adapter can start drags on the grid it serves.
            ItemDragHelperCallback mCallback = new ItemDragHelperCallback();
            final ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(mCallback);
            mItemTouchHelper.attachToRecyclerView(recyclerView);
            ControlHomeIconSettingGridRecyclerAdapter adapter = new ControlHomeIconSettingGridRecyclerAdapter(this, mItemTouchHelper);
            adapter.setItems(iconDataList);
            // The group whose serial number equals `DEFAULT_GROUP_SERIAL_NO` is put in sort mode.
            // Every other group instead receives the shared selection through `setIconData`.
            if (HomeControlToolUtils.DEFAULT_GROUP_SERIAL_NO.equals(iconData.getmGroupData().getSerialNo())) {
                adapter.setSortMode(true);
            } else {
                adapter.setIconData(selectedIconData);
            }
            recyclerView.setAdapter(adapter);
            adapters.add(adapter);
            adapter.setListener(new ControlHomeIconSettingListListener() {
                @Override
                public void onSortItemClick(CenterControlData data) {
                    // Removes the icon from the shared selection, then refreshes every adapter,
                    // since any grid may show that selection.
                    selectedIconData.getmIconList().remove(data);
                    for (int i = 0; i < adapters.size(); i++) {
                        adapters.get(i).notifyDataSetChanged();
                    }
                }

                @Override
                public void onEditItemClick(CenterControlData data) {
                    // Duplicates are found by serial number, not by object identity. An icon whose
                    // serial is already in the selection only raises a toast and is not added.
                    for (int i = 0; i < selectedIconData.getmIconList().size(); i++) {
                        if (selectedIconData.getmIconList().get(i).getSerialNo().equals(data.getSerialNo())) {
                            Tool.showToast("我的应用里已添加过");
                            return;
                        }
                    }
                    selectedIconData.addIconData(data);
                    for (int i = 0; i < adapters.size(); i++) {
                        adapters.get(i).notifyDataSetChanged();
                    }
                }

                @Override
                public void onItemClick(CenterControlData data) {
                    // Only icons with a non-blank event string are passed to `handleIconClick`;
                    // others do nothing when tapped.
                    if (data != null && !Tool.isTrimEmpty(data.getEvt())) {
                        CenterControlUtils.handleIconClick(data, ControlHomeIconMoreSettingActivity.this);
                    }

                }
            });
            // Groups are appended in call order, so "我的应用" ends up above the other groups.
            contentLayout.addView(groupView);
        }

    }

    @Override
    public String getActivityId() {
        return "1-4-1";
    }

    @Override
    protected void onWellebexInitPage() {
        // `contentLayout` must be found before `loadData`, because `addGroupView` appends to it.
        contentLayout = (LinearLayout) findViewById(R.id.activity_content_layout);
        loadData();

    }

    @Override
    protected void onSetContentView(Context context, ViewGroup mainLayout) {
        View.inflate(context, R.layout.control_home_icon_more_setting_activity, getMainLayout());
    }

    /**
     * Order matters: `selectedIconData` must be set before `loadIconGroups`, so the non-default
     * groups receive it through `setIconData` and their listeners act on it.
     */
    private void loadData() {
        loadMyChoiceData();
        loadIconGroups();
    }

    @Override
    protected void createTitleView() {
        // Hides the base header and its filler view, then inserts a custom title bar at index 0 of
        // the main layout.
        getHeader().removeAllViews();
        getHeader().setVisibility(View.GONE);
        getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
        RelativeLayout title = (RelativeLayout) getLayoutInflater().inflate(R.layout.control_home_icon_more_setting_title, null);
        getMainLayout().addView(title, 0);
        setImmersive(title);
        StatusBarUitl.setStatusTextColor(true, this);
        /*标题*/
        TextView titleText = (TextView) findViewById(R.id.title_text);
        /*退出按钮*/
        ImageButton leftButton = (ImageButton) findViewById(R.id.left_back_button);
        // The theme setting "1" selects the day-style back icon; any other value selects the
        // default back icon.
        if (HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style").equals("1")) {
            leftButton.setImageResource(R.drawable.gtja_icon_back_day);
        } else {
            leftButton.setImageResource(R.drawable.home_title_btn_back);
        }
        if (leftButton != null) {
            leftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ControlHomeIconMoreSettingActivity.this.finish();
                }
            });
        }
        rightText = (TextView) findViewById(R.id.right_tv);
        rightText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });
    }

    /**
     * Each tap flips the mode. Pressing "完成" saves the selection and marks it as edited.
     * Afterwards, every adapter gets the new mode and is redrawn.
     */
    private void toggleEditMode() {
        editMode = !editMode;
        if (editMode) {
            rightText.setText("完成");
        } else {
            rightText.setText("编辑");
            // 把 selected 数据缓存起来
            HsConfiguration.getInstance().getWinnerDataManager().getCache().put("my_choice_home_icon", selectedIconData);
            // 标记有编辑过数据
            HomeControlToolUtils.hasEdited = true;
        }
        for (int i = 0; i < adapters.size(); i++) {
            adapters.get(i).setEditMode(editMode);
            adapters.get(i).notifyDataSetChanged();
        }

    }
}
