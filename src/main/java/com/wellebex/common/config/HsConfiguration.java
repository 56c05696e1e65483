/*
 * Holds the process-wide configuration in one eagerly created singleton. init must run first. It
 * creates the parameter, requirement, runtime and trade-info configs, loads requirements,
 * parameters and runtime config in that order, builds the other helpers, starts the background
 * code-table load, configures the quote SDK and migrates stored user details. Getters for the
 * objects it creates return null before that. A Handler takes network replies for quote init,
 * parameters, site info and middle-layer info. flushConfigs and destroy write runtime, parameter
 * and winner data back to storage.
 */
package com.wellebex.common.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.wellebex.armo.sdk.common.busi.macs.MacsLayerInfoPacket;
import com.wellebex.armo.sdk.common.busi.macs.MacsSiteInfoePacket;
import com.wellebex.armo.sdk.common.busi.quote.QuoteSimpleInitPacket;
import com.wellebex.armo.sdk.common.config.DtkConfig;
import com.wellebex.armo.sdk.common.util.NetworkDataWorker;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.model.CloudMarketConfig;
import com.wellebex.common.model.CodeMessage;
import com.wellebex.common.model.ForwardMsg;
import com.wellebex.common.model.Stock;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.common.utils.DeviceUuidFactory;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.SiteOffer;
import com.wellebex.common.utils.autopush.AutoPushUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配置管理类
 */
public class HsConfiguration {

    /**
     * Created when the class loads, so getInstance never returns null, but its fields stay empty
     * until init(Context) runs.
     */
    private static HsConfiguration instance = new HsConfiguration();
    /** 主站点信息 */
    public static String mainSiteInfo = "";
    /** 备份站点信息 */
    public static String backupSiteInfo = "";
    public static boolean quoteLoginSuccess = true;

    /**
     * Keys added through putConfig are upper-cased; e.g. putConfig("host", v) stores v under
     * "HOST", so readers of getConfigMap must use upper-case keys.
     */
    private static Map<String, String> configMap = new HashMap<String, String>();

    /** 码表数据 */
    private static volatile HashMap<String, CodeMessage> codeMessageMap = new HashMap<String, CodeMessage>();

    /**
     * 云终端市场配置数据
     */
    private static List<CloudMarketConfig> cloudMarketList = new ArrayList<CloudMarketConfig>();

    private Context context;
    //运行参数信息
    private RuntimeConfig runtimeConfig = null;
    private ParamConfig paramConfig;
    private TradeInfoConfig tradeInfoConfig;
    private RequirmentConfig requirementConfig;
    public TradeSysConfig tradeSysConfig;
    private QuoteItemConfig quoteItemConfig;
    private ServiceConfig serviceConfig;
    private DrawLayoutData drawLayoutData;
    private CodeFileConfig codeFileConfig;
    private CloudFileConfig cloudFileConfig;
    private WinnerDataManager winnerDataManager;
    private BindAccountconfig bindAccountConfig;
    private ActivityShareData activityShareData;
    private ForwardMsg forwardMsg;
    public QuoteItemConfig extQuoteItemConfig;
    //锁对象
    private byte[] lock = new byte[0];
    private boolean initialized = false;
    /**
     * Holds the most recent function-5006 event the handler received.
     */
    INetworkEvent lastNetworkEvent;
    /**
     * Event ids of the pending site-info requests; -1 means none is pending, and each reply resets
     * its id to -1 after storing the info.
     */
    private int mainSiteRequestId = -1;
    private int backupSiteRequestId = -1;

    /**
     * 记录参数数据是否更新完成；
     */
    private boolean paramUpdateDone = false;

    /**
     * 记录quote登录是否完成；
     */
    private boolean quoteLoginDone = true;

    /**
     * 判断H5行情的参数缓存是否成功
     */
    private boolean h5QuoteLoginSuccess = true;

    /** 未交易登录时从行情详情去登录，登录后回到快速下单 */
    public boolean isOffline = false;
    /** 本次启动的时间（毫秒） */
    private String launchTimestamp;
    private boolean siteConnected;

    public boolean extraFlag = false;
    public boolean spareFlag = false;
    public boolean reserveFlag = false;

    public Context getContext(){
        return this.context;
    }

    public void setForwardMsg(ForwardMsg forwardMsg) {
        this.forwardMsg = forwardMsg;
    }

    public ForwardMsg getForwardMsg(){ return this.forwardMsg; }

