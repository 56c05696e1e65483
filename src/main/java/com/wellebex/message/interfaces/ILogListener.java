/*
 * Receives communication log lines together with a level. The constants are bracketed tags marking
 * connection, template sync, login, heartbeat and SP send, receive and timeout events in those
 * lines. EmptyLogInterceptor discards every line, for callers that need a listener but want no
 * logging.
 */
package com.wellebex.message.interfaces;

/**
 * 通讯日志记录器
 *
 * @see EmptyLogInterceptor
 */
public interface ILogListener {
    String EVENT_CONNECTING       = "[EVENT_CONNECTING]";
    String EVENT_NETWORK_UNAVAILABLE = "[EVENT_NETWORK_UNAVAILABLE]";
    String EVENT_CONNECTED_FAIL = "[EVENT_CONNECTED_FAIL]";
    String EVENT_TEMPLATE_SYNC_SUCCESS = "[EVENT_TEMPLATE_SYNC_SUCCESS]";
    String EVENT_LOGIN_FAILED = "[EVENT_LOGIN_FAILED]";
    String EVENT_LOGIN_SUCCESS = "[EVENT_LOGIN_SUCCESS]";
    String EVENT_RE_CONNECTED = "[EVENT_RE_CONNECTED]";

    String HEARTBEAT_SEND = "[HEARTBEAT_SEND]";
    String HEARTBEAT_RECEIVED ="[HEARTBEAT_RECEIVED]";
    String HEARTBEAT_TIMEOUT = "[HEARTBEAT_TIMEOUT]";
    String SP_SEND = "[SP_SEND]";
    String SP_RECEIVED = "[SP_RECEIVED]";

    String SP_TIMEOUT = "[SP_TIMEOUT]";

    class EmptyLogInterceptor implements ILogListener {

        @Override
        public void log(String message, int level) {
        }
    }

    void log(String message, int level);
}
