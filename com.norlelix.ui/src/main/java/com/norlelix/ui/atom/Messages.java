/*
 * Looks up localized strings in the atom message bundle, loaded once with BundleControl, and fills
 * in arguments through BundleUtils.
 */
package com.norlelix.ui.atom;

import com.norlelix.ui.i18n.BundleControl;
import com.norlelix.ui.i18n.BundleUtils;

import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.norlelix.ui.atom.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, new BundleControl());

	/**
	 * Private so the class is used only through its static method.
	 */
	private Messages() {
	}

	public static String getString(String key, Object... args) {
		return BundleUtils.getString(RESOURCE_BUNDLE, key, args);
	}
}
