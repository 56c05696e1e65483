/*
 * A bean that fastjson fills through its setters from each element of the JS buttons array, so the
 * property names must match the JSON keys.
 */
package com.wellebex.business.open.dialog.model;

import java.io.Serializable;

/**
 * 弹框按钮：type 为 "btn"（文字按钮）或 "image"（图片弹框的关闭图标），event 为点击时回传的事件，
 * position 为图标位置编码（见 OpenImageDialog）。
 */
public class DialogBtnItemDTO implements Serializable {
    private String type;
    private String text;
    private String event;
    private String position;

    /** 一个"确定"按钮，点击只关闭弹框 */
    public static DialogBtnItemDTO createConfirmBtn() {
        DialogBtnItemDTO item = new DialogBtnItemDTO();
        item.setType("btn");
        item.setText("确定");
        item.setEvent("btn_ok");
        return item;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
