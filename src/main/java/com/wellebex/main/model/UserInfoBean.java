package com.wellebex.main.model;

import com.google.gson.annotations.SerializedName;

/**
 * 个人中心接口的应答。
 */
public class UserInfoBean {

    /** 失败应答体：error_info 为失败原因。 */
    public static class Error {
        @SerializedName("error_info")
        public String errorInfo;
    }
}
