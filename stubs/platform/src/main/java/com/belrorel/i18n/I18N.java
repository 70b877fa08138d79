// Stand-in of the host platform: see the README.
package com.belrorel.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class I18N {

	/**
	 * The text of the key in the locale, from the bundle i18n/messages, or the key itself.
	 */
	public static String message(String key, Locale locale) {
		try {
			return ResourceBundle.getBundle("i18n.messages", locale).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
