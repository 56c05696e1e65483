/*
 * Handles trade events from the shared event bus under the module name "trade_module", dispatching
 * on each EventAction's action string. "event_quote_refresh_hold" starts a new holdings query.
 * "set_trade_istrue" raises the runtime trade flag. Any other action is ignored.
 */
package com.wellebex.trade.eventbus;

import com.wellebex.common.event.EventAction;
import com.wellebex.common.event.ModuleEventInterface;
import com.wellebex.trade.constant.TradeKeys;
import com.wellebex.trade.constant.TradeRunTimeValue;
import com.wellebex.trade.home.inter.RequestQueueListener;
import com.wellebex.trade.home.presenter.FutureTradeNetPresenter;

public class TradeEventBusHandler implements ModuleEventInterface {
    @Override
    public void handleEvent(Object event) {
        // The cast assumes every event sent to this module is an EventAction; anything else throws
        // ClassCastException.
        EventAction eventAction = (EventAction) event;
        switch (eventAction.getAction()) {
            case "event_quote_refresh_hold":
                // A new presenter is built for each event, with a listener that ignores the
                // results, so this path only triggers the request.
                FutureTradeNetPresenter futureTradeNetPresenter = new FutureTradeNetPresenter(new RequestQueueListener() {
                    @Override
                    public boolean onPacketReceived(String packetName) {
                        return false;
                    }

                    @Override
                    public void onRefreshComplete() {

                    }
                });
                futureTradeNetPresenter.requestPacket(TradeKeys.holdQueryPacketKey);
                break;
            case "set_trade_istrue":
                TradeRunTimeValue.tradeFlag = true;
                break;
            default:
                break;
        }
    }

    @Override
    public String getModuleName() {
        return "trade_module";
    }
}
