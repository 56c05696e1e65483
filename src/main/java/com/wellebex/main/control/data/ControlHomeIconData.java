/*
 * Pairs one icon group's details with the ordered list of CenterControlData icons in that group.
 * The group is fixed at construction, while the icon list can be replaced as a whole or appended
 * to.
 */
package com.wellebex.main.control.data;

import com.wellebex.business.center.CenterControlData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个图标分组及其图标（"我的应用"或服务端的其他分组）。
 */
public class ControlHomeIconData implements Serializable {
    private ControlHomeIconGroupData mGroupData;
    /**
     * Starts empty so addIconData works at once. setmIconList may replace it with null, and
     * addIconData then turns that back into a new empty list before adding.
     */
    private ArrayList<CenterControlData> mIconList = new ArrayList<>();

    public ControlHomeIconData(ControlHomeIconGroupData groupData) {
        this.mGroupData = groupData;
    }

    public ControlHomeIconGroupData getmGroupData() {
        return mGroupData;
    }

    public ArrayList<CenterControlData> getmIconList() {
        return mIconList;
    }

    public void setmIconList(ArrayList<CenterControlData> iconList) {
        this.mIconList = iconList;
    }

    /** 加到分组末尾 */
    public void addIconData(CenterControlData data) {
        if (mIconList == null) {
            mIconList = new ArrayList<>();
        }
        mIconList.add(data);
    }
}
