package com.wellebex.main.utils;

import com.wellebex.business.center.CenterControlData;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.json.JSONObject;
import com.wellebex.main.control.data.ControlHomeIconData;

import java.util.ArrayList;

/**
 * 首页图标（"我的应用"及其他分组）的缓存键、默认文件和分组查找。"我的应用"分组的 serial_no 为参数
 * control_home_id（默认 DEFAULT_GROUP_SERIAL_NO）。
 */
public class HomeControlToolUtils {
    /** "我的应用"分组的默认编号（参数 control_home_id 的默认值） */
    public static final String DEFAULT_GROUP_SERIAL_NO = "100";
    /** 图标设置页保存过"我的应用"后为 true，首页据此重新显示图标 */
    public static boolean hasEdited = false;

    public static String getIconCacheKey() {
        return "control_home_icon_groups";
    }

    public static String getActivityCacheKey() {
        return "control_home_activities";
    }

    public static String getIconAssetFile() {
        return "control/home_icon.json";
    }

    public static String getActivityAssetFile() {
        return "control/home_activity.json";
    }

    private static String myAppSerialNo() {
        String serialNo = HsConfiguration.getInstance().getParamConfig().getConfig("control_home_id");
        return serialNo == null || serialNo.length() == 0 ? DEFAULT_GROUP_SERIAL_NO : serialNo;
    }

    private static boolean isMyAppGroup(ControlHomeIconData group) {
        String serialNo = group.getmGroupData().getSerialNo();
        return myAppSerialNo().equals(serialNo);
    }

    /** 分组列表中的"我的应用"分组（即列表中的对象），没有时为 null */
    public static ControlHomeIconData findMyAppGroup(ArrayList<ControlHomeIconData> groups) {
        if (groups == null) {
            return null;
        }
        for (ControlHomeIconData group : groups) {
            // 服务端没有 control_home_id 分组时，parseIconGroups 在最前插入默认编号的分组
            if (group != null && group.getmGroupData() != null
                    && (isMyAppGroup(group) || DEFAULT_GROUP_SERIAL_NO.equals(group.getmGroupData().getSerialNo()))) {
                return group;
            }
        }
        return null;
    }

    /** 可编辑的"我的应用"：分组的副本，不含"更多"项；没有该分组时为 null */
    public static ControlHomeIconData getMyChoiceGroup(ArrayList<ControlHomeIconData> groups) {
        ControlHomeIconData group = findMyAppGroup(groups);
        if (group == null) {
            return null;
        }
        ControlHomeIconData copy = new ControlHomeIconData(group.getmGroupData());
        copy.setmIconList(withoutMore(group.getmIconList()));
        return copy;
    }

    /** "我的应用"以外、有图标的分组，图标不含"更多"项 */
    public static ArrayList<ControlHomeIconData> checkIconGroups(ArrayList<ControlHomeIconData> groups) {
        ArrayList<ControlHomeIconData> result = new ArrayList<>();
        for (ControlHomeIconData group : getAllIconGroups(groups)) {
            if (!isMyAppGroup(group)) {
                ControlHomeIconData copy = new ControlHomeIconData(group.getmGroupData());
                copy.setmIconList(withoutMore(group.getmIconList()));
                result.add(copy);
            }
        }
        return result;
    }

    /** 有分组信息和图标列表的全部分组（含"我的应用"） */
    public static ArrayList<ControlHomeIconData> getAllIconGroups(ArrayList<ControlHomeIconData> groups) {
        ArrayList<ControlHomeIconData> result = new ArrayList<>();
        if (groups != null) {
            for (ControlHomeIconData group : groups) {
                if (group != null && group.getmGroupData() != null && group.getmIconList() != null && group.getmIconList().size() > 0) {
                    result.add(group);
                }
            }
        }
        return result;
    }

    private static ArrayList<CenterControlData> withoutMore(ArrayList<CenterControlData> icons) {
        ArrayList<CenterControlData> list = new ArrayList<>();
        if (icons != null) {
            for (CenterControlData icon : icons) {
                if (!"more".equals(icon.getTag())) {
                    list.add(icon);
                }
            }
        }
        return list;
    }

    /**
     * 服务端分组中的一个图标：serial_no、icon_name、image_path、client_jump_url、auth_type。
     * 没有编号或没有跳转地址和图片的为 null。
     */
    public static CenterControlData parseIconItem(JSONObject item) {
        if (item == null) {
            return null;
        }
        CenterControlData data = new CenterControlData();
        data.setSerialNo(item.optString("serial_no"));
        data.setId(item.optString("serial_no"));
        data.setText(item.optString("icon_name"));
        data.setTitle(item.optString("icon_name"));
        data.setImg(item.optString("image_path"));
        data.setEvt(item.optString("client_jump_url"));
        data.setNeedLogin(item.optString("auth_type"));
        if (data.getSerialNo().length() == 0 || (data.getEvt().length() == 0 && data.getImg().length() == 0)) {
            return null;
        }
        return data;
    }
}
