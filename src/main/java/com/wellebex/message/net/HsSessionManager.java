/*
 * Holds one session per id in a static map: getSession returns the stored session or creates,
 * names and stores an HsH5Session, and rejects a null or empty id with HsSessionException;
 * removeSession ignores such ids.
 */
package com.wellebex.message.net;

import com.wellebex.message.HsSessionException;
import com.wellebex.message.interfaces.IH5Session;

import java.util.HashMap;

public class HsSessionManager {
	
	private static final HashMap<String, IH5Session> sessions = new HashMap<String, IH5Session>();
	
	public static IH5Session getSession(String sessionId) throws HsSessionException{
		if (sessionId == null || sessionId.isEmpty()) {
			throw new HsSessionException("session id can't null.");
		}
		if (sessions.containsKey(sessionId)) {
			return sessions.get(sessionId);
		}
		HsH5Session session = new HsH5Session();
		session.setSessionId(sessionId);
		sessions.put(sessionId, session);
		return session;
	}

	public static void removeSession(String sessionId) {
		if (sessionId == null || sessionId.isEmpty()) {
			return;
		}
		sessions.remove(sessionId);
	}
}
