/*
 * Runs the app's startup sequence from a lazily created singleton and reports the outcome through
 * a WinnerInitCallback. init2 registers on EventBus, initialises the hybrid GMU framework, clears
 * cached account data after a version upgrade and requests a quote session whose result messages
 * arrive on handler. notifyInitFinished is called from handler's parameter result and from the
 * quote-login event. It completes only once HsConfiguration.isReadyForH5 returns true, and then
 * unregisters from EventBus and reports success. The class also resolves host names, switches
 * trading sites and opens GMU pages with extra URL parameters.
 */
package com.wellebex.business.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.inter.HsInterface;
import com.wellebex.common.inter.HsMsgManager;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.network.WinnerAPIRequest;
import com.wellebex.common.network.http.HttpTDCQuotePacket;
import com.wellebex.common.network.http.WebPacket;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.common.utils.SiteOffer;
import com.wellebex.common.utils.Tool;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.message.net.H5Application;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HsWinnerBaseManager {

    /**
     * The single instance, created by getInstance on first use.
     */
    private static HsWinnerBaseManager instance = null;

    /**
     * Selects how connectNetwork picks the site. "1" uses the stored site or one from SiteOffer,
     * and "2" resolves the stored site as a host name; nothing in this class changes the value.
     */
    private String siteMode = "1";

    /**
     * Private, so instances come only from getInstance; construction also initialises the shared
     * HsMsgManager.
     */
    private HsWinnerBaseManager() {
        initMsgManager();
    }

    /**
     * Field initialisers run before the constructor body, so config is already set when
     * initMsgManager runs.
     */
    private HsConfiguration config = HsConfiguration.getInstance();
    /**
     * Set true only by notifyInitFinished, when a callback is present, or by setInitialized;
     * switchSite clears it. While it is true, init2 reports success at once.
     */
    private boolean initialized = false;
    private boolean enabled = true;

    public void registerInterface(HsInterface hsInterface) {
        HsMsgManager.getInstance().register(hsInterface);
    }

    public static HsWinnerBaseManager getInstance() {
        if (instance == null) {
            instance = new HsWinnerBaseManager();
        }
        return instance;
    }

    /**
     * Receives the results of the session and parameter requests that are given this handler.
     * Because it uses the no-argument Handler constructor, it runs on the looper of the thread
     * that creates the singleton.
     */
    public Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {

            if (msg.obj == null) {
                return;
            }
            // Messages that are not network events matter only when their what value is 6002,
            // which marks the site as connected.
            if (msg.obj instanceof INetworkEvent) {
                INetworkEvent event = (INetworkEvent) msg.obj;
                // Only events with function id 300 are acted on. On success the received
                // parameters are applied; on failure the stored values are loaded instead. Both
                // paths fetch a token and then try to finish init.
                if (event.getReturnCode() == 0) {            //连接结果
                    if (event.getFunctionId() == 300) {

                        config.getParamConfig().handleNetworkEvent(event);
                        fetchAccessToken();
                        String calendarQuoteUrlStr = HsConfiguration.getInstance().getParamConfig().getConfig("new_stock_calendar_quote_url");
                        // The value is read as two comma-separated base URLs: "a,b" sets WebPacket
                        // to a and HttpTDCQuotePacket to b. With fewer than two parts both base
                        // URLs are cleared, and any parts after the second are ignored.
                        String[] calendarQuoteUrlArr = calendarQuoteUrlStr.split(",");
                        if (calendarQuoteUrlArr.length < 2) {
                            WebPacket.setBaseUrl("");
                            HttpTDCQuotePacket.setBaseUrl("");
                        } else {

                            WebPacket.setBaseUrl(calendarQuoteUrlStr.split(",")[0]);
                            HttpTDCQuotePacket.setBaseUrl(calendarQuoteUrlStr.split(",")[1]);
                        }


                        // Marked done before notifyInitFinished, which completes only once the
                        // configuration reports readiness.
                        config.markParamUpdateDone();
                        notifyInitFinished();
                    }
                } else {
                    if (event.getFunctionId() == 300) {
                        fetchAccessToken();
                        // Failure path: falls back to the previously stored parameters, trade
                        // types and runtime config so startup can still finish.
                        HsConfiguration.getInstance().getParamConfig().loadStoredValues();
                        HsConfiguration.getInstance().getTradeInfoConfig().loadTradeTypes();
                        HsConfiguration.getInstance().getRuntimeConfig().initConfig();
                        config.markParamUpdateDone();
                        notifyInitFinished();
                    }
                }
            } else {

                if (msg.what == 6002) {
                    config.setSiteConnected(true);
                }
            }
        }
    };

    /**
     * Requests a quote access token asynchronously. On an HTTP success it parses the response's
     * "data" field as JSON, stores its access_token in the default shared preferences under
     * quote_access_token and refreshes the code-file config. Failures and parse errors are
     * ignored, so any earlier token stays in place.
     */
    private void fetchAccessToken() {
        WinnerAPIRequest.requestQuoteToken(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String tempResult = response.body().string();
                        JSONObject object = new JSONObject(tempResult);
                        String data = object.optString("data");
                        JSONObject jsonObject = new JSONObject(data);
                        // commit() writes synchronously, so the token is stored before the
                        // code-file refresh runs.
                        PreferenceManager.getDefaultSharedPreferences(HsConfiguration.getInstance().getContext()).edit().putString("quote_access_token", jsonObject.optString("access_token")).commit();
                        HsConfiguration.getInstance().getCodeFileConfig().refresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Closes the response whether or not the request succeeded.
                response.close();
            }
        });
    }

    private void initMsgManager() {
        HsMsgManager.getInstance().init();
    }


    /**
     * Completion listener from the latest init2 call. It is told false when GMU setup or the
     * trade-server connection fails, and true once notifyInitFinished passes its readiness check.
     */
    private WinnerInitCallback initCallback;


    /**
     * Exceptions from the hybrid framework or GMU manager setup report failure through
     * initCallback, so init2 stores the callback before calling this.
     */
    private void initGmu(Context context) {
        try {
            HybridCore.initHybridFramework(context);
            GmuManager.getInstance().init(new GmuManager.InitFinishback() {
                @Override
                public void initResult(boolean success) {

                }
            });
        } catch (Exception e) {
            if (initCallback != null) {
                initCallback.onInitResult(false);
            }
            HsLog.error("HSEXCEPTION", e.getMessage());
        }

    }

    /**
     * Drives startup; success is reported later from notifyInitFinished, not when this method
     * returns.
     */
    public void init2(WinnerInitCallback completion, Context context) {
        // Once initialized, reports success through completion, and nothing is re-run.
        if (initialized) {
            if (completion != null) {
                completion.onInitResult(true);
            }
            return;
        }

        // Guarded because EventBus throws when the same subscriber registers twice, and an earlier
        // call may have left this instance registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.initCallback = completion;

        //gmu框架初始化
        initGmu(context);

        //checkversion
        checkVersionUpgrade(context);

        //相关业务模块初始化
        H5Application.getInstance().setContext(context.getApplicationContext());
        //建立行情服务
        RequestAPI.requestSession(HsConfiguration.getInstance().getContext(), handler);
        afterInit();
    }

    /**
     * Clears the first-run key by writing null through HybridCore's config.
     */
    public static void clearFirstRunFlag() {
        HybridCore.getInstance().writeConfig("APP_IS_FIRST_RUNNING", null);
    }

    /**
     * Lets callers set or clear the flag that makes init2 return early.
     */
    public void setInitialized(boolean isInit) {
        initialized = isInit;
    }

    /**
     * 检查升级
     * APP升级后判断clientversion（升级前存的数据与升级后的版本信息）是否匹配，如果不匹配，清除相关缓存数据
     */
    private void checkVersionUpgrade(Context context) {
        // When no version is stored, the default is "0".
        String oldVersion = PreferenceManager.getDefaultSharedPreferences(context).getString("clientversion", "0");
        String version = "6.3.6.1";
        // Only a positive result clears the cached data. Inside that branch, a stored "0" also
        // installs the default stocks.
        int versionCompare = Tool.compareVersion(version, oldVersion);
        if (versionCompare > 0) {
            // 清除数据
            config.getRuntimeConfig().setConfig("first_time", "false");
            DBUtils.getInstance(context).delete("winner_trade_account");
            DBUtils.getInstance(context).delete("account_his_list");
            config.getRuntimeConfig().clearVersionCache();
            if ("0".equals(oldVersion)) {
                MyStockTool.initDefaultStocks();
            }
        }
    }

    /**
     * Picks the trading site and connects. On success it requests parameters with handler so the
     * result comes back through it; on failure it reports false to initCallback.
     */
    private void connectNetwork() {
        config.setSiteConnected(false);
        String curSite = config.getRuntimeConfig().getConfig("site_current");
        if (Integer.parseInt(siteMode) == 1) {
            int randomCount = config.getParamConfig().getInt("site_random_count");
            // With no stored site, SiteOffer's site 0 is used and saved. With a stored site, a
            // positive site_random_count replaces it with SiteOffer's site for that count;
            // otherwise the stored site is kept.
            if (curSite == null || "".equals(curSite)) {
                curSite = SiteOffer.getInstance().getSite(0);
                HsConfiguration.getInstance().getRuntimeConfig().setConfig("site_current", curSite);
            } else {
                if (randomCount > 0) {
                    curSite = SiteOffer.getInstance().getSite(randomCount);
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("site_current", curSite);
                }
            }
        } else if (Integer.parseInt(siteMode) == 2) {
            String defaultIP = resolveHost(curSite);
            // Mode 2 uses the resolved address of the stored site followed by a fixed digit
            // string.
            curSite = defaultIP + "7001700270037004";
        }
        // The connection type passed on is 1 when network_type is "tcp", else 0.
        boolean islan = config.getRuntimeConfig().getConfig("network_type").equals("tcp");
        if (!MacsNetManager.connectTradeServers(curSite, islan ? 1 : 0)) {
            if (initCallback != null) {
                initCallback.onInitResult(false);
            }
        } else {
            config.getParamConfig().requestParams(handler);
        }
    }

    /**
     * Closes the trade network, stores the new site and resets the stored clientversion to "0".
     * The next init2 therefore runs in full and checkVersionUpgrade reads "0"; no reconnect
     * happens here.
     */
    public void switchSite(String site) {
        MacsNetManager.closeTradeNetwork();
        config.getRuntimeConfig().setConfig("site_current", site);
        PreferenceManager.getDefaultSharedPreferences(HsConfiguration.getInstance().getContext()).edit().putString("clientversion", "0").commit();
        initialized = false;
        config.resetLoginFlags();
    }

    /**
     * Runs on the main thread; the quote-login event is the trigger, besides handler, that can
     * finish init.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginStatus(EventAction action) {
        if ("h5_quote_login_statue".equals(action.getAction())) {
            config.markQuoteLoginDone();
            notifyInitFinished();
        }
    }

    /**
     * Only records the H5 connection as done. It does not call notifyInitFinished, so completion
     * waits for a later trigger.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectStatus(EventAction action) {
        if ("h5_quote_connect_statue".equals(action.getAction())) {
            config.markH5LoginDone();
        }
    }

    /**
     * Returns silently until the configuration reports readiness. initialized is set only when a
     * callback exists, so an init2 call with a null completion never marks the manager
     * initialized.
     */
    private void notifyInitFinished() {
        if (!config.isReadyForH5()) {
            return;
        }
        EventBus.getDefault().unregister(this);
        if (initCallback != null) {
            initCallback.onInitResult(true);
            initialized = true;
        }
    }

    /**
     * Returns the textual IP address of host, or null when it cannot be resolved; it may block on
     * a DNS lookup.
     */
    public String resolveHost(String host) {
        String addr = null;
        try {
            addr = InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return addr;
    }

    /**
     * Adds URL-dependent extras to the bundle, then opens the page through GmuManager and returns
     * its result.
     */
    public int openGmu2(Context context, String url, org.json.JSONObject bridgeParam, Bundle bundle) {
        Bundle tempBundle = appendUrlParams(context, url, bundle);
        return GmuManager.getInstance().openGmu(context, url, bridgeParam, tempBundle);
    }

    /**
     * 根据url需要添加的参数，都放到这里来处理
     * 如纯H5行情页面需要传递URL参数
     * @param url
     * @param bundle
     * @return
     */
    private Bundle appendUrlParams(Context context, String url, Bundle bundle) {
        // 纯H5行情页面需要传递URL参数
        if (url.contains("fu_td_md_qy")) {
            // A null bundle is replaced so the extra can be added; otherwise the caller's own
            // bundle is modified.
            if (bundle ==null) {
               bundle = new Bundle();
            }
            // Any url containing fu_td_md_qy gets the quote H5 URL under the URL key.
            bundle.putString("URL", Tool.getQuoteH5Url());
        }
        return bundle;
    }

    /**
     * For the listed app codes while no mobile login is present, it forwards to the fixed target
     * "1-21-1" with the app code and JSON params and returns true; otherwise it returns false.
     */
    private boolean openNativeForward(Context context, String appCode, org.json.JSONObject object, Bundle bundle) {
        if (appCode.contains("fu_td_home") || appCode.contains("fu_td_md") || appCode.contains("fu_td_md_qy") || appCode.contains("fu_td_bank") || appCode.contains("fu_td_qhbill") || appCode.contains("fu_td_password")) {
            if (!HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {// 未登录
                if (bundle == null) {
                    bundle = new Bundle();
                }
                // 增加参数
                Intent intent = new Intent();
                intent.putExtra("gmu_url", appCode);
                if (object != null) {
                    // The JSON params are passed as a string, not as a JSONObject.
                    bundle.putSerializable("GMU_JSON_OBJECT_PARAM", object.toString());
                }
                // 将参数放到intent中
                intent.putExtras(bundle);
                ForwardUtils.forward(context, "1-21-1", intent);
                return true;
            }
        }
        return false;
    }

    private void afterInit() {
    }
}
