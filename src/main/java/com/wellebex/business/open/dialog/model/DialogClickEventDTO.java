/*
 * Filled by fastjson through its setters from the clickEvent object of a JS request, so the
 * property names must stay equal to the JSON keys. authType is kept as a string, not parsed.
 */
package com.wellebex.business.open.dialog.model;

import java.io.Serializable;

/**
 * 弹框内容的点击事件：跳转地址、登录要求（0/1/2）和显示名称，交给 CenterControlUtils 处理。
 */
public class DialogClickEventDTO implements Serializable {
    private String clientJumpUrl;
    private String authType;
    private String iconName;

    public String getClientJumpUrl() {
        return clientJumpUrl;
    }

    public void setClientJumpUrl(String clientJumpUrl) {
        this.clientJumpUrl = clientJumpUrl;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
