// Stand-in for the operation management centre behind the setting
// tzyj_operation_managercenter_addr: home banner ads per ad site (info/ad/query?ad_site_id=) and the
// press releases (info/pressrelease/query), held here; the ads' images are drawn on request.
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

public final class OperationCenterFamily implements HttpStandIn.Family {

    public static final String PREFIX = "/opcenter";
    private static final Color[] COLORS = {new Color(0x1E88E5), new Color(0xE53935), new Color(0x43A047)};

    private final Map<String, List<JSONObject>> ads = new ConcurrentHashMap<>();
    private final List<JSONObject> notices = new CopyOnWriteArrayList<>();

    public OperationCenterFamily() {
        // site 4 is the app's default ad site (tzyj_operation_managercenter_type)
        addAd("4", "行情中心", "native://1-21-31", "期货行情");
        addAd("4", "期货交易", "native://1-21-1", "期货交易");
        addNotice("交易时间提示", "节假日前一交易日夜盘不交易。");
    }

    /** An ad of the site; its image is served by this family ({base} is filled in when asked). */
    public void addAd(String siteId, String name, String url, String desc) {
        List<JSONObject> list = ads.computeIfAbsent(siteId, s -> new CopyOnWriteArrayList<>());
        JSONObject ad = new JSONObject(true);
        ad.put("ad_id", siteId + "-" + (list.size() + 1));
        ad.put("ad_name", name);
        ad.put("ad_url", url);
        ad.put("ad_desc", desc);
        ad.put("ad_image_path", "{base}" + PREFIX + "/image/" + (list.size() + 1) + ".png");
        list.add(ad);
    }

    public void addNotice(String title, String content) {
        JSONObject notice = new JSONObject(true);
        notice.put("id", notices.size() + 1);
        notice.put("title", title);
        notice.put("content", content);
        notices.add(notice);
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        if (call.path.equals(PREFIX + "/info/ad/query")) {
            String site = call.param("ad_site_id");
            List<JSONObject> list = site == null ? null : ads.get(site);
            String json = new JSONArray(list == null ? List.of() : List.copyOf(list)).toJSONString();
            call.json(json.replace("{base}", call.baseUrl()));
            return true;
        }
        if (call.path.equals(PREFIX + "/info/pressrelease/query")) {
            call.json(new JSONArray(List.copyOf(notices)).toJSONString());
            return true;
        }
        if (call.path.startsWith(PREFIX + "/image/") && call.path.endsWith(".png")) {
            int n = Integer.parseInt(call.path.substring((PREFIX + "/image/").length(), call.path.length() - 4));
            BufferedImage image = new BufferedImage(64, 24, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 24; y++) {
                    image.setRGB(x, y, COLORS[Math.floorMod(n, COLORS.length)].getRGB());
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
