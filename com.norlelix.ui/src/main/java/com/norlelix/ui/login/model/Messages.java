/*
 * Texts of the login model, from its own messages bundle, loaded once with the user's locale and
 * no JVM-default fallback; a missing key reads "!key!".
 */
package com.norlelix.ui.login.model;

import com.norlelix.ui.i18n.BundleControl;
import com.norlelix.ui.i18n.BundleUtils;

import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.norlelix.ui.login.model.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, new BundleControl());

	private Messages() {
	}

	public static String getString(String key, Object... args) {
		return BundleUtils.getString(RESOURCE_BUNDLE, key, args);
	}
}
