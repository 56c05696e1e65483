/*
 * A Serializable bag of strings plus a string map describing one control-centre entry, filled by
 * ControlToolUtils.parseActivityItem from an activity JSON item or through its setters. copy
 * overwrites all ten fields from another entry at once.
 */
package com.wellebex.business.center;

import java.io.Serializable;
import java.util.Map;

/**
 * 一个控制中心入口（图标、广告、活动、推送、JS 跳转）：evt 是跳转地址（native://、http、gmu://、
 * richtext://），needLogin 是登录要求（0 无、1 用户登录、2 交易登录）。整体放入 Intent 传递。
 */
public class CenterControlData implements Serializable {
    /**
     * parseActivityItem fills this from "activity_id".
     */
    private String id;
    private String evt;
    /**
     * parseActivityItem fills both text and title from the same "activity_name".
     */
    private String text;
    private String title;
    /**
     * Given to ControlToolUtils.loadImage, which accepts a web address, a local file or a "res:"
     * drawable name.
     */
    private String img;
    private String type;
    private String tag;
    private String needLogin;
    /** 图标的编号（图标模板中唯一） */
    private String serialNo;
    /**
     * Declared as a plain Map, so the instance stored here must itself be serializable for the
     * whole object to pass through an Intent.
     */
    private Map<String, String> intents;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEvt() {
        return evt;
    }

    public void setEvt(String evt) {
        this.evt = evt;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(String needLogin) {
        this.needLogin = needLogin;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    /** 取另一条数据（如服务端更新后的同一图标）的全部内容 */
    public void copy(CenterControlData other) {
        // other must be non-null; intents is shared rather than duplicated, so later changes to
        // that map show in both entries.
        id = other.id;
        evt = other.evt;
        text = other.text;
        title = other.title;
        img = other.img;
        type = other.type;
        tag = other.tag;
        needLogin = other.needLogin;
        serialNo = other.serialNo;
        intents = other.intents;
    }

    public Map<String, String> getIntents() {
        return intents;
    }

    public void setIntents(Map<String, String> intents) {
        this.intents = intents;
    }
}