    /**
     * Order matters: RuntimeConfig and TradeInfoConfig take the ParamConfig, and initQuoteSdk
     * reads network_timeout and dtk_heartbeart_time from it. So parameters must exist and be
     * loaded before those steps. launchTimestamp is the call time in epoch milliseconds, kept as a
     * decimal string.
     */
    public void init(Context context) {
        this.context = context;
        launchTimestamp = String.valueOf(System.currentTimeMillis());

        DtkConfig.getInstance().setDirectDispatch(false);
        paramConfig = new ParamConfig(context);
        requirementConfig = new RequirmentConfig(context);
        runtimeConfig = new RuntimeConfig(context, paramConfig);
        tradeInfoConfig = new TradeInfoConfig(paramConfig);

        //加载功能配置
        requirementConfig.loadConfig();
        //参数配置初始化
        paramConfig.initConfig();
        //运行配置初始化
        runtimeConfig.initConfig();
        winnerDataManager = new WinnerDataManager(context);
        winnerDataManager.init();
        quoteItemConfig = new QuoteItemConfig(context);
        serviceConfig = new ServiceConfig(context);
        codeFileConfig = new CodeFileConfig(context);
        cloudFileConfig = new CloudFileConfig(context);
        bindAccountConfig = new BindAccountconfig(context);
        // Starts a background thread; codeMessageMap keeps its previous map, at first empty, until
        // that thread calls setCodeMessageMap.
        codeFileConfig.loadCodeTable();//加载码表数据
        initQuoteSdk();
        // getTradeSysConfig calls this again, but only the first call that finds it null builds
        // and loads it.
        initTradeSysConfig();
        restoreUserInfo();
        enableDtkLogIfDebug();
    }

    /**
     * Created on first request, unlike the objects init builds, so it is available even before
     * init.
     */
    public DrawLayoutData getDrawLayoutData(){
        if(drawLayoutData == null){
            drawLayoutData = new DrawLayoutData();
        }
        return drawLayoutData;
    }

    public CodeFileConfig getCodeFileConfig(){
        return codeFileConfig;
    }

    public CloudFileConfig getCloudFileConfig(){ return cloudFileConfig; }

    public WinnerDataManager getWinnerDataManager() {
        return winnerDataManager;
    }

    /**
     * Writes into the ActivityShareData singleton; the activityShareData field plays no part.
     */
    public void setShareStockList(List<Stock> stockList) {
        ActivityShareData.getInstance().stockList = stockList;
    }

    public ActivityShareData getActivityShareData() {
        return ActivityShareData.getInstance();
    }

    public static HsConfiguration getInstance() {
        return instance;
    }

    public QuoteItemConfig getQuoteItemConfig() {
        return quoteItemConfig;
    }

    public ServiceConfig getServiceConfig() {
        return serviceConfig;
    }


    /**
     * 初始化DTK
     */
    private void initQuoteSdk() {

        // Timeout and heartbeat come from paramConfig.getInt, which is why init calls this only
        // after paramConfig.initConfig.
        DtkConfig.getInstance().setApplication(context);
        DtkConfig.getInstance().setTimeout(paramConfig.getInt("network_timeout"));
        DtkConfig.getInstance().setHeartbeatTime((long) paramConfig.getInt("dtk_heartbeart_time"));
        DtkConfig.getInstance().setAppTag("Aph");
        DtkConfig.getInstance().setVersion("6.3.6.1");
        DtkConfig.getInstance().setDirectDispatch(false);

        initScreenMetrics();
        DeviceUuidFactory.init(context);
    }

    /**
     * 立即请求站点信息（主、备）
     */
    public void requestSiteInfo() {
        // Both sites are requested when either is still unknown, so a known one is fetched again
        // as well. Replies reach handler as function 232 and are matched by event id.
        if (mainSiteInfo.equals("") || backupSiteInfo.equals("")) {
            mainSiteRequestId = RequestAPI.requestSiteInfo(handler, true);
            backupSiteRequestId = RequestAPI.requestSiteInfo(handler, false);
        }
    }

    public static Map<String, String> getConfigMap() {
        return configMap;
    }

    public static void putConfig(String key, String value) {
        // Upper-cases the key, so a null key throws NullPointerException.
        configMap.put(key.toUpperCase(), value);
    }

    public HashMap<String, CodeMessage> getCodeMessageMap() {
        return codeMessageMap;
    }

    /**
     * Swaps the whole map reference instead of editing it, so a reader holding the old map keeps a
     * consistent table. The volatile field lets the code-table load thread's new map be seen by
     * other threads.
     */
    public synchronized void setCodeMessageMap(HashMap<String, CodeMessage> map) {
        HsConfiguration.codeMessageMap = map;
    }

    public List<CloudMarketConfig> getCloudMarketList() {
        return cloudMarketList;
    }

    /**
     * CloudFileConfig's load thread calls this; the list reference is replaced, not merged.
     */
    public void setCloudMarketList(List<CloudMarketConfig> marketList) {
        HsConfiguration.cloudMarketList = marketList;
    }

