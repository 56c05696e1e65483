// Stand-in for the message centre behind tzyj_operation_managercenter_addr: msg/last/query (last
// message and unread count per type), msg/query (a type's messages, pinned first), msg/read,
// msg/remove, msg/top/set, msg/type/query (types and sub-types) and msg/type/client/query|set (a
// client's subscriptions). Messages link to rich text (richtext://id, see RichTextFamily).
package com.wellebex.standin.http;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MessageCenterFamily implements HttpStandIn.Family {

    static final String PREFIX = OperationCenterFamily.PREFIX + "/msg";

    private final List<JSONObject> types = new CopyOnWriteArrayList<>();
    private final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    /** push_user_id + ":" + msg_sub_type -> {is_order, is_push} */
    private final Map<String, JSONObject> subscriptions = new ConcurrentHashMap<>();
    /** push_user_id + ":" + push_msg_id of messages read */
    private final Set<String> read = ConcurrentHashMap.newKeySet();
    private int sequence;

    public MessageCenterFamily() {
        addType("1", "1", "交易提醒", "1");
        addType("1", "11", "成交回报", "1");
        addType("1", "12", "保证金提醒", "0");
        addType("2", "2", "研究报告", "1");
        addType("2", "21", "期货早报", "1");
        addMessage("1", "委托成交", "SR909 买开 1 手已成交", "richtext://1");
        addMessage("2", "今日早盘提示", "期货早报：夜盘回顾与今日关注", "richtext://1");
        addMessage("2", "原油周度报告", "研究报告：库存下降，油价震荡偏强", "richtext://1");
    }

    public void addType(String type, String subType, String name, String setFlag) {
        JSONObject t = new JSONObject(true);
        t.put("msg_type", type);
        t.put("msg_sub_type", subType);
        t.put("msg_type_name", name);
        t.put("set_flag", setFlag);
        t.put("show_flag", "1");
        types.add(t);
    }

    /** A message of the type, created now; returns its push_msg_id. */
    public synchronized String addMessage(String type, String title, String digest, String link) {
        Date now = new Date();
        JSONObject m = new JSONObject(true);
        m.put("push_msg_id", String.valueOf(++sequence));
        m.put("msg_type", type);
        m.put("push_msg_title", title);
        m.put("push_msg_digest", digest);
        m.put("create_date", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(now));
        m.put("create_time", new SimpleDateFormat("HHmmss", Locale.CHINA).format(now));
        m.put("is_top", "0");
        m.put("link", link);
        messages.add(0, m);
        return m.getString("push_msg_id");
    }

    /** The client's subscription of the sub-type as saved ({is_order, is_push}), or null. */
    public JSONObject subscription(String user, String subType) {
        return subscriptions.get(user + ":" + subType);
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        if (!call.path.startsWith(PREFIX + "/")) {
            return false;
        }
        String user = String.valueOf(call.param("push_user_id"));
        switch (call.path.substring(PREFIX.length())) {
            case "/last/query": {
                JSONArray reply = new JSONArray();
                for (JSONObject t : types) {
                    if (!t.getString("msg_type").equals(t.getString("msg_sub_type"))) {
                        continue;
                    }
                    List<JSONObject> list = ofType(t.getString("msg_type"));
                    JSONObject last = list.isEmpty() ? null : list.get(0);
                    int unread = 0;
                    for (JSONObject m : list) {
                        unread += read.contains(user + ":" + m.getString("push_msg_id")) ? 0 : 1;
                    }
                    JSONObject item = new JSONObject(true);
                    item.put("msg_type", t.getString("msg_type"));
                    item.put("msgtypename", t.getString("msg_type_name"));
                    item.put("push_msg_title", last == null ? "" : last.getString("push_msg_title"));
                    item.put("create_date", last == null ? "" : last.getString("create_date"));
                    item.put("create_time", last == null ? "" : last.getString("create_time"));
                    item.put("unread_num", String.valueOf(unread));
                    item.put("img_url", "");
                    reply.add(item);
                }
                call.json(reply.toJSONString());
                return true;
            }
            case "/query": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject m : ofType(String.valueOf(call.param("msg_type")))) {
                    JSONObject item = new JSONObject(true);
                    item.putAll(m);
                    item.put("read_flag", read.contains(user + ":" + m.getString("push_msg_id")) ? "1" : "0");
                    list.add(item);
                }
                list.sort((a, b) -> b.getString("is_top").compareTo(a.getString("is_top")));
                JSONObject reply = new JSONObject(true);
                reply.put("total_count", String.valueOf(list.size()));
                reply.put("items", list);
                call.json(reply.toJSONString());
                return true;
            }
            case "/read":
                read.add(user + ":" + call.param("push_msg_id"));
                call.json("{\"error_no\":\"0\"}");
                return true;
            case "/remove":
                messages.removeIf(m -> m.getString("push_msg_id").equals(call.param("push_msg_id")));
                call.json("{\"error_no\":\"0\"}");
                return true;
            case "/top/set":
                for (JSONObject m : messages) {
                    if (m.getString("push_msg_id").equals(call.param("push_msg_id"))) {
                        m.put("is_top", "1".equals(call.param("is_top")) ? "1" : "0");
                    }
                }
                call.json("{\"error_no\":\"0\"}");
                return true;
            case "/type/query":
                call.json(new JSONArray(new ArrayList<Object>(types)).toJSONString());
                return true;
            case "/type/client/query": {
                JSONArray reply = new JSONArray();
                for (Map.Entry<String, JSONObject> e : subscriptions.entrySet()) {
                    if (e.getKey().startsWith(user + ":")) {
                        reply.add(e.getValue());
                    }
                }
                call.json(reply.toJSONString());
                return true;
            }
            case "/type/client/set": {
                JSONObject s = new JSONObject(true);
                s.put("msg_type", call.param("msg_type"));
                s.put("msg_sub_type", call.param("msg_sub_type"));
                s.put("is_order", call.param("is_order"));
                s.put("is_push", call.param("is_push"));
                subscriptions.put(user + ":" + call.param("msg_sub_type"), s);
                call.json("{\"error_no\":\"0\"}");
                return true;
            }
            default:
                return false;
        }
    }

    private List<JSONObject> ofType(String type) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : messages) {
            if (m.getString("msg_type").equals(type)) {
                list.add(m);
            }
        }
        return list;
    }
}
