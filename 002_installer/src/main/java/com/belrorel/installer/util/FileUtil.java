/*
 * Tells whether the JVM runs on Windows, judging by the os.name property.
 */
package com.belrorel.installer.util;

public class FileUtil {

	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}
}
