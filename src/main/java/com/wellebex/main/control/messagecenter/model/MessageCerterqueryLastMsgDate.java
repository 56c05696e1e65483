/*
 * Immutable summary row for one message type on the message center overview: its name, latest
 * title, when that message was created, how many are unread and an icon URL. Every value, the
 * unread count included, stays a string as received, so callers must parse unread_num and handle
 * null themselves.
 */
package com.wellebex.main.control.messagecenter.model;

/**
 * 一个消息类型的最近一条消息：类型及名称、标题、日期（yyyyMMdd）、时间、未读条数、图标。
 */
public class MessageCerterqueryLastMsgDate {
    private String msg_type;
    private String msg_type_name;
    private String push_msg_title;
    private String create_date;
    private String create_time;
    /**
     * Count as text, for example "3"; it is not parsed or checked here.
     */
    private String unread_num;
    private String img_url;

    public MessageCerterqueryLastMsgDate(String msg_type, String msg_type_name, String push_msg_title, String create_date,
                                         String create_time, String unread_num, String img_url) {
        this.msg_type = msg_type;
        this.msg_type_name = msg_type_name;
        this.push_msg_title = push_msg_title;
        this.create_date = create_date;
        this.create_time = create_time;
        this.unread_num = unread_num;
        this.img_url = img_url;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public String getMsg_type_name() {
        return msg_type_name;
    }

    public String getPush_msg_title() {
        return push_msg_title;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getUnread_num() {
        return unread_num;
    }

    public String getImg_url() {
        return img_url;
    }
}
