package com.norlelix.ui.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BundleUtils {

	private BundleUtils() {
	}

	/**
	 * A missing key gives "!key!". The value is formatted with MessageFormat only when args are
	 * given.
	 */
	public static String getString(ResourceBundle bundle, String key, Object... args) {
		String result = getStringOrNull(bundle, key, args);
		return result == null ? '!' + key + '!' : result;
	}

	public static String getStringOrNull(ResourceBundle bundle, String key, Object... args) {
		try {
			String value = bundle.getString(key);
			return args == null || args.length == 0 ? value : MessageFormat.format(value, args);
		} catch (MissingResourceException e) {
			return null;
		}
	}
}
