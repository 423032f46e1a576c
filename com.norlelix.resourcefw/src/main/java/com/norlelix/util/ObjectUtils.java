package com.norlelix.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Objects;

public class ObjectUtils {
	/**
	 * Code-like text made readable: underscores become spaces and the first letter is made upper
	 * case ("credit_card" gives "Credit card"); null gives "".
	 */
	public static String humanize(String text) {
		String result = text == null ? "" : text.replace('_', ' ').trim();
		return result.isEmpty() ? result : Character.toUpperCase(result.charAt(0)) + result.substring(1);
	}

	public static boolean safeEquals(Object first, Object second) {
		return Objects.equals(first, second);
	}

	public static String getStackTrace(Throwable t) {
		StringWriter result = new StringWriter();
		t.printStackTrace(new PrintWriter(result));
		return result.toString();
	}

	/**
	 * Asks the virtual machine to free unused memory before free memory is measured.
	 */
	public static void runGarbageCollection() {
		System.gc();
	}
}
