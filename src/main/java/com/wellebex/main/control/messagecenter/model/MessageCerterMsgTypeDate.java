/*
 * Immutable record of one customer subscription, keyed by msg_type together with msg_sub_type.
 * Flags stay as strings, "1" for yes and "0" for no, and there are no setters, so a changed switch
 * needs a new instance.
 */
package com.wellebex.main.control.messagecenter.model;

/**
 * 客户对一个消息子类型的订阅：is_order 是否订阅，is_push 是否推送（"1" 是，"0" 否）。
 */
public class MessageCerterMsgTypeDate {
    private String msg_type;
    private String msg_sub_type;
    private String is_order;
    private String is_push;

    public MessageCerterMsgTypeDate(String msg_type, String msg_sub_type, String is_order, String is_push) {
        this.msg_type = msg_type;
        this.msg_sub_type = msg_sub_type;
        this.is_order = is_order;
        this.is_push = is_push;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public String getMsg_sub_type() {
        return msg_sub_type;
    }

    public String getIs_order() {
        return is_order;
    }

    public String getIs_push() {
        return is_push;
    }
}
