// Stand-in for the home icon template behind tzyj_operation_managercenter_addr (info/icon/query:
// template, ts, channel ...): the icon groups held here as {"ts", "column": {"items": [{group_name,
// serial_no, items: [{serial_no, icon_name, image_path, client_jump_url, auth_type}]}]}}. Group
// "100" is "my apps" (the default control_home_id). The templates asked for are kept.
package com.wellebex.standin.http;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HomeIconFamily implements HttpStandIn.Family {

    static final String PATH = OperationCenterFamily.PREFIX + "/info/icon/query";

    private final JSONArray groups = new JSONArray();
    private volatile long ts = 1;
    public final List<String> asked = new CopyOnWriteArrayList<>();

    public HomeIconFamily() {
        JSONObject mine = addGroup("100", "我的应用");
        addIcon(mine, "1001", "行情", "native://1-21-31");
        addIcon(mine, "1002", "交易", "native://1-21-1");
        addIcon(mine, "1003", "期货日历", "native://2-39");
        JSONObject more = addGroup("200", "特色服务");
        addIcon(more, "2001", "原油专区", "native://2-61-1");
        addIcon(more, "2002", "消息中心", "native://1-22");
        addIcon(more, "2003", "期货开户", "native://2-16");
        addIcon(more, "2004", "在线客服", "native://1-38-1");
        addIcon(more, "2005", "投教学院", "native://3-2");
        addIcon(more, "2006", "常见问题", "native://2-37");
        addIcon(more, "2007", "赢家榜", "native://2-58");
        addIcon(more, "2008", "境外投资", "native://2-31");
        addIcon(more, "2009", "账户分析", "native://2-100");
    }

    public synchronized JSONObject addGroup(String serialNo, String name) {
        JSONObject group = new JSONObject(true);
        group.put("group_name", name);
        group.put("serial_no", serialNo);
        group.put("items", new JSONArray());
        groups.add(group);
        ts++;
        return group;
    }

    public synchronized void addIcon(JSONObject group, String serialNo, String name, String jumpUrl) {
        JSONObject icon = new JSONObject(true);
        icon.put("serial_no", serialNo);
        icon.put("icon_name", name);
        icon.put("image_path", "res:icon_home_default");
        icon.put("client_jump_url", jumpUrl);
        icon.put("auth_type", "0");
        group.getJSONArray("items").add(icon);
        ts++;
    }

    @Override
    public synchronized boolean handle(HttpStandIn.Call call) throws IOException {
        if (!call.path.equals(PATH)) {
            return false;
        }
        asked.add(String.valueOf(call.param("template")));
        JSONObject column = new JSONObject(true);
        column.put("items", groups);
        JSONObject reply = new JSONObject(true);
        reply.put("error_no", "0");
        reply.put("ts", String.valueOf(ts));
        reply.put("column", column);
        call.json(reply.toJSONString());
        return true;
    }
}
