package com.belrorel.installer.util;

/**
 * Console log of the installer's tools: info goes to the standard output, errors to the standard
 * error, each with its stack trace when one is given.
 */
public class Log {

	public static void info(String message, Throwable t) {
		System.out.println(message);
		if (t != null)
			t.printStackTrace(System.out);
	}

	public static void error(String message, Throwable t) {
		System.err.println(message);
		// printStackTrace() with no argument writes to standard error, like the message.
		if (t != null)
			t.printStackTrace();
	}
}
