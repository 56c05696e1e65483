// Stand-in for the hybrid framework's offline-package server (setting offline_pack_url of the
// framework's store): GET /offline/packs lists the packages [{"domain", "files"}], GET
// /offline/file/{domain}/{path} gives a file. Holds the launch-page package
// openpage.vhost.light.com: control/openPage (the ads) and the images it names.
package com.wellebex.standin.http;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class OfflinePackFamily implements HttpStandIn.Family {

    public static final String PREFIX = "/offline";
    public static final String OPEN_PAGE_DOMAIN = "openpage.vhost.light.com";

    private final Map<String, Map<String, byte[]>> packs = new ConcurrentHashMap<>();

    public OfflinePackFamily() {
        setOpenPage(3, true, ad("1", "期货行情", "native://1-21-31", 0x1E88E5));
    }

    /**
     * Replaces the launch-page package: countdown seconds, skip button, ads (from {@link #ad}) in
     * sort order; each ad's image is drawn in its colour.
     */
    public void setOpenPage(int countDownSeconds, boolean skipButton, JSONObject... ads) {
        Map<String, byte[]> files = new ConcurrentHashMap<>();
        JSONArray items = new JSONArray();
        for (JSONObject ad : ads) {
            String image = "open_" + ad.getString("openPageId") + ".png";
            files.put("control/image/" + image, png((Integer) ad.remove("color")));
            ad.put("imageUrl", "res:" + image);
            items.add(ad);
        }
        JSONObject column = new JSONObject(true);
        column.put("items", items);
        JSONObject openPage = new JSONObject(true);
        openPage.put("countDownSeconds", countDownSeconds);
        openPage.put("skipButton", skipButton ? 1 : 0);
        openPage.put("shufflingRule", 1);
        openPage.put("column", column);
        files.put("control/openPage", openPage.toJSONString().getBytes(StandardCharsets.UTF_8));
        packs.put(OPEN_PAGE_DOMAIN, files);
    }

    /** An ad for setOpenPage, valid, sorted by its id. */
    public static JSONObject ad(String id, String name, String jumpAddress, int color) {
        JSONObject ad = new JSONObject(true);
        ad.put("openPageId", id);
        ad.put("openPageName", name);
        ad.put("jumpAddress", jumpAddress);
        ad.put("validFlag", "1");
        ad.put("sortNum", id);
        ad.put("color", color);
        return ad;
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        if (call.path.equals(PREFIX + "/packs")) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, Map<String, byte[]>> pack : packs.entrySet()) {
                JSONObject item = new JSONObject(true);
                item.put("domain", pack.getKey());
                item.put("files", new ArrayList<>(pack.getValue().keySet()));
                list.add(item);
            }
            call.json(list.toJSONString());
            return true;
        }
        if (call.path.startsWith(PREFIX + "/file/")) {
            String rest = call.path.substring((PREFIX + "/file/").length());
            int slash = rest.indexOf('/');
            Map<String, byte[]> pack = slash < 0 ? null : packs.get(rest.substring(0, slash));
            byte[] data = pack == null ? null : pack.get(rest.substring(slash + 1));
            if (data == null) {
                call.json(404, "{\"error\":\"no such file\"}");
            } else {
                call.send(200, rest.endsWith(".png") ? "image/png" : "application/json", data);
            }
            return true;
        }
        return false;
    }

    private static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(72, 128, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, new Color(rgb).getRGB());
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
