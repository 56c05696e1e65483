package com.wellebex.quote.activity;

import android.app.Application;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.quote.QuoteStandIn;
import com.wellebex.standin.StandInServers;

/** The app as the quote settings pages find it: stand-ins, quote session and the contract code table. */
public final class Start {

    private Start() {
    }

    public static StandInServers app(Application app) throws Exception {
        StandInServers servers = QuoteStandIn.start(app);
        // a site query of an earlier test may have been answered without site info
        HsConfiguration.mainSiteInfo = "";
        HsConfiguration.backupSiteInfo = "";
        HsConfiguration configuration = HsConfiguration.getInstance();
        if (configuration.getCodeMessageMap() == null || !configuration.getCodeMessageMap().containsKey("RB2910")) {
            configuration.getCodeFileConfig().refresh();
            QuoteStandIn.await("the code table", () -> configuration.getCodeMessageMap() != null
                    && configuration.getCodeMessageMap().containsKey("RB2910"));
        }
        return servers;
    }
}
