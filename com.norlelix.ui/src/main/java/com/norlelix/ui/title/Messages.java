/*
 * Looks up localized strings in one resource bundle, which is loaded with a BundleControl when the
 * class initializes.
 */
package com.norlelix.ui.title;

import com.norlelix.ui.i18n.BundleControl;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.norlelix.ui.title.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME, new BundleControl());

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key gives the key wrapped in exclamation marks, so "title" gives
            // "!title!", instead of throwing.
            return '!' + key + '!';
        }
    }

}
