package com.wellebex.main.message.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.business.center.ControlToolUtils;
import com.wellebex.business.constant.ServerAddr;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.HsLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The message centre's unread count for the logged-in user: the sum of unread_num over the last
 * messages of each type.
 */
public final class MessageModel {

    private MessageModel() {
    }

    public static void queryUnreadCount(final MessageModelInterface callback) {
        String url = ServerAddr.MESSAGE_SERVER + "/msg/last/query";
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("tzyj_operation_managercenter_type_for20")) {
            url = ServerAddr.MESSAGE_SERVER + "/msg/v/queryUserLastMsg";
        }
        Map<String, String> params = new HashMap<>(4);
        params.put("push_user_id", HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2"));
        params.put("channel", ControlToolUtils.getChannel());
        OkHttpUtils.get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onUnreadCount(0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int count = 0;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        JSONArray items = JSONArray.parseArray(response.body().string());
                        for (int i = 0; items != null && i < items.size(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            count += Math.max(0, item.getIntValue("unread_num"));
                        }
                    }
                } catch (Exception e) {
                    HsLog.error(e);
                } finally {
                    response.close();
                }
                callback.onUnreadCount(count);
            }
        });
    }
}