    /**
     * Static shortcut that throws NullPointerException until init has created the runtime config.
     */
    public static void setConfig(String key, String value) {
        HsConfiguration.getInstance().getRuntimeConfig().setConfig(key, value);
    }

    public RuntimeConfig getRuntimeConfig() {
        return runtimeConfig;
    }

    public ParamConfig getParamConfig() {
        return paramConfig;
    }

    public TradeInfoConfig getTradeInfoConfig() {
        return tradeInfoConfig;
    }

    public RequirmentConfig getRequirementConfig() {
        return requirementConfig;
    }

    /**
     * Builds and loads the trade system config on the first call that finds it null.
     */
    public TradeSysConfig getTradeSysConfig() {
        initTradeSysConfig();
        return tradeSysConfig;
    }

    public void initTradeSysConfig() {
        if (tradeSysConfig == null) {
            tradeSysConfig = new TradeSysConfig(context);
            tradeSysConfig.load();
        }
    }

    /**
     * Creates the service config if missing, otherwise keeps the same instance and calls reload on
     * it; initQuoteItemConfig follows the same pattern.
     */
    public void initServiceConfig() {
        if (serviceConfig == null) {
            serviceConfig = new ServiceConfig(context);
        } else {
            serviceConfig.reload();
        }
    }

    public void initQuoteItemConfig() {
        if (quoteItemConfig == null) {
            quoteItemConfig = new QuoteItemConfig(context);
        } else {
            quoteItemConfig.reload();
        }
    }

    public void setInitDone(boolean flag) {
        initDone = flag;
    }

    public boolean isInitDone() {
        return initDone;
    }

    // 判断是否完成初始化
    private boolean initDone = false;

    /**
     * Created by a field initializer while the singleton is built at class load, so it uses that
     * thread's looper. Messages with null or non-event obj are ignored. 5006 is recorded and
     * logged, 300 goes to ParamConfig, 232 fills main or backup site info, and 654 builds a
     * MacsLayerInfoPacket from the body.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.obj == null) {
                return;
            }

            if (msg.obj instanceof INetworkEvent) {
                INetworkEvent networkEvent = (INetworkEvent) msg.obj;
                // 处理行情初始化请求返回
                if (networkEvent.getFunctionId() == 5006) {
                    lastNetworkEvent = networkEvent;

                    QuoteSimpleInitPacket packet = new QuoteSimpleInitPacket(networkEvent.getMessageBody());
                    HsLog.info("初始化 市场数量", packet.getMarketList() != null ? packet
                            .getMarketList().size() + "" : "null");

                }
                if (networkEvent.getFunctionId() == 300) {
                    HsConfiguration.this.paramConfig
                            .handleNetworkEvent(networkEvent);
                }
                else if (232 == networkEvent.getFunctionId()) { // 站点信息请求
                    MacsSiteInfoePacket macsSiteInfoePacket = new MacsSiteInfoePacket(
                            networkEvent.getMessageBody());
                    String infoString = macsSiteInfoePacket.getSiteInfo();

                    // A reply matching neither id, e.g. a late one after its id was reset to -1,
                    // is discarded.
                    if (networkEvent.getEventId() == mainSiteRequestId) {
                        mainSiteRequestId = -1;
                        mainSiteInfo = infoString;
                    }
                    else if (networkEvent.getEventId() == backupSiteRequestId) {
                        backupSiteRequestId = -1;
                        backupSiteInfo = infoString;
                    }
                } else if (networkEvent.getFunctionId() == 654) {// 中间层
                    new MacsLayerInfoPacket(networkEvent.getMessageBody());
                }
            }
        }
    };

    /**
     * 标识参数是否已更新完毕
     */
    public void markParamUpdateDone() {
        this.paramUpdateDone = true;
    }

    /**
     * 标识quote登录成功
     */
    public void markQuoteLoginDone() {
        this.quoteLoginDone = true;
    }

    /**
     * 标识H5行情登录成功
     */
    public void markH5LoginDone(){this.h5QuoteLoginSuccess = true;}

    /**
     * 重置参数更新及quote登录标识
     */
    public void resetLoginFlags() {
        // quoteLoginDone starts true, so only this reset can make it false; h5QuoteLoginSuccess is
        // not reset here.
        paramUpdateDone = false;
        quoteLoginDone = false;
    }

    private boolean h5Flag = false;

    public void setSiteConnected(boolean connected) {
        siteConnected = connected;
    }

    public String getLaunchTimestamp() {
        return launchTimestamp;
    }

    /** 记下启动日期（已格式化）到运行配置 */
    public void setLaunchDate(String date) {
        getRuntimeConfig().setConfig("launch_date", date);
    }


    public void setH5Flag(boolean value){
        h5Flag = value;
    }


