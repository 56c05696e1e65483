/*
 * Plain serializable bean describing one home icon group. Callers fill it through setters, and
 * orderNum stays 0 until it is set.
 */
package com.wellebex.main.control.data;

import java.io.Serializable;

/**
 * 首页图标的一个分组：名称、编号（serial_no，"我的应用"的编号为参数 control_home_id）和排序号。
 */
public class ControlHomeIconGroupData implements Serializable {
    private String groupName;
    /**
     * Kept as a string so it can be compared with the control_home_id parameter text without
     * conversion.
     */
    private String serialNo;
    private int orderNum;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }
}
