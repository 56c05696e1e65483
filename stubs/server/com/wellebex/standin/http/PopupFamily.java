// Stand-in for the operation management centre's activities behind tzyj_operation_managercenter_addr
// (info/activity/query?activity_types=): the control-centre popups (activity images, type "11"; notices,
// type "13") and the home activities, held here per type; the activity images are drawn on request.
package com.wellebex.standin.http;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public final class PopupFamily implements HttpStandIn.Family {

    static final String QUERY = OperationCenterFamily.PREFIX + "/info/activity/query";
    static final String IMAGE = OperationCenterFamily.PREFIX + "/activity/image/";

    private final Map<String, List<JSONObject>> activities = new ConcurrentHashMap<>();
    /** The query parameters of each activity request, and the images asked for. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    public final List<String> imagesServed = new CopyOnWriteArrayList<>();
    private volatile String ts = "1";

    public PopupFamily() {
        addActivity("11", "新品上线", "native://1-21-31", "0");
        addNotice("13", "2", "系统将于周六 8:00-12:00 升级维护。", "1");
    }

    /** An activity image popup; its image is served by this family. */
    public JSONObject addActivity(String type, String name, String jumpUrl, String authType) {
        JSONObject item = item(type, name);
        item.put("image_path", "{base}" + IMAGE + item.getString("activity_id") + ".png");
        item.put("client_jump_url", jumpUrl);
        item.put("auth_type", authType);
        return item;
    }

    /** A notice: contentType "1" url, "2" text, "3" html; content may be richtext://id. */
    public JSONObject addNotice(String type, String contentType, String content, String forcedFlag) {
        JSONObject item = item(type, "公告");
        JSONObject form = new JSONObject(true);
        form.put("content_type", contentType);
        form.put("content", content);
        item.put("content_form", form);
        item.put("forced_flag", forcedFlag);
        return item;
    }

    public void clear(String type) {
        activities.remove(type);
        ts = String.valueOf(Long.parseLong(ts) + 1);
    }

    private JSONObject item(String type, String name) {
        List<JSONObject> list = activities.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>());
        JSONObject item = new JSONObject(true);
        item.put("activity_id", type + "-" + (list.size() + 1));
        item.put("activity_name", name);
        list.add(item);
        ts = String.valueOf(Long.parseLong(ts) + 1);
        return item;
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        if (call.path.equals(QUERY)) {
            requests.add(Map.copyOf(call.params));
            JSONArray answer = new JSONArray();
            String types = call.param("activity_types");
            for (String type : (types == null ? "" : types).split(",")) {
                List<JSONObject> list = activities.get(type.trim());
                JSONObject activity = new JSONObject(true);
                activity.put("activity_type", type.trim());
                activity.put("activity_list", list == null ? List.of() : List.copyOf(list));
                answer.add(activity);
            }
            JSONObject reply = new JSONObject(true);
            reply.put("error_no", "0");
            reply.put("ts", ts);
            reply.put("activity", answer);
            call.json(reply.toJSONString().replace("{base}", call.baseUrl()));
            return true;
        }
        if (call.path.startsWith(IMAGE) && call.path.endsWith(".png")) {
            imagesServed.add(call.path);
            BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(0xFB8C00).getRGB();
            for (int x = 0; x < 60; x++) {
                for (int y = 0; y < 80; y++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            call.send(200, "image/png", png.toByteArray());
            return true;
        }
        return false;
    }
}
