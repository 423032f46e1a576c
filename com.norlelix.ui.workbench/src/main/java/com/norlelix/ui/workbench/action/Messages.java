/*
 * Returns localized strings for this package from one resource bundle.
 */
package com.norlelix.ui.workbench.action;

import com.norlelix.ui.i18n.BundleControl;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.norlelix.ui.workbench.action.messages"; //$NON-NLS-1$
	/**
	 * Loaded once at class initialisation through BundleControl; every lookup uses this instance.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, new BundleControl() );

	private Messages() {
	}

	public static String getString( String key ) {
		try {
			return RESOURCE_BUNDLE.getString( key );
		} catch( MissingResourceException e ) {
			// A missing key comes back marked instead of failing, e.g. key "x" gives "!x!".
			return '!' + key + '!';
		}
	}
}
