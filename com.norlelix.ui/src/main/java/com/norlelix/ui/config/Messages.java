package com.norlelix.ui.config;

import com.norlelix.ui.i18n.BundleControl;
import com.norlelix.ui.i18n.BundleUtils;

import java.util.ResourceBundle;

/**
 * The External-Strings helper class. 
 * 
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.norlelix.ui.config.messages"; //$NON-NLS-1$

	/**
	 * Loaded once at class initialisation; a missing bundle makes getBundle throw
	 * MissingResourceException, so the class cannot be used.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME,
																 					new BundleControl());

	/**
	 * Only static access is intended.
	 */
	private Messages() {
	}
	
	/**
	 * A common-usage helper. Returns the message with the given key from the
	 * resource bundle containing the amsterdam constants.<br>
	 * See particular implementation in the {@link BundleUtils} class
	 */
	public static String getString(String key, Object...arguments) {
		return BundleUtils.getString(RESOURCE_BUNDLE, key, arguments);
	}
}
