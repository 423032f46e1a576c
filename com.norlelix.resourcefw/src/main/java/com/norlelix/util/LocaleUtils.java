/*
 * Parses locale text into a Locale.
 */
package com.norlelix.util;

import java.util.Locale;

public class LocaleUtils {
	/**
	 * Reads "en", "en_US" or "en_US_variant".
	 */
	public static Locale stringToLocale(String text) {
		// A limit of three keeps later underscores in the variant: "de_CH_a_b" gives "a_b".
		String[] parts = text.split("_", 3);
		return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
	}
}
