/*
 * Checks that ModuleEventBusRouter passes each EventAction posted on the default EventBus to the
 * one handler registered under that event's module name. A recording handler keeps every event it
 * receives, so the tests can count deliveries and compare identity. Handlers go onto the instance
 * from getInstance and are never removed here, so each test uses module names of its own, prefixed
 * router_test_, to keep registrations from other tests out of its counts.
 */
package com.wellebex.common.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModuleEventBusRouterTest {

    /**
     * Stores every handleEvent argument in order and reports the module name fixed at
     * construction, which is what the router matches against the event's module.
     */
    private static class RecordingHandler implements ModuleEventInterface {
        final String module;
        final List<Object> events = new ArrayList<>();

        RecordingHandler(String module) {
            this.module = module;
        }

        @Override
        public void handleEvent(Object event) {
            events.add(event);
        }

        @Override
        public String getModuleName() {
            return module;
        }
    }

    @Test
    public void postedEventReachesOnlyTheHandlerOfItsModule() {
        RecordingHandler trade = new RecordingHandler("router_test_trade");
        RecordingHandler main = new RecordingHandler("router_test_main");
        ModuleEventBusRouter.getInstance().register(trade);
        ModuleEventBusRouter.getInstance().register(main);

        EventAction event = new EventAction("router_test_trade", "event_quote_refresh_hold");
        // The assertions run right after post returns, so they rely on the handler having been
        // called on the posting thread.
        EventBus.getDefault().post(event);

        assertEquals(1, trade.events.size());
        // The handler gets the posted object itself, not a copy.
        assertSame(event, trade.events.get(0));
        assertEquals("event_quote_refresh_hold", ((EventAction) trade.events.get(0)).getAction());
        assertTrue(main.events.isEmpty());
    }

    @Test
    public void eventWithoutModuleOrForUnknownModuleReachesNoHandler() {
        RecordingHandler handler = new RecordingHandler("router_test_quote");
        ModuleEventBusRouter.getInstance().register(handler);

        // The one-argument event carries an action but no module. Neither it nor an event for a
        // module nobody registered may reach this handler.
        EventBus.getDefault().post(new EventAction("requestlayout"));
        EventBus.getDefault().post(new EventAction("router_test_nobody", "requestlayout"));

        assertTrue(handler.events.isEmpty());
    }

    @Test
    public void laterHandlerForAModuleReplacesTheEarlierOne() {
        RecordingHandler first = new RecordingHandler("router_test_replace");
        RecordingHandler second = new RecordingHandler("router_test_replace");
        ModuleEventBusRouter.getInstance().register(first);
        // A second registration under the same module name takes the place of the first, so only
        // the later handler receives the event.
        ModuleEventBusRouter.getInstance().register(second);

        EventBus.getDefault().post(new EventAction("router_test_replace", "set_trade_istrue"));

        assertTrue(first.events.isEmpty());
        assertEquals(1, second.events.size());
    }
}
