/*
 * Static entry points through which the host Application sets up the main module. init loads the
 * main page config and registers the module's EventBus handler, and does so only on its first
 * call. initPush registers each push provider whose manifest meta-data key is set, then starts the
 * push service and stores the result in pushEnabled. initPbMobile only hands the application to
 * HsPbMobileProxy. No order among the three calls is enforced here.
 */
package com.wellebex.main.application;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.wellebex.business.paHall.HsPbMobileProxy;
import com.wellebex.common.config.PageConfig;
import com.wellebex.common.event.ModuleEventBusRouter;
import com.wellebex.common.router.JTRouter;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.SystemUtil;
import com.wellebex.main.R;
import com.wellebex.main.eventbus.MainEventBusHandler;
import com.wellebex.push.HsPushProxy;

public class MainApplication {
    /**
     * Set by initPush to the result of HsPushProxy.initPushService; stays false until initPush
     * runs.
     */
    public static volatile boolean pushEnabled;
    private static volatile boolean init = false;

    /**
     * Only the first call does any work; every later call returns at once.
     */
    public static void init(Application application){
        //防止重复初始化
        if (init) {
            return;
        } else {
            init = true;
        }
        //初始化配置信息
        PageConfig.getInstance(application).loadConfig(R.raw.main_page_config);
        //模块EventBus
        ModuleEventBusRouter.getInstance().register(new MainEventBusHandler());
    }

    /**
     * Providers are registered by class name through reflection, only when their manifest key is
     * non-empty. If a class cannot be loaded, the exception is caught and logged, and any
     * registration after it in this block is skipped. Push still starts below.
     */
    public static void initPush(Application application){
        try {
            //极光推送Provider
            if (!TextUtils.isEmpty(readMetaData(application, "JPUSH_APPKEY"))) {
                JTRouter.registerProviderClass("/push/jpush", (Class) Class.forName("com.wellebex.push.impl.JPushProvider"));
            }
            //个推Provider
            if (!TextUtils.isEmpty(readMetaData(application, "GETUI_APPID"))) {
                JTRouter.registerProviderClass("/push/getui", (Class) Class.forName("com.wellebex.push.impl.GTPushProvider"));
            }
        } catch (Exception e) {
            HsLog.debug(e.getMessage());
        }
        //是否开启推送服务
        boolean isDebug = Boolean.parseBoolean(SystemUtil.getBuildConfigValue("com.wellebex.winner", "DEBUG") + "");
        pushEnabled = HsPushProxy.initPushService(application, isDebug);
    }

    public static void initPbMobile(Application application){
        HsPbMobileProxy.init(application);
    }

    /**
     * 读取应用程序Manifest中配置的metaData
     */
    private static String readMetaData(Application application, String key) {
        // Returns null when the package lookup fails.
        String value = null;
        try {
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            value = appInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            HsLog.debug(e.getMessage());
        }
        return value;
    }
}