    /**
     * 判断参数及quote登录是否完成
     */
    public boolean isReadyForH5() {
        // All three flags must be true; e.g. after resetLoginFlags and markParamUpdateDone but
        // before markQuoteLoginDone, this returns false.
        boolean ready = quoteLoginDone && paramUpdateDone && h5QuoteLoginSuccess;
        System.out.println("========H5QuoteConnectSuccess==" + h5QuoteLoginSuccess+"--paramUpdateOver-" + paramUpdateDone+"===H5QuoteLoginSucces=" + h5QuoteLoginSuccess);
        return ready;
    }

    /**
     * 将配置刷新到存储中
     */
    public void flushConfigs() {
        // Needs init to have created the runtime config, parameter config and winner manager.
        runtimeConfig.saveConfig();
        paramConfig.saveAllToStorage();
        winnerDataManager.save();
    }

    /**
     * Records totals and flushes storage before shutting down push and the network worker.
     */
    public void destroy() {
        Log.d(HsConfiguration.class.getSimpleName(), "onDestroy");
        SiteOffer siteOffer = SiteOffer.getInstance();
        siteOffer.release();

        tradeInfoConfig.clearSessionList();

        // Adds this session's traffic to the stored total; e.g. stored 1000 plus 250 saves "1250".
        // flushConfigs below persists it together with first_time "false".
        long history = runtimeConfig.getLong("flow_history")
                + MacsNetManager.getTotalTraffic();
        runtimeConfig.setConfig("flow_history", String.valueOf(history));
        runtimeConfig.setConfig("first_time", "false");

        flushConfigs();
        AutoPushUtil.shutdown();
        NetworkDataWorker.getInstance().shutdown();

    }

    // 将user_telephone、user_cert从数据库迁移到运行配置中
    private void restoreUserInfo() {
        // Migrates only when both values exist, so a phone without a certificate stays in the
        // database. Each value is deleted after copying, so later launches skip the migration.
        DBUtils dbUtils = DBUtils.getInstance(context);
        String userTele = dbUtils.getValue("op_station");
        String cert = dbUtils.getValue("VC-CERT");
        if (!TextUtils.isEmpty(userTele) && !TextUtils.isEmpty(cert)) {
            getInstance().getRuntimeConfig().setConfig("user_telephone", userTele);
            dbUtils.delete("op_station");

            getInstance().getRuntimeConfig().setConfig("user_cert", cert);
            dbUtils.delete("VC-CERT");
        }
    }

    private void enableDtkLogIfDebug() {
        // Only ever switches packet logging on; a false parameter leaves the SDK setting as it
        // was.
        if (getParamConfig().getBoolean("dtk_log_packet_debug")) {
            DtkConfig.getInstance().setLogPacket(true);
        }
    }

    private void initScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (null != windowManager) {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }
    }

    /**
     * Setting a phone always marks the user registered; nothing in this class clears is_registed.
     */
    public void setUserTelephone(String user_telephone) {
        getRuntimeConfig().setConfig("user_telephone", user_telephone);
        getRuntimeConfig().setConfig("is_registed", "true");
    }

    private String userName;

    /**
     * Kept only in memory for this process; returns the value just stored.
     */
    public String setUserName(String name) {
        this.userName = name;
        return this.userName;
    }

    public String getUserName() {
        return this.userName;
    }

    /**
     * In-memory map with no locking; setIntegerCache replaces it wholesale, and callers share the
     * returned instance.
     */
    private HashMap<String, Integer> integerCache = new HashMap<String, Integer>();

    public HashMap<String, Integer> getIntegerCache() {
        return integerCache;
    }

    public void setIntegerCache(HashMap<String, Integer> integerCache) {
        this.integerCache = integerCache;
    }

    /**
     * Returns a second QuoteItemConfig, separate from quoteItemConfig, built and reloaded once on
     * the first call.
     */
    public QuoteItemConfig getQuoteItemConfigInit() {
        initExtQuoteItemConfig();
        return extQuoteItemConfig;
    }

    public BindAccountconfig getBindAccountConfig() {
        return bindAccountConfig;
    }

    public void initExtQuoteItemConfig() {
        if (extQuoteItemConfig == null) {
            extQuoteItemConfig = new QuoteItemConfig(context);
            extQuoteItemConfig.reload();
        }
    }

    /**
     * The nickname lives in the userInfo shared preferences rather than runtime config; it is an
     * empty string until set.
     */
    public String getUserNickname(){
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        return sp.getString("user_info_nickname", "");
    }

    /**
     * apply() writes to disk in the background, but getUserNickname sees the new value
     * immediately.
     */
    public void setUserNickname(String nickname){
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sp.edit().putString("user_info_nickname", nickname).apply();
    }
}
