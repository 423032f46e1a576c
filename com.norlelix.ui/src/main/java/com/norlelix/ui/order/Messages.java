/*
 * Looks up localized strings for this package, formatted with optional arguments, from one
 * resource bundle. The bundle is loaded through a custom BundleControl when the class initializes.
 */
package com.norlelix.ui.order;

import com.norlelix.ui.i18n.BundleControl;
import com.norlelix.ui.i18n.BundleUtils;

import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.norlelix.ui.order.messages"; //$NON-NLS-1$
	
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(
			BUNDLE_NAME, new BundleControl());

	private Messages() {
	}

	public static String getString(String key, Object ...args) {
		return BundleUtils.getString(RESOURCE_BUNDLE, key, args);
	}
	
	public static String getStringOrNull(String key, Object ...args) {
		return BundleUtils.getStringOrNull(RESOURCE_BUNDLE, key, args);
	}

}
