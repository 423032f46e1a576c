/*
 * Looks up the calendar's display text by key in one resource bundle, which is loaded once through
 * BundleControl.
 */
package com.norlelix.ui.calendar;

import com.norlelix.ui.i18n.BundleControl;

import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.norlelix.ui.calendar.messages";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, new BundleControl());

    private Messages() {};

    /**
     * Throws MissingResourceException for a key the bundle does not contain.
     */
    public static String getString(String key) {
        return RESOURCE_BUNDLE.getString(key);
    }
}
