package com.wellebex.common.inter;

/**
 * Links the shared screens to the host app's handler ({@link HsInterface}). The link works from
 * init until stop (a kick-out stops it) and only while a handler is registered.
 */
public class HsMsgManager {

    private static final HsMsgManager INSTANCE = new HsMsgManager();

    private volatile HsInterface msgHandler;
    private volatile boolean started;
    private volatile Object currentMessage;

    public static HsMsgManager getInstance() {
        return INSTANCE;
    }

    public void register(HsInterface handler) {
        this.msgHandler = handler;
    }

    public void init() {
        started = true;
    }

    public void stop() {
        started = false;
        currentMessage = null;
    }

    public boolean isEnabled() {
        return started && msgHandler != null;
    }

    public HsInterface getMsgHandler() {
        return msgHandler;
    }

    /** The message the host app is showing, null when none. */
    public Object getCurrentMessage() {
        return currentMessage;
    }
}
