// Stand-in of the host platform: see the README.
package com.belrorel.util.io;

public class FileUtil {

	/**
	 * The extension of the file name, lower case, or "" when it has none.
	 */
	public static String getExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
	}
}
