package com.wellebex.quote.eventbus;

import com.wellebex.business.utils.DrawLineTradeUtils;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.event.ModuleEventInterface;

/**
 * Handles the events posted to "quote_module": after a trade login (init_drawline) the draw-line
 * and stop-loss service takes the new session's values and logs in. "requestlayout" reaches the
 * open contract detail screen through its own subscription.
 */
public class QuoteEventBusHandler implements ModuleEventInterface {
    @Override
    public void handleEvent(Object event) {
        EventAction eventAction = (EventAction) event;
        if ("init_drawline".equals(eventAction.getAction())) {
            DrawLineTradeUtils.loadSessionParams();
        }
    }

    @Override
    public String getModuleName() {
        return "quote_module";
    }
}
