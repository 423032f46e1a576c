/*
 * Looks up localized strings for this package in one resource bundle, loaded once at class
 * initialization with a BundleControl, and passes format arguments through BundleUtils.
 */
package com.norlelix.ui.atom.table;

import com.norlelix.ui.i18n.BundleControl;
import com.norlelix.ui.i18n.BundleUtils;

import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.norlelix.ui.atom.table.messages";
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME,
        new BundleControl());
    
    private Messages()
    {
    }
    
    public static String getString(String key, Object... args)
    {
        return BundleUtils.getString(RESOURCE_BUNDLE, key, args);
    }
}
