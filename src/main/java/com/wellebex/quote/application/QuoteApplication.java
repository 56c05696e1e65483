/*
 * Registers the quote module once per process: the first init call adds the market view to
 * ViewMapping and the event handler to ModuleEventBusRouter, and later calls return at once. The
 * application argument is not used.
 */
package com.wellebex.quote.application;

import android.app.Application;

import com.wellebex.business.home.manager.ViewMapping;
import com.wellebex.common.event.ModuleEventBusRouter;
import com.wellebex.quote.eventbus.QuoteEventBusHandler;
import com.wellebex.quote.view.MainMarketView;

/**
 * 行情模块业务入口: registers the market view ("1-21-31") of the main screen and the
 * "quote_module" event handler.
 */
public class QuoteApplication {
    private static volatile boolean initialized = false;

    public static void init(Application application) {
        if (initialized) {
            return;
        }
        // The flag is set before registering, so a call made during registration returns without
        // registering again.
        initialized = true;
        ViewMapping.getInstance().register("1-21-31", "行情", MainMarketView.class);
        ModuleEventBusRouter.getInstance().register(new QuoteEventBusHandler());
    }
}
