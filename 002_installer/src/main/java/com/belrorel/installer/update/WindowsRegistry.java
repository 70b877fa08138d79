package com.belrorel.installer.update;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Reads values of the Windows registry through the reg command.
 */
public class WindowsRegistry {

	/**
	 * Asks <code>reg query "location" /v key</code> and takes the value from the line that names
	 * the key, in the form "key    REG_SZ    value".
	 * 
	 * @return the value, or null when the registry has none or cannot be asked
	 */
	public static String read(String location, String key) {
		try {
			// stderr is merged into stdout so reading one stream drains both and the process can't
			// block on a full buffer.
			Process process = new ProcessBuilder("reg", "query", location, "/v", key).redirectErrorStream(true)
					.start();
			String value = null;
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					// Splits on exactly four spaces into at most three parts, so spaces inside the
					// value survive. Example: "JavaHome    REG_SZ    C:\jdk" gives "JavaHome",
					// "REG_SZ", "C:\jdk".
					String[] parts = line.trim().split(" {4}", 3);
					// When several lines match, the last one wins.
					if (parts.length == 3 && parts[0].equals(key) && parts[1].startsWith("REG_"))
						value = parts[2];
				}
			}
			// A non-zero exit gives null even if a value was read.
			return process.waitFor() == 0 ? value : null;
		} catch (Exception e) {
			// Any failure, including a system with no reg command, gives null.
			return null;
		}
	}
}
