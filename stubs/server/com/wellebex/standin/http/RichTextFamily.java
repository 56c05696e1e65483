// Stand-in for the operation management centre's rich text behind tzyj_operation_managercenter_addr
// (info/content/get and ad/v/getContentCenter, content_id and channel): the contents held here by id,
// answered as {"content": ...}; the ids asked for are kept.
package com.wellebex.standin.http;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RichTextFamily implements HttpStandIn.Family {

    private final Map<String, String> contents = new ConcurrentHashMap<>();
    public final List<String> asked = new CopyOnWriteArrayList<>();

    public RichTextFamily() {
        put("1", "<p>欢迎使用期货交易客户端。</p>");
    }

    public void put(String contentId, String html) {
        contents.put(contentId, html);
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        if (!call.path.equals(OperationCenterFamily.PREFIX + "/info/content/get")
                && !call.path.equals(OperationCenterFamily.PREFIX + "/ad/v/getContentCenter")) {
            return false;
        }
        String id = call.param("content_id");
        asked.add(String.valueOf(id));
        String content = id == null ? null : contents.get(id);
        JSONObject reply = new JSONObject(true);
        if (content == null) {
            reply.put("error_no", "-1");
            reply.put("error_info", "no content " + id);
        } else {
            reply.put("content_id", id);
            reply.put("content", content);
        }
        call.json(reply.toJSONString());
        return true;
    }
}
