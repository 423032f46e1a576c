/*
 * Loads one resource bundle, once, when the class initializes, using a custom bundle control.
 * getString formats a keyed string with parameters through BundleUtils, and the private
 * constructor blocks instances.
 */
package com.norlelix.ui.atom.rowedit;

import com.norlelix.ui.i18n.BundleControl;
import com.norlelix.ui.i18n.BundleUtils;

import java.util.ResourceBundle;

/**
 * Messages.java
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.norlelix.ui.atom.rowedit.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME,
			new BundleControl());

	private Messages() {
	}

	public static String getString(String key, Object... parameters) {
		return BundleUtils.getString(RESOURCE_BUNDLE, key, parameters);
	}

}
