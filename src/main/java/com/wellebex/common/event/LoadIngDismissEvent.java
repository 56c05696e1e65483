package com.wellebex.common.event;

/**
 * Tells a screen waiting on the trade connection to close its progress dialog: type 0 done,
 * 1 server error, 2 the request was refused.
 */
public class LoadIngDismissEvent {

    private final int type;

    public LoadIngDismissEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
