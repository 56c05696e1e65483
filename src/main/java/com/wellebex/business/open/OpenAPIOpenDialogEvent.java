/*
 * Carries one JS openDialog request on EventBus. OpenDialogSubscriber uses pageId to pick the page
 * and data to fill the dialog.
 */
package com.wellebex.business.open;

import org.json.JSONObject;

/**
 * JS 的 openDialog 请求，经 EventBus 送给所在页面（pageId 为网页的 tag）。
 */
public class OpenAPIOpenDialogEvent {
    private final String pageId;
    private final JSONObject data;

    public OpenAPIOpenDialogEvent(String pageId, JSONObject data) {
        this.pageId = pageId;
        this.data = data;
    }

    public String getPageId() {
        return pageId;
    }

    public JSONObject getData() {
        return data;
    }
}
