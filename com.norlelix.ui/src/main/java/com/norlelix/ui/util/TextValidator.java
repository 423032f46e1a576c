package com.norlelix.ui.util;

public class TextValidator {

	/**
	 * null, "" and whitespace only have no content.
	 */
	public static boolean hasContent(String text) {
		return text != null && text.trim().length() > 0;
	}
}
