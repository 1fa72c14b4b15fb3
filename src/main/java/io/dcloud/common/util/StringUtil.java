/*
 * Formats with the US locale, so digits and decimal points stay ASCII.
 */
package io.dcloud.common.util;

import java.util.Locale;

/**
 * Text helpers.
 */
public class StringUtil {

	public static String format(String format, Object... args) {
		return String.format(Locale.US, format, args);
	}
}
