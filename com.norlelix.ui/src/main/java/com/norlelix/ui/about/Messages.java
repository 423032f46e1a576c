/*
 * Loads the about-package resource bundle once through BundleControl and formats keyed messages
 * with optional arguments via BundleUtils; the class cannot be instantiated.
 */
package com.norlelix.ui.about;

import com.norlelix.ui.i18n.BundleControl;
import com.norlelix.ui.i18n.BundleUtils;

import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.norlelix.ui.about.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =
			ResourceBundle.getBundle(BUNDLE_NAME, new BundleControl());

	private Messages() {
	}

	public static String getString(String key, Object... args) {
		return BundleUtils.getString(RESOURCE_BUNDLE, key, args);
	}
}
