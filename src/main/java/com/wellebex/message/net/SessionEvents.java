package com.wellebex.message.net;

/** Events a session reports through IOnSessionEvent.onSessionEvent. */
public enum SessionEvents {
    CONNECETING, CONNECTED_FAIL, NETWORK_UNAVAILABLE, TEMPLATE_SYNC_SUCCESS, TEMPLATE_SYNC_FAILED,
    LOGIN_SUCCESS, LOGIN_FAILED, RE_CONNECETED, USER_KICK_OFF
}
