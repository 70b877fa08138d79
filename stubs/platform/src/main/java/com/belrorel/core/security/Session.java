// Stand-in of the host platform: see the README.
package com.belrorel.core.security;

import java.util.UUID;

/**
 * A user's session, known by its sid.
 */
public class Session {

	private final String sid = UUID.randomUUID().toString();

	private final long userId;

	private final String username;

	public Session(User user) {
		userId = user.getId();
		username = user.getUsername();
	}

	public String getSid() {
		return sid;
	}

	public long getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}
}
