// Stand-in of the host platform: see the README.
package com.belrorel.core.security.authorization;

public class PermissionException extends Exception {

	private static final long serialVersionUID = 1L;

	public PermissionException() {
	}

	public PermissionException(String message) {
		super(message);
	}
}
