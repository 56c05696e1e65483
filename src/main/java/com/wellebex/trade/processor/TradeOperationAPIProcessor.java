package com.wellebex.trade.processor;

import com.wellebex.business.processor.OpenAPIProcessor;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.TradeInfoConfig;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.model.Session;

import org.greenrobot.eventbus.EventBus;

/**
 * "TradeOperation" of the open API: "check" answers whether the given trade account is the one
 * logged in; "logout" logs the current trade session out (the trade home resets itself).
 */
public class TradeOperationAPIProcessor implements OpenAPIProcessor {

    @Override
    public String process(String key, String param) {
        TradeInfoConfig trade = HsConfiguration.getInstance().getTradeInfoConfig();
        Session session = trade.getCurrentSession();
        if ("check".equals(key)) {
            return String.valueOf(trade.isTradeLoggedIn() && session != null && param != null
                    && param.equals(session.getFundAccount()));
        } else if ("logout".equals(key)) {
            if (session == null) {
                return "false";
            }
            trade.logoutTrade();
            EventBus.getDefault().post(new EventAction("trade_login_invalid"));
            return "true";
        }
        return null;
    }
}
