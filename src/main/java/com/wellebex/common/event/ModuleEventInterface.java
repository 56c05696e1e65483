package com.wellebex.common.event;

/**
 * A module's handler of module events, registered with {@link ModuleEventBusRouter}.
 */
public interface ModuleEventInterface {

    void handleEvent(Object event);

    /** The module name events address this handler by. */
    String getModuleName();
}
