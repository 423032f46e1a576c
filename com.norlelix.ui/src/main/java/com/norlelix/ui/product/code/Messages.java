/*
 * Looks up localized strings for this package from its messages bundle, which is loaded once with
 * a BundleControl. getString hands the key and format arguments to BundleUtils.
 */
package com.norlelix.ui.product.code;

import com.norlelix.ui.i18n.BundleControl;
import com.norlelix.ui.i18n.BundleUtils;

import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.norlelix.ui.product.code.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = 
			ResourceBundle.getBundle(BUNDLE_NAME, new BundleControl());

	private Messages() {
	}

	public static String getString(String key, Object... arguments) {
		return BundleUtils.getString(RESOURCE_BUNDLE, key, arguments);
	}
}
