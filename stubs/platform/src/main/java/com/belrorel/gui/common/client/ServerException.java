// Stand-in of the host platform: see the README.
package com.belrorel.gui.common.client;

/**
 * The error a GUI service gives its caller.
 */
public class ServerException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServerException(String message) {
		super(message);
	}
}
