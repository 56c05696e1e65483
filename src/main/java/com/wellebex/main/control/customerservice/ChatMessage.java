/*
 * Holds one customer-service chat message as plain fields that callers set and later read when a
 * row is drawn. The question list and the options flag are written together only through
 * setQaList, so the flag always matches the list it was given with.
 */
package com.wellebex.main.control.customerservice;

import java.util.List;

/**
 * 在线客服的一条聊天消息：类型（ChatAdapter.TYPE_LEFT 客服 / TYPE_RIGHT 用户）、时间、头像、昵称、
 * 内容（HTML），客服的问题列表（每项为含 title、qa_answer、qa_answer_type 的 JSON 文本）。
 */
public class ChatMessage {
    private int type;
    private long time;
    private int headResId;
    private String userName;
    private String userTitle;
    private String content;
    private boolean downArrow;
    private boolean timeHidden;
    /**
     * Each entry is a JSON text; this class never parses it and only stores the reference it is
     * given.
     */
    private List<String> qaList;
    /**
     * Stays false until setQaList sets it, so a message without a question list shows no options.
     */
    private boolean hasOptions;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getHeadResId() {
        return headResId;
    }

    public void setHeadResId(int headResId) {
        this.headResId = headResId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserTitle() {
        return userTitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDownArrow(boolean downArrow) {
        this.downArrow = downArrow;
    }

    public boolean isTimeHidden() {
        return timeHidden;
    }

    public List<String> getQaList() {
        return qaList;
    }

    /** 问题列表；hasOptions 为 true 时逐条显示为可点选的问题，否则只作为文字内容。 */
    public void setQaList(List<String> qaList, boolean hasOptions) {
        this.qaList = qaList;
        this.hasOptions = hasOptions;
    }

    public boolean hasOptions() {
        return hasOptions;
    }
}
