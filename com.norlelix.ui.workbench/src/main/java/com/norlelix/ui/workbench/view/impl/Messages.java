/*
 * Looks up localized strings in this package's messages bundle, which is loaded once when the
 * class initializes, and passes each key and its format parameters to BundleUtils.
 */
package com.norlelix.ui.workbench.view.impl;

import com.norlelix.ui.i18n.BundleControl;
import com.norlelix.ui.i18n.BundleUtils;

import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.norlelix.ui.workbench.view.impl.messages";
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, new BundleControl());

    private Messages() {
    }

    public static String getString(String key, Object... params) {
        return BundleUtils.getString(RESOURCE_BUNDLE, key, params);
    }
}
