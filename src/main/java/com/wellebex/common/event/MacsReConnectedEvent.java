package com.wellebex.common.event;

/**
 * Posted when the trade (MACS) connection has been set up again.
 */
public class MacsReConnectedEvent {

    private final boolean connected;

    public MacsReConnectedEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
