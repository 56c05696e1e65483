/*
 * Callback contract for the icon-settings grid: the grid picks one of the three methods from the
 * edit state and the tapped item's group, and passes the tapped icon.
 */
package com.wellebex.main.control.data;

import com.wellebex.business.center.CenterControlData;

/**
 * 图标设置网格的点击：编辑时"我的应用"（可排序）里的点击为 onSortItemClick（移出），其他分组里的点击为
 * onEditItemClick（加入），不编辑时为 onItemClick（打开图标）。
 */
public interface ControlHomeIconSettingListListener {
    void onSortItemClick(CenterControlData data);

    void onEditItemClick(CenterControlData data);

    void onItemClick(CenterControlData data);
}
