// Stand-in of the host platform: see the README.
package com.belrorel.webservice;

public class WebserviceException extends Exception {

	private static final long serialVersionUID = 1L;

	public WebserviceException() {
	}

	public WebserviceException(String message) {
		super(message);
	}
}
