// Stand-in of the host platform: see the README.
package com.belrorel.core;

public class PersistenceException extends Exception {

	private static final long serialVersionUID = 1L;

	public PersistenceException() {
	}

	public PersistenceException(String message) {
		super(message);
	}

	public PersistenceException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
