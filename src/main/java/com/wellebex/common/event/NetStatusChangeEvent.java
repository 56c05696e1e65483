package com.wellebex.common.event;

/**
 * Posted when the device's network connectivity changes.
 */
public class NetStatusChangeEvent {

    private final boolean connected;

    public NetStatusChangeEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
