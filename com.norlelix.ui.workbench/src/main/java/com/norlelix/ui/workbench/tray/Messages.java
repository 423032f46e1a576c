/*
 * Looks up localized tray texts in a resource bundle loaded once with a custom BundleControl,
 * passing the key and any params on to BundleUtils.
 */
package com.norlelix.ui.workbench.tray;

import com.norlelix.ui.i18n.BundleControl;
import com.norlelix.ui.i18n.BundleUtils;

import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.norlelix.ui.workbench.tray.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, new BundleControl());

    private Messages()
    {
    }

    public static String getString(String key, Object... params)
    {
        return BundleUtils.getString(RESOURCE_BUNDLE, key, params);
    }
}
