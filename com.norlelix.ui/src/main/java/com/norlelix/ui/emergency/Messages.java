/*
 * Looks up localized strings for the emergency package from a resource bundle loaded once with
 * BundleControl, passing the key and any extra arguments to BundleUtils.
 */
package com.norlelix.ui.emergency;

import com.norlelix.ui.i18n.BundleControl;
import com.norlelix.ui.i18n.BundleUtils;

import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.norlelix.ui.emergency.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, new BundleControl());

    private Messages() {
    }

    public static String getString(final String key, final Object... args) {
        return BundleUtils.getString(RESOURCE_BUNDLE, key, args);
    }
}
