/*
 * Immutable description of one message type or subtype on the settings screen. msg_type and
 * msg_sub_type identify it, msg_type_name is its label, and set_flag says whether the user may
 * change it. All four values are fixed in the constructor.
 */
package com.wellebex.main.control.messagecenter.model;

/**
 * 一个消息类型 / 子类型及其名称和接收标志（set_flag，"0" 为不可设置）。
 */
public class MessageCerterSetttingData {
    private String msg_type;
    private String msg_sub_type;
    private String msg_type_name;
    private String set_flag;

    public MessageCerterSetttingData(String msg_type, String msg_sub_type, String msg_type_name, String set_flag) {
        this.msg_type = msg_type;
        this.msg_sub_type = msg_sub_type;
        this.msg_type_name = msg_type_name;
        this.set_flag = set_flag;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public String getMsg_sub_type() {
        return msg_sub_type;
    }

    public String getMsg_type_name() {
        return msg_type_name;
    }

    public String getSet_flag() {
        return set_flag;
    }
}
