package com.norlelix.util;

public class StringUtil {
	/**
	 * Each pair of hex digits becomes the character of that code: "1B69" gives ESC 'i'.
	 */
	public static String hexToString(String hex) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i + 1 < hex.length(); i += 2) {
			result.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
		}
		return result.toString();
	}
}
