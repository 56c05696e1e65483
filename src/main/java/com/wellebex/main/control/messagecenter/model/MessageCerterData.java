/*
 * Immutable value for one pushed message, built in a single constructor call and read through
 * getters. Flags and dates stay as the strings received, so callers compare them with "1"
 * themselves. SwipeAdapter treats any other value, null included, as unread or unpinned.
 */
package com.wellebex.main.control.messagecenter.model;

/**
 * 一条推送消息：标题、摘要、日期（yyyyMMdd）、时间、已读标志（"1" 已读）、消息号、置顶标志（"1" 置顶）、链接。
 */
public class MessageCerterData {
    private String title;
    private String digest;
    private String create_date;
    /**
     * SwipeAdapter displays only the last six characters of this value.
     */
    private String create_time;
    /**
     * Only the exact string "1" means read; anything else is shown as unread.
     */
    private String read_flag;
    private String push_msg_id;
    private String is_top;
    private String link;

    public MessageCerterData(String title, String digest, String create_date, String create_time, String read_flag,
                             String push_msg_id, String is_top, String link) {
        this.title = title;
        this.digest = digest;
        this.create_date = create_date;
        this.create_time = create_time;
        this.read_flag = read_flag;
        this.push_msg_id = push_msg_id;
        this.is_top = is_top;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getDigest() {
        return digest;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getRead_flag() {
        return read_flag;
    }

    public String getPush_msg_id() {
        return push_msg_id;
    }

    public String getIs_top() {
        return is_top;
    }

    public String getLink() {
        return link;
    }
}
