/*
 * Thin wrapper over String.format, which uses the default locale.
 */
package com.calmeto.powerstorage.link.util;

public final class StringUtil {

	public static final String format(String format, Object... args) {
		return String.format(format, args);
	}
}
