/*
 * Supplies the home screen's activity banners and its "my apps" icon row. The data comes from a
 * shared in-memory cache, from light-control files, from the network, or from bundled asset JSON.
 * The synchronous getters loadActivities and getHomeIcons pick a source by parameter-config flags
 * and cache state, while refresh() fires network requests whose responses pass through the same
 * parsers. The parsers build CenterControlData lists and, when not forced, fill missing parts from
 * assets. They write results plus a timestamp into the cache, which later getters and requests
 * read. Network results reach the view through a Handler, and every icon list handed out ends with
 * a freshly built "more" item.
 */
package com.wellebex.main.control.presenter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.wellebex.business.callback.FailureCallback;
import com.wellebex.business.center.CenterControlData;
import com.wellebex.business.center.ControlToolUtils;
import com.wellebex.business.constant.ServerAddr;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.json.JSONArray;
import com.wellebex.common.json.JSONException;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.json.JSONUtils;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.LightUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.control.data.ControlHomeIconData;
import com.wellebex.main.control.data.ControlHomeIconGroupData;
import com.wellebex.main.control.view.ControlHomeIntegrationView;
import com.wellebex.main.utils.HomeControlToolUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class ControlHomeIntegrationViewPresenter {
    private static final String templateName = "tzyj";
    protected Context context;
    private ControlHomeIntegrationView view;
    /**
     * Read once when the presenter is built, so later config changes do not affect whether
     * refresh() requests activities.
     */
    private boolean operationManagerEnabled = HsConfiguration.getInstance().getParamConfig().getBoolean("tzyj_operation_managercenter_type_for20");
    /**
     * new Handler() binds to the looper of the constructing thread, so the presenter must be
     * created on the main thread for posted view updates to run there.
     */
    private Handler handler = new Handler();

    public ControlHomeIntegrationViewPresenter(ControlHomeIntegrationView view) {
        this.view = view;
        this.context = view.getContext();
    }

    /**
     * Lines are joined without separators before parsing. isForce true skips the per-type asset
     * fallback, and needCache false leaves the cache untouched. Any read or parse failure yields
     * an empty map, never null.
     */
    public HashMap<String, List<CenterControlData>> loadActivitiesFromFile(String path) {
        try {
            File file = new File(path);
            InputStream inputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuilder data = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                data.append(line);
            }
            reader.close();
            inputStreamReader.close();
            inputStream.close();
            return parseActivities(new JSONObject(data.toString()), true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new HashMap<>();
    }

    /**
     * Parsing here still writes the icon groups and their timestamp into the cache whenever at
     * least one group has icons, because parseIconGroups caches regardless of isForce. Failures
     * yield an empty list.
     */
    public ArrayList<ControlHomeIconData> loadIconsFromFile(String path) {
        try {
            File file = new File(path);
            InputStream inputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuilder data = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                data.append(line);
            }
            reader.close();
            inputStreamReader.close();
            inputStream.close();
            return parseIconGroups(new JSONObject(data.toString()), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 从 assets 加载默认配置数据
     */
    public HashMap<String, List<CenterControlData>> loadActivitiesFromAssets(boolean write) {
        // write decides whether the parsed map and its timestamp go into the cache. Parsing uses
        // isForce true, so parseActivities never loads assets again from here.
        try {
            InputStream inputStream = context.getAssets().open(HomeControlToolUtils.getActivityAssetFile());
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuilder data = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                data.append(line);
            }
            reader.close();
            inputStreamReader.close();
            inputStream.close();
            return parseActivities(new JSONObject(data.toString()), true, write);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new HashMap<>();
    }

    /**
     * Parsing with isForce true keeps an empty asset file from leading back into this method;
     * non-empty results are cached like network data.
     */
    public ArrayList<ControlHomeIconData> loadIconsFromAssets() {
        try {
            InputStream inputStream = context.getAssets().open(HomeControlToolUtils.getIconAssetFile());
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuilder data = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                data.append(line);
            }
            reader.close();
            inputStreamReader.close();
            inputStream.close();
            return parseIconGroups(new JSONObject(data.toString()), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * With light control on, the banner path comes from LightUtils, or from the local control file
     * when the runtime config asks for it. Any exception there returns null, so callers must
     * handle null. Otherwise the cached map is returned as is. Only on a cache miss are assets
     * parsed with write true, which seeds the cache for the next call.
     */
    public HashMap<String, List<CenterControlData>> loadActivities() {
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_future_light_control")) {
            try {
                String filePathSample = "shouye.vhost.light.com/control/banner";
                filePathSample = LightUtils.getRealUrl(filePathSample);
                if (HsConfiguration.getInstance().getRuntimeConfig().isUseLocalLightFile()) {
                    filePathSample = LightUtils.getControlFilePath(context, "banner");
                }
                return loadActivitiesFromFile(filePathSample);
            } catch (Exception e) {
                return null;
            }
        } else {
            Object activityObj = HsConfiguration.getInstance().getWinnerDataManager().getCache().get(HomeControlToolUtils.getActivityCacheKey());
            if (activityObj != null) {
                return (HashMap<String, List<CenterControlData>>) activityObj;
            }
        }
        return loadActivitiesFromAssets(true);
    }

    /**
     * Sources are tried in this order: the user's saved choice, then the light-control file, then
     * cached icon groups, then assets. The last three look up the "my apps" group with
     * findMyAppGroup and use a default empty group when it is absent.
     */
    public ArrayList<CenterControlData> getHomeIcons() {
        Object iconObj = HsConfiguration.getInstance().getWinnerDataManager().getCache().get("my_choice_home_icon");
        if (iconObj != null) {
            if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_future_light_control")) {
                String filePath = "shouye.vhost.light.com/control/icon";
                filePath = LightUtils.getRealUrl(filePath);
                if (HsConfiguration.getInstance().getRuntimeConfig().isUseLocalLightFile()) {
                    filePath = LightUtils.getControlFilePath(context, "icon");
                }
                // 结果不使用，仅用于刷新图标缓存
                loadIconsFromFile(filePath);
            }
            ControlHomeIconData controlHomeIconData = (ControlHomeIconData) iconObj;
            if (controlHomeIconData.getmIconList() == null) {
                controlHomeIconData.setmIconList(new ArrayList<>());
            }
            // The saved list is copied before the "more" item is appended, so the cached choice
            // never contains it.
            ArrayList<CenterControlData> icons = new ArrayList<>(controlHomeIconData.getmIconList());
            icons.add(createMoreItem());
            return icons;
        } else {
            if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_future_light_control")) {
                String filePath = "shouye.vhost.light.com/control/icon";
                filePath = LightUtils.getRealUrl(filePath);
                if (HsConfiguration.getInstance().getRuntimeConfig().isUseLocalLightFile()) {
                    filePath = LightUtils.getControlFilePath(context, "icon");
                }
                ArrayList<ControlHomeIconData> oldIconList = loadIconsFromFile(filePath);

                ControlHomeIconData controlHomeIconData = HomeControlToolUtils.findMyAppGroup(oldIconList);
                if (controlHomeIconData == null) {
                    controlHomeIconData = createDefaultIconGroup();
                }
                // Here the "more" item goes into the group's own list, not a copy.
                controlHomeIconData.getmIconList().add(createMoreItem());
                return controlHomeIconData.getmIconList();
            } else {
                Object object = HsConfiguration.getInstance().getWinnerDataManager().getCache().get(HomeControlToolUtils.getIconCacheKey());
                if (object != null) {
                    ControlHomeIconData controlHomeIconData = HomeControlToolUtils.findMyAppGroup((ArrayList<ControlHomeIconData>) object);
                    if (controlHomeIconData == null) {
                        // Built inline with the same values as createDefaultIconGroup; the null
                        // check below covers a group whose list was never set.
                        ControlHomeIconGroupData groupData = new ControlHomeIconGroupData();
                        groupData.setGroupName("我的应用");
                        groupData.setSerialNo(HomeControlToolUtils.DEFAULT_GROUP_SERIAL_NO);
                        groupData.setOrderNum(1);
                        controlHomeIconData = new ControlHomeIconData(groupData);
                    }
                    if (controlHomeIconData.getmIconList() == null) {
                        controlHomeIconData.setmIconList(new ArrayList<>());
                    }
                    controlHomeIconData.getmIconList().add(createMoreItem());
                    return controlHomeIconData.getmIconList();
                } else {
                    ControlHomeIconData controlHomeIconData = HomeControlToolUtils.findMyAppGroup(loadIconsFromAssets());
                    if (controlHomeIconData == null) {
                        controlHomeIconData = createDefaultIconGroup();
                    }
                    controlHomeIconData.getmIconList().add(createMoreItem());
                    return controlHomeIconData.getmIconList();
                }
            }
        }
    }

    /**
     * Both requests run asynchronously and independently; each updates the view only when its
     * response parses to non-empty data.
     */
    public void refresh() {
        if (operationManagerEnabled) {
            // 请求活动
            requestActivities();
        }

        // 请求我的应用
        requestIcons();
    }

    /**
     * Entries of "activity" are keyed by activity_type, and a repeated type overwrites the earlier
     * one. When isForce is false, a type with no parsed items takes the same type's list from
     * assets, which are loaded at most once per call. Example: not forced, with type "2" holding
     * three items and "5" empty, the result is {"2": those three, "5": the asset list for "5" if
     * it has one}. A RuntimeException stops parsing and returns what was gathered so far.
     */
    private HashMap<String, List<CenterControlData>> parseActivities(JSONObject response, boolean isForce, boolean needCache) {
        HashMap<String, java.util.List<CenterControlData>> activities = new HashMap<>();
        try {
            String ts = response.optString("ts");
            JSONArray activityJson = JSONUtils.getArray(response, "activity");
            if (activityJson != null && activityJson.length() > 0) {
                HashMap<String, List<CenterControlData>> historyActivities = null;
                for (int i = 0; i < activityJson.length(); i++) {
                    JSONObject activity = activityJson.optJSONObject(i);
                    String type = JSONUtils.getString(activity, "activity_type");
                    List<CenterControlData> list = parseActivityList(activity);
                    if (list != null && list.size() > 0) {
                        activities.put(type, list);
                    } else if (!isForce) {
                        if (historyActivities == null) {
                            historyActivities = loadActivitiesFromAssets(false);
                        }

                        List<CenterControlData> historyList = getActivityByType(historyActivities, type);
                        if (historyList != null && historyList.size() > 0) {
                            activities.put(type, historyList);
                        }
                    }
                }
                // Cache and timestamp are written only when the activity array was non-empty, so
                // an empty response leaves the previous cache in place.
                if (needCache) {
                    ControlToolUtils.saveTimestamp(ts, HomeControlToolUtils.getActivityCacheKey());
                    HsConfiguration.getInstance().getWinnerDataManager().getCache().put(HomeControlToolUtils.getActivityCacheKey(), activities);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return activities;
    }


    /**
     * Returns null for an unknown type; if the lookup throws, for example on a null map, an empty
     * list is returned instead.
     */
    private List<CenterControlData> getActivityByType(HashMap<String, List<CenterControlData>> historyActivities, String type) {
        try {
            if (historyActivities.containsKey(type)) {
                return historyActivities.get(type);
            }
            return null;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }


    /**
     * 供子类覆盖，默认返回 false
     *
     * @param activities 活动入参
     * @return 是否执行额外操作
     */
    public boolean isActivityHandled(HashMap<String, List<CenterControlData>> activities) {
        return false;
    }

    /**
     * Sent as activity_types in the request; subclasses can override it to ask for other types.
     */
    protected String getActivityTypes() {
        return "2";
    }

    /**
     * ts carries the timestamp saved by the last cached parse under the activity cache key.
     */
    private void requestActivities() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("template", templateName);
        paramMap.put("ts", ControlToolUtils.getTimestamp(HomeControlToolUtils.getActivityCacheKey()));
        paramMap.put("activity_types", getActivityTypes());

        ControlToolUtils.requestActivity(paramMap, new FailureCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String data = response.body().string();
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject json = new JSONObject(data);
                            if (!ControlToolUtils.isResponseValid(json, HomeControlToolUtils.getActivityCacheKey())) {
                                return;
                            }
                            // Not forced, so types the server returns empty are filled from
                            // assets, and the result is cached with its timestamp.
                            final HashMap<String, List<CenterControlData>> activities = parseActivities(json, false, true);
                            if (activities != null && activities.size() > 0) {
                                //主线程
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // isActivityHandled is asked with null here, so an
                                        // override sees no activities; its answer is passed to the
                                        // view alongside the map.
                                        view.showActivities(activities, isActivityHandled(null));
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                super.onResponse(call, response);
            }
        });
    }

    /**
     * The channel is sent under both channel_name and channel; the client version is a fixed
     * string.
     */
    private void requestIcons() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("template", templateName);
        paramMap.put("ts", ControlToolUtils.getTimestamp(HomeControlToolUtils.getIconCacheKey()));
        paramMap.put("client_version", "6.3.6.1");
        paramMap.put("client_type", "android");
        paramMap.put("channel_name", ControlToolUtils.getChannel());
        paramMap.put("colu_category", "1");
        paramMap.put("colu_type", "1");
        paramMap.put("channel", ControlToolUtils.getChannel());
        OkHttpUtils.get(ServerAddr.HOME_ICON_URL, paramMap, new FailureCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    final String data = response.body().string();
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject json = new JSONObject(data);
                            if (!ControlToolUtils.isResponseValid(json, HomeControlToolUtils.getIconCacheKey())) {
                                return;
                            }
                            // Not forced: when the response has no icon groups, asset groups are
                            // used instead, so the reconciliation below can run against asset
                            // data.
                            ArrayList<ControlHomeIconData> serverIconList = parseIconGroups(json, false);
                            if (serverIconList != null && serverIconList.size() > 0) {
                                Object object = HsConfiguration.getInstance().getWinnerDataManager().getCache().get("my_choice_home_icon");
                                if (object != null) {
                                    ControlHomeIconData controlHomeIconData = (ControlHomeIconData) object;
                                    ArrayList<CenterControlData> iconList = controlHomeIconData.getmIconList();
                                    ArrayList<ControlHomeIconData> allIconList = HomeControlToolUtils.getAllIconGroups(serverIconList);
                                    if (iconList != null && allIconList != null) {
                                        // 用服务端数据更新已选应用，服务端已不存在的应用移除
                                        for (int i = 0; i < iconList.size(); i++) {
                                            // hasId stays true when no server icon shares this
                                            // icon's serial number; a match copies the server data
                                            // into the saved icon. Example: with saved [A, B, C]
                                            // and only A and C on the server, B is removed at i =
                                            // 1 and i drops back to 0. The next pass then checks
                                            // C, now at index 1.
                                            boolean hasId = true;
                                            CenterControlData oldIcon = iconList.get(i);

                                            for (ControlHomeIconData newControlHomeIconData : allIconList) {
                                                if (!hasId) {
                                                    break;
                                                }
                                                for (CenterControlData newIcon : newControlHomeIconData.getmIconList()) {
                                                    if (oldIcon.getSerialNo().equals(newIcon.getSerialNo())) {
                                                        oldIcon.copy(newIcon);
                                                        hasId = false;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (hasId) {
                                                iconList.remove(i);
                                                i--;
                                            }
                                        }
                                    }
                                    // The updated saved choice is written back before "more" is
                                    // added to a copy, so the cache holds only real icons.
                                    HsConfiguration.getInstance().getWinnerDataManager().getCache().put("my_choice_home_icon", controlHomeIconData);
                                    if (iconList == null) {
                                        iconList = new ArrayList<>();
                                    } else {
                                        iconList = new ArrayList<>(iconList);
                                    }
                                    iconList.add(createMoreItem());
                                    final ArrayList iconListTemp = iconList;

                                    // Shown after a one-second delay, while the other branch posts
                                    // immediately.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.showIcons(iconListTemp);
                                        }
                                    }, 1 * 1000);

                                } else {
                                    ControlHomeIconData controlHomeIconData = HomeControlToolUtils.findMyAppGroup(serverIconList);
                                    if (controlHomeIconData == null) {
                                        controlHomeIconData = createDefaultIconGroup();
                                    }
                                    controlHomeIconData.getmIconList().add(createMoreItem());
                                    final ArrayList iconListTemp = controlHomeIconData.getmIconList();
                                    //主线程
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.showIcons(iconListTemp);
                                        }
                                    });
                                }
                            }


                        } catch (JSONException ignored) {
                        }
                    }
                } else {
                    // string() reads and closes the body of an unsuccessful response before
                    // super.onResponse runs.
                    response.body().string();
                }
                super.onResponse(call, response);
            }
        });
    }

    /**
     * Each entry of column.items becomes a group with group_name and serial_no, and groups whose
     * items parse to nothing are dropped. If no group survives, an empty list is returned with no
     * caching. The asset fallback applies only when the items array itself is missing or empty and
     * isForce is false.
     */
    private ArrayList<ControlHomeIconData> parseIconGroups(JSONObject response, boolean isForce) {
        ArrayList<ControlHomeIconData> controlHomeIconDataList = new ArrayList<>();
        try {
            String ts = response.optString("ts");
            JSONArray itemListOuter = JSONUtils.getArray(response.optJSONObject("column"), "items");
            if (itemListOuter != null && itemListOuter.length() > 0) {
                for (int j = 0; j < itemListOuter.length(); j++) {
                    ControlHomeIconGroupData groupData = new ControlHomeIconGroupData();
                    JSONObject itemOuter = JSONUtils.getObject(itemListOuter, j);
                    if (itemOuter != null) {
                        String groupName = JSONUtils.getString(itemOuter, "group_name");
                        String serialNo = JSONUtils.getString(itemOuter, "serial_no");
                        groupData.setGroupName(groupName);
                        groupData.setSerialNo(serialNo);

                        ControlHomeIconData controlHomeIconData = new ControlHomeIconData(groupData);
                        ArrayList<CenterControlData> mIconList = parseItemList(itemOuter);
                        if (mIconList != null && mIconList.size() > 0) {
                            controlHomeIconData.setmIconList(mIconList);
                            controlHomeIconDataList.add(controlHomeIconData);
                        }
                    }
                }

                if (controlHomeIconDataList.size() > 0) {
                    //检查我的应用是否存在
                    boolean hasSelfApp = false;
                    for (int i = 0; i < controlHomeIconDataList.size(); i++) {
                        if (controlHomeIconDataList.get(i).getmGroupData().getSerialNo().equals(HsConfiguration.getInstance().getParamConfig().getConfig("control_home_id"))) {
                            hasSelfApp = true;
                            break;
                        }
                    }
                    // When no group's serial number equals the configured control_home_id, an
                    // empty default group is put first.
                    if (!hasSelfApp) {
                        ControlHomeIconData def = createDefaultIconGroup();
                        controlHomeIconDataList.add(0, def);
                    } else {
                        //将我的应用排在前面
                        ArrayList<ControlHomeIconData> sortedList = new ArrayList<>();
                        // Matching groups are inserted at index 0 and the rest appended in order,
                        // so [X, Me, Y] becomes [Me, X, Y]; if several matched, the last one ends
                        // up first.
                        for (int i = 0; i < controlHomeIconDataList.size(); i++) {
                            if (controlHomeIconDataList.get(i).getmGroupData().getSerialNo().equals(HsConfiguration.getInstance().getParamConfig().getConfig("control_home_id"))) {
                                sortedList.add(0, controlHomeIconDataList.get(i));
                            } else {
                                sortedList.add(controlHomeIconDataList.get(i));
                            }
                        }
                        controlHomeIconDataList = sortedList;
                    }
                    // 写缓存
                    ControlToolUtils.saveTimestamp(ts, HomeControlToolUtils.getIconCacheKey());
                    HsConfiguration.getInstance().getWinnerDataManager().getCache().put(HomeControlToolUtils.getIconCacheKey(), controlHomeIconDataList);
                    return controlHomeIconDataList;
                }
            } else if (!isForce) {
                controlHomeIconDataList = loadIconsFromAssets();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return controlHomeIconDataList;
    }

    /**
     * Any RuntimeException while reading is caught and gives null, the same result as an empty
     * array. Items the utility returns as null are skipped.
     */
    private List<CenterControlData> parseActivityList(JSONObject activity) {
        try {
            JSONArray activityJson = activity.optJSONArray("activity_list");
            if (activityJson.length() > 0) {
                List<CenterControlData> list = new ArrayList();
                for (int i = 0; i < activityJson.length(); i++) {
                    CenterControlData data = ControlToolUtils.parseActivityItem(activityJson.optJSONObject(i));
                    if (data != null) {
                        list.add(data);
                    }
                }
                return list;
            }
        } catch (RuntimeException e) {
        }
        return null;
    }

    /**
     * Same pattern for a group's "items", using the icon item parser; a null result makes
     * parseIconGroups drop the group.
     */
    private ArrayList<CenterControlData> parseItemList(JSONObject activity) {
        try {
            JSONArray itemsJson = activity.optJSONArray("items");
            if (itemsJson.length() > 0) {
                ArrayList<CenterControlData> list = new ArrayList();
                for (int i = 0; i < itemsJson.length(); i++) {
                    CenterControlData data = HomeControlToolUtils.parseIconItem(itemsJson.optJSONObject(i));
                    if (data != null) {
                        list.add(data);
                    }
                }
                return list;
            }
        } catch (RuntimeException e) {
        }
        return null;
    }

    /**
     * 默认的我的应用分组
     */
    private ControlHomeIconData createDefaultIconGroup() {
        // Order number 1 with the default serial; no icons are set here.
        ControlHomeIconGroupData group = new ControlHomeIconGroupData();
        group.setGroupName("我的应用");
        group.setSerialNo(HomeControlToolUtils.DEFAULT_GROUP_SERIAL_NO);
        group.setOrderNum(1);
        return new ControlHomeIconData(group);
    }

    /**
     * 创建 更多 模块
     *
     * @return CenterControlData
     */
    public CenterControlData createMoreItem() {
        // Built fresh on each call, so lists never share one instance. The "more" tag marks it,
        // and one specific channel id swaps in a different icon resource.
        CenterControlData itemData = new CenterControlData();
        itemData.setEvt("更多");
        itemData.setTag("more");
        itemData.setImg("res:icon_more");

        if (Tool.getChannelId().equals("tzyjjxqh")) {
            itemData.setImg("res:icon_more_jx");
        }
        itemData.setText("定制应用");
        return itemData;
    }
}
