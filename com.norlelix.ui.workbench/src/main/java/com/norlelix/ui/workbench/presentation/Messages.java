/*
 * Returns localized strings for the presentation package from one resource bundle.
 */
package com.norlelix.ui.workbench.presentation;

import com.norlelix.ui.i18n.BundleControl;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.norlelix.ui.workbench.presentation.messages"; //$NON-NLS-1$
	/**
	 * Loaded once at class initialisation through BundleControl and shared by all lookups.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, new BundleControl() );

	private Messages() {
	}

	public static String getString( String key ) {
		try {
			return RESOURCE_BUNDLE.getString( key );
		} catch( MissingResourceException e ) {
			// A missing key is returned wrapped in exclamation marks, for example "y" becomes
			// "!y!".
			return '!' + key + '!';
		}
	}
}
