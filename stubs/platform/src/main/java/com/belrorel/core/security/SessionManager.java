// Stand-in of the host platform: see the README.
package com.belrorel.core.security;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The open sessions, in memory.
 */
public class SessionManager {

	private static final SessionManager instance = new SessionManager();

	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

	public static SessionManager get() {
		return instance;
	}

	public Session newSession(User user) {
		Session session = new Session(user);
		sessions.put(session.getSid(), session);
		return session;
	}

	/**
	 * The open session of the sid, or null.
	 */
	public Session get(String sid) {
		return sid == null ? null : sessions.get(sid);
	}
}
