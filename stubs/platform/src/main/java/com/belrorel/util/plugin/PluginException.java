// Stand-in of the host platform: see the README.
package com.belrorel.util.plugin;

public class PluginException extends Exception {

	private static final long serialVersionUID = 1L;

	public PluginException(String message) {
		super(message);
	}
}
