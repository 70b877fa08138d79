// Stand-in of the host platform: see the README.
package com.belrorel.util.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The platform's settings, from the context.properties on the classpath.
 */
public class ContextProperties extends Properties {

	private static final long serialVersionUID = 1L;

	public ContextProperties() {
		try (InputStream in = ContextProperties.class.getResourceAsStream("/context.properties")) {
			load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The integer value of the key, or null when it has none.
	 */
	public Integer getInt(String key) {
		String value = getProperty(key);
		return value == null || value.isBlank() ? null : Integer.valueOf(value.trim());
	}

	public int getInt(String key, int defaultValue) {
		Integer value = getInt(key);
		return value != null ? value : defaultValue;
	}
}
