/*
 * Sets up the trade module once: init stores the Application, loads the trade page config, maps
 * the "trade" action to FutureTradeView, registers the module's event-bus handler and configures
 * DtkConfig with a timeout, tag and version. Calls to init after the first do nothing.
 * getApplication throws until init has run, so init has to come first.
 */
package com.wellebex.trade.application;

import android.app.Application;

import com.wellebex.armo.sdk.common.config.DtkConfig;
import com.wellebex.business.home.manager.ViewMapping;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.PageConfig;
import com.wellebex.common.event.ModuleEventBusRouter;
import com.wellebex.trade.BuildConfig;
import com.wellebex.trade.R;
import com.wellebex.trade.eventbus.TradeEventBusHandler;
import com.wellebex.trade.home.FutureTradeView;

/**
 * @desc: 期货模块业务入口
 **/
public class TradeApplication  {
    /**
     * Volatile so a thread calling getApplication sees the flag that init set.
     */
    private volatile static boolean initialized = false;
    private static Application application;

    public static void init(Application application) {
        if (!initialized) {
            TradeApplication.application = application;
            initialized = true;
            PageConfig.getInstance(TradeApplication.application).loadConfig(R.raw.trade_page_config);
            registerViewMapping("trade", "交易", FutureTradeView.class);
            ModuleEventBusRouter.getInstance().register(new TradeEventBusHandler());
            initDtkConfig();
        }
    }

    private static void initDtkConfig() {
        DtkConfig.getInstance().setApplication(application);
        // The SDK timeout is taken from the network_timeout parameter when init runs.
        DtkConfig.getInstance().setTimeout(HsConfiguration.getInstance().getParamConfig().getInt("network_timeout"));
        DtkConfig.getInstance().setAppTag("Aph");
        DtkConfig.getInstance().setVersion(BuildConfig.VERSION_NAME);
    }

    private static void registerViewMapping(String actionId, String tagName, Class viewClass) {
        ViewMapping.getInstance().register(actionId, tagName, viewClass);
    }

    public static Application getApplication() {
        if (initialized) {
            return application;
        }
        throw new IllegalStateException("TradeApplication 尚未初始化");
    }
}
