/*
 * Static helpers for the control centre. requestActivity adds the channel id to the caller's
 * parameters and issues the activity query through OkHttpUtils. parseActivityItem turns one
 * returned item into a CenterControlData. isResponseValid compares a reply's "ts" with the value
 * saveTimestamp stored under cacheKey + "_ts" and with the data manager's cache. The loaders
 * resolve "res:" names, local files, web addresses and light-resource paths into an ImageView, and
 * the night variant greys the icon.
 */
package com.wellebex.business.center;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.wellebex.business.callback.FailureCallback;
import com.wellebex.business.constant.ServerAddr;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.LightUtils;
import com.wellebex.common.utils.Tool;

import java.io.File;
import java.util.Map;

/**
 * 运营管理中心（控制中心）的公共方法：渠道、活动请求与解析、应答时间戳缓存、图标加载。
 */
public class ControlToolUtils {

    /** 运营管理中心按渠道区分配置 */
    public static String getChannel() {
        return Tool.getChannelId();
    }

    /** 请求首页活动 / 控制中心弹窗（参数 template、ts、activity_types） */
    public static void requestActivity(Map<String, String> params, FailureCallback callback) {
        // The caller's map is modified, so it must be mutable and afterwards also holds "channel".
        params.put("channel", getChannel());
        OkHttpUtils.get(ServerAddr.SERVER_URL + "/info/activity/query", params, callback);
    }

    /** activity_list 中的一项：跳转地址、登录要求、名称和图片 */
    public static CenterControlData parseActivityItem(JSONObject item) {
        if (item == null) {
            return null;
        }
        CenterControlData data = new CenterControlData();
        data.setId(item.optString("activity_id"));
        data.setText(item.optString("activity_name"));
        data.setTitle(item.optString("activity_name"));
        data.setImg(item.optString("image_path"));
        data.setEvt(item.optString("client_jump_url"));
        data.setNeedLogin(item.optString("auth_type"));
        // An item is dropped (null) only when both the jump address and the image are empty;
        // either one alone keeps it.
        return TextUtils.isEmpty(data.getEvt()) && TextUtils.isEmpty(data.getImg()) ? null : data;
    }

    /** 应答成功（error_no 为空或 0）且数据时间戳与已缓存的不同时才需处理 */
    public static boolean isResponseValid(JSONObject json, String cacheKey) {
        String errorNo = json.optString("error_no");
        // An empty error_no or "0" passes; any other value, such as "-1", rejects the reply.
        if (!TextUtils.isEmpty(errorNo) && !"0".equals(errorNo)) {
            return false;
        }
        String ts = json.optString("ts");
        // The reply counts as new when it has no ts, when ts differs from the stored one, or when
        // nothing is cached under the key. Stored "100", reply "100" and cached data give false.
        return TextUtils.isEmpty(ts) || !ts.equals(getTimestamp(cacheKey))
                || HsConfiguration.getInstance().getWinnerDataManager().getCache().get(cacheKey) == null;
    }

    public static String getTimestamp(String cacheKey) {
        String ts = HsConfiguration.getInstance().getRuntimeConfig().getConfig(cacheKey + "_ts");
        // A missing stored value becomes "", so isResponseValid never compares against null.
        return ts == null ? "" : ts;
    }

    public static void saveTimestamp(String ts, String cacheKey) {
        HsConfiguration.getInstance().getRuntimeConfig().setConfig(cacheKey + "_ts", ts);
    }

    public static int getDrawableId(Context context, String name) {
        // getIdentifier returns 0 when no drawable has that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** 网络图片、本地文件或 "res:名称"（应用内图片）；不是有效路径时为 false */
    public static boolean isValidImagePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // The "http" prefix also matches https addresses; local paths must point to an existing
        // file.
        return path.startsWith("http") || path.startsWith("res:") || new File(path).exists();
    }

    public static void loadImage(String path, ImageView imageView, Context context, int defaultRes) {
        // Clears the grey filter a previous loadNightImage may have left on a reused view.
        imageView.clearColorFilter();
        if (path != null && path.startsWith("res:")) {
            // substring(4) drops "res:": "res:icon_home" looks up "icon_home", and an unknown name
            // shows defaultRes.
            int id = getDrawableId(context, path.substring(4));
            imageView.setImageResource(id != 0 ? id : defaultRes);
            return;
        }
        if (!isValidImagePath(path)) {
            imageView.setImageResource(defaultRes);
            return;
        }
        // Glide gets the address string for web images and a File for local ones; defaultRes shows
        // while loading and on failure.
        Object model = path.startsWith("http") ? path : new File(path);
        Glide.with(context).load(model).placeholder(defaultRes).error(defaultRes).into(imageView);
    }

    /** 轻量控制文件中的日间（白色）图标 */
    public static void loadDayImage(String path, ImageView imageView, Context context, int defaultRes) {
        loadImage(lightPath(path), imageView, context, defaultRes);
    }

    /** 夜间主题的图标显示为灰色 */
    public static void loadNightImage(String path, ImageView imageView, Context context, int defaultRes) {
        loadImage(lightPath(path), imageView, context, defaultRes);
        ColorMatrix gray = new ColorMatrix();
        // Saturation 0 turns the colour matrix into greyscale; the filter is set on the view, so
        // it also covers the image Glide delivers later.
        gray.setSaturation(0);
        imageView.setColorFilter(new ColorMatrixColorFilter(gray));
    }

    /** "http://lightresource.模块/文件" 指向轻量包中的控制图片 */
    private static String lightPath(String path) {
        String prefix = "http://lightresource.";
        if (path == null || !path.startsWith(prefix)) {
            return path;
        }
        String[] split = path.substring(prefix.length()).split("/");
        // After the prefix, "mod/a.png" splits into exactly two parts and is resolved;
        // "mod/sub/a.png" gives three and is returned unchanged.
        if (split.length != 2) {
            return path;
        }
        String real = LightUtils.getRealUrl(String.format("%s.vhost.light.com/control/image/%s", split[0], split[1]));
        // When LightUtils finds no real address, the original path is kept, which loadImage then
        // treats as a web address.
        return real == null ? path : real;
    }
}
