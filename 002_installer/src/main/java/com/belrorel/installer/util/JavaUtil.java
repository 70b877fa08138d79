/*
 * Finds a Java installation directory in the Windows registry by reading a CurrentVersion value
 * under a JavaSoft key, then reading JavaHome from the subkey named by that version. getJDK and
 * getJRE each try the JDK key first, then a second key, and return null if neither yields a home.
 */
package com.belrorel.installer.util;

import com.belrorel.installer.update.WindowsRegistry;

public class JavaUtil {

	/**
	 * Prints both lookups so they can be checked by hand.
	 */
	public static void main(String[] args) {
		System.out.println("JDK: " + getJDK());
		System.out.println("JRE: " + getJRE());
	}

	public static String getJDK() {
		String javaHome = null;
		String cv = WindowsRegistry
				.read("HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\JDK",
						"CurrentVersion");
		if (cv != null) {
			Log.info("Java current version: " + cv, null);
			// The version is appended as a subkey name, e.g. CurrentVersion "17" is read from the
			// JDK key's subkey "17".
			javaHome = WindowsRegistry.read(
					"HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\JDK\\" + cv,
					"JavaHome");
			// A missing JavaHome falls through to the next key instead of returning.
			if (javaHome != null)
				return javaHome;
		}

		cv = WindowsRegistry
				.read("HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Java Development Kit",
						"CurrentVersion");
		if (cv != null) {
			Log.info("Java current version: " + cv, null);
			javaHome = WindowsRegistry.read(
					"HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Java Development Kit\\"
							+ cv, "JavaHome");
			if (javaHome != null)
				return javaHome;
		}

		Log.info(
				"Unable to find a JDK in the registry, check the filesystem",
				null);
		// Every non-null result has already returned, so this is always null.
		return javaHome;
	}

	public static String getJRE() {
		String javaHome = null;
		// This reads the same JDK key as getJDK, so a JDK home is returned here when one is
		// registered.
		String cv = WindowsRegistry
				.read("HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\JDK",
						"CurrentVersion");
		if (cv != null) {
			Log.info("Java current version: " + cv, null);
			javaHome = WindowsRegistry.read(
					"HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\JDK\\" + cv,
					"JavaHome");
			if (javaHome != null)
				return javaHome;
		}

		// Fallback when no JDK home was found.
		cv = WindowsRegistry
				.read("HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Java Runtime Environment",
						"CurrentVersion");
		if (cv != null) {
			Log.info("Java current version: " + cv, null);
			javaHome = WindowsRegistry
					.read("HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Java Runtime Environment\\"
							+ cv, "JavaHome");
			if (javaHome != null)
				return javaHome;
		}

		Log.info(
				"Unable to find a JRE in the registry, check the filesystem",
				null);
		return javaHome;
	}
}
