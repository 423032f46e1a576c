/*
 * Loads the package's messages bundle once through BundleControl and formats keyed strings with
 * optional arguments through BundleUtils.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.ui.i18n.BundleControl;
import com.norlelix.ui.i18n.BundleUtils;

import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.norlelix.ui.product.attribute.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, new BundleControl());

	/**
	 * No instances; all access is static.
	 */
	private Messages() {
	}

	public static String getString(String key, Object... args) {
		return BundleUtils.getString(RESOURCE_BUNDLE, key, args);
	}

}
