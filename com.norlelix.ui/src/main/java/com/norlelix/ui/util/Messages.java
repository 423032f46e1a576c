/*
 * Loads the com.norlelix.ui.util.messages bundle once, when the class is initialized, through
 * BundleControl, and looks up keys in it.
 */
package com.norlelix.ui.util;

import com.norlelix.ui.i18n.BundleControl;
import com.norlelix.ui.i18n.BundleUtils;

import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.norlelix.ui.util.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, new BundleControl());

    private Messages() {
    }

    /**
     * Lookup and filling in of parameters are left to BundleUtils.
     */
    public static String getString(final String key, final Object... parameters) {
        return BundleUtils.getString(RESOURCE_BUNDLE, key, parameters);
    }
}
