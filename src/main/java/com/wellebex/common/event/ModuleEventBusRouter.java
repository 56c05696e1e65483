package com.wellebex.common.event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands each {@link EventAction} posted on the default EventBus to the handler registered under
 * the event's module name, on the main thread. Events without a module, or for a module that has
 * no handler, reach only the ordinary subscribers. A later handler for a module replaces the
 * earlier one.
 */
public class ModuleEventBusRouter {

    private static final ModuleEventBusRouter INSTANCE = new ModuleEventBusRouter();

    private final Map<String, ModuleEventInterface> handlers = new ConcurrentHashMap<>();

    public static ModuleEventBusRouter getInstance() {
        return INSTANCE;
    }

    public void register(ModuleEventInterface handler) {
        handlers.put(handler.getModuleName(), handler);
        synchronized (this) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAction(EventAction event) {
        String module = event.getModuleName();
        ModuleEventInterface handler = module == null ? null : handlers.get(module);
        if (handler != null) {
            handler.handleEvent(event);
        }
    }
}
