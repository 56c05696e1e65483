package com.wellebex.message.interfaces;

import com.wellebex.message.net.SessionEvents;

/**
 * Session life-cycle events (connecting, template sync, login, reconnect, kick-off).
 *
 * @see IH5Session#initiate(IOnSessionEvent)
 */
public interface IOnSessionEvent {

    void onSessionEvent(SessionEvents event, String message, IH5Session session);
}
