/*
 * Lazily created singleton holding the banner ad list that AdvertiseWidget shows. When the
 * "tzyj_operation_managercenter" flag is set, the constructor starts from JSON cached in default
 * SharedPreferences, falling back to the bundled scene images, and then fetches fresh ads over
 * HTTP. Otherwise it parses the "advertisement" parameter string in one of several formats. The
 * HTTP callback replaces the list and hands it, on the current activity's UI thread, to the single
 * registered UpdateAdvertiseListener. Registering a listener delivers the current list at once.
 * Construction needs HsActivityManager to have a current activity, since it is the Context for the
 * preferences.
 */
package com.wellebex.main.baseView.advertise;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.armo.sdk.interfaces.net.NetConnStatusListener;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.main.baseView.advertise.model.AdvertiseModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AdvertiseHelper implements NetConnStatusListener {
    /**
     * Bundled default banners; the widget also uses them by index as placeholder and error images.
     */
    public static final int[] SCENE_IMAGES = new int[] { R.drawable.scene1, R.drawable.scene2, R.drawable.scene3 };

    /**
     * The list is replaced by a new one rather than changed in place. A caller that took the old
     * reference keeps seeing the old ads.
     */
    private List<AdvertiseModel> ads = new ArrayList<>();
    /**
     * Monitor that onConnected notifies, waking any thread waiting on it.
     */
    private Object lock = new Object();
    boolean useManagerCenter = false;
    private Map<Integer, List<AdvertiseModel>> adsByType;

    private AdvertiseHelper() {
        useManagerCenter = HsConfiguration.getInstance().getParamConfig().getBoolean("tzyj_operation_managercenter");

        // 优先使用本地缓存数据
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(HsActivityManager.getInstance().getCurrentActivity());
        String dataLast = preferences.getString("manager_center_ad", "");
        if (useManagerCenter) {

            try {
                // The cache is a JSON array of objects. Each object becomes a type-0 model built
                // from ad_image_path, ad_url and ad_name. On a JSONException, ads keeps whatever
                // it held before the exception.
                final JSONArray arr = JSONArray.parseArray(dataLast);

                if (arr != null && arr.size() > 0) {
                    ads = new ArrayList<>(arr.size());
                    for (int i = 0; i < arr.size(); i++) {
                        final JSONObject obj = (JSONObject) arr.get(i);
                        String ad_name = obj.getString("ad_name");
                        String ad_url = obj.getString("ad_url");
                        String ad_desc = obj.getString("ad_desc");
                        String ad_image_path = obj.getString("ad_image_path"); // 图片地址
                        ads.add(new AdvertiseModel(0, ad_image_path, ad_url, ad_name));
                    }
                } else {
                    // Used when the cache holds no array or an empty one: one resource model per
                    // scene image, with no link and an empty title.
                    ads = new ArrayList<>(SCENE_IMAGES.length);
                    for (int i = 0; i < SCENE_IMAGES.length; i++) {
                        ads.add(new AdvertiseModel(AdvertiseModel.TYPE_RESOURCE, SCENE_IMAGES[i], null, ""));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Called whether or not a cache existed, so the remote list replaces the cached one
            // once it arrives.
            loadRemoteAds();
        } else {
            String advertisement = HsConfiguration.getInstance().getParamConfig().getConfig("advertisement");
            // An empty parameter gives the three scene images with no link, the same as the
            // empty-cache case above.
            if (Tool.isEmpty(advertisement)) {// 默认
                String url = HsConfiguration.getInstance().getParamConfig().getConfig("desktop_weburl");

                String[] advStrs = url.split(",");
                ads = new ArrayList<>(SCENE_IMAGES.length);

                for (int i = 0; i < SCENE_IMAGES.length; i++) {
                    ads.add(new AdvertiseModel(AdvertiseModel.TYPE_RESOURCE, SCENE_IMAGES[i], null, ""));
                }
            } else if (advertisement.startsWith("1") || advertisement.startsWith("2")) {// 本地
                String[] advStrs = advertisement.split(",");
                ads = new ArrayList<>(SCENE_IMAGES.length);

                for (int i = 0; i < SCENE_IMAGES.length; i++) {
                    int type = Tool.parseInt(advStrs[0], 1);
                    ads.add(new AdvertiseModel(type, SCENE_IMAGES[i], advStrs[1], advStrs[2]));

                }
            } else if (advertisement.startsWith("0")) {
                // Format "0,type|img|funId|txt,...": field 0 is only the marker, and each later
                // field becomes one ad. Example: "0,1|x.png" gives one type-1 model with x.png and
                // no funId or text, because it has fewer than three parts.
                String[] advStrs = advertisement.split(",");
                ads = new ArrayList<>(advStrs.length - 1);
                for (int i = 1; i < advStrs.length; i++) {
                    // CCFType|imgUrl|funId|txt
                    String[] advSubStrs = advStrs[i].split("\\|");
                    int type = Tool.parseInt(advSubStrs[0], 1);
                    if (advSubStrs.length < 3) {
                        ads.add(new AdvertiseModel(type, advSubStrs[1], null, null));
                    } else {
                        ads.add(new AdvertiseModel(type, advSubStrs[1], advSubStrs[2], advSubStrs.length > 3 ? advSubStrs[3] : null));
                    }
                }
            } else {
                // Any other value: each comma field is split on '|' into three parts, with part 0
                // passed as both type and second argument. Two or fewer comma fields give an empty
                // list. Example: "3|a|b,4|c|d,5|e|f" gives three models.
                String[] advStrs = advertisement.split(",");
                ads = new ArrayList<>(advStrs.length - 1);
                for (int i = 0; i < advStrs.length; i++) {
                    if (advStrs.length <= 2) {
                        break;
                    }

                    String[] advSubStrs = advStrs[i].split("\\|");
                    int type = Tool.parseInt(advSubStrs[0], 1);
                    ads.add(new AdvertiseModel(type, advSubStrs[0], advSubStrs[1], advSubStrs[2]));
                }
            }
        }
    }

    /**
     * 从运营管理中心拉取广告数据
     */
    private void loadRemoteAds() {
        String host = HsConfiguration.getInstance().getParamConfig().getConfig("tzyj_operation_managercenter_addr");
        String siteId = HsConfiguration.getInstance().getParamConfig().getConfig("tzyj_operation_managercenter_type");

        // Example: host "h" and site id "7" give "h/info/ad/query?ad_site_id=7". A failed request
        // is ignored and the current list stays.
        String url_ads = host + "/info/ad/query?ad_site_id=" + siteId;

        OkHttpUtils.get(url_ads, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final SharedPreferences preferences = PreferenceManager
                        .getDefaultSharedPreferences(HsActivityManager.getInstance().getCurrentActivity());
                SharedPreferences.Editor editor = preferences.edit();
                String dataLast = preferences.getString("manager_center_data", "");

                if (response.isSuccessful()) {
                    String data = response.body().string();
                    // The raw body is written under "manager_center_data" only when it differs
                    // from what is already stored there.
                    if (!dataLast.equals(data)) {
                        editor.putString("manager_center_data", data).apply();
                    }

                    // Built separately and assigned in one step, so readers never see a
                    // half-filled list. If the body does not parse as an array, the list handed
                    // out is empty.
                    final List<AdvertiseModel> newAds = new ArrayList<>(3);
                    try {
                        final JSONArray arr = JSONArray.parseArray(data);

                        for (int i = 0; arr != null && i < arr.size(); i++) {
                            final JSONObject obj = (JSONObject) arr.get(i);
                            String ad_name = obj.getString("ad_name");
                            String ad_url = obj.getString("ad_url");
                            String ad_image_path = obj.getString("ad_image_path"); // 图片地址
                            newAds.add(new AdvertiseModel(0, ad_image_path, ad_url,
                                    ad_name));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ads = newAds;

                    // The listener is called on the UI thread because it rebuilds views.
                    HsActivityManager.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (updateListener != null) {
                                updateListener.onAdvertiseUpdated(ads);
                            }
                        }
                    });
                }
                response.close();
            }
        });
    }

    private int sendRequest(String url, Handler myHandler) {
        return RequestAPI.downloadFile(url, myHandler);
    }

    @Override
    public void onConnected(int netState) {
        // notify needs the monitor to be held, hence the synchronized block.
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public void onConnectFailed(int netState) {

    }

    @Override
    public void onReconnecting(int netState) {

    }

    @Override
    public void onDisconnected(int netState) {

    }

    @Override
    public void onReconnected(int netState) {

    }

    /**
     * The holder class is initialised on the first getInstance call, and the JVM runs class
     * initialisation once, so the constructor runs only once.
     */
    private static class LazyHolder {
        private static AdvertiseHelper INSTANCE = new AdvertiseHelper();
    }

    public static final AdvertiseHelper getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Returns the live reference, which a later remote load can replace.
     */
    public static List<AdvertiseModel> getAds() {
        return getInstance().ads;
    }

    /**
     * Holds only one listener; each setUpdateListener call replaces the previous one.
     */
    private UpdateAdvertiseListener updateListener = null;

    /**
     * The listener must be non-null, because it is called at once with the current list, before
     * any remote update.
     */
    public void setUpdateListener(UpdateAdvertiseListener listener) {
        this.updateListener = listener;
        listener.onAdvertiseUpdated(ads);
    }

    public interface UpdateAdvertiseListener {
        void onAdvertiseUpdated(List<AdvertiseModel> ads);
    }
}
