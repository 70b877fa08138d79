// Stand-in of the host platform: see the README.
package com.belrorel.core.security.authentication;

public class AuthenticationException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuthenticationException() {
	}

	public AuthenticationException(String message) {
		super(message);
	}
}
