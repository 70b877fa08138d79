// Stand-in of the host platform: see the README.
package com.belrorel.webservice.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates of the web services, as 'yyyy-MM-dd HH:mm:ss.SSS'.
 */
public class WSUtil {

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	/**
	 * The date, or null when the text is not one.
	 */
	public static Date convertStringToDate(String date) {
		try {
			return new SimpleDateFormat(FORMAT).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String convertDateToString(Date date) {
		return date != null ? new SimpleDateFormat(FORMAT).format(date) : null;
	}
}
