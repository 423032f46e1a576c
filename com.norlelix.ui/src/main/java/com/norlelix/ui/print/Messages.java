package com.norlelix.ui.print;

import com.norlelix.ui.i18n.BundleControl;
import com.norlelix.ui.i18n.BundleUtils;

import java.util.ResourceBundle;

/**
 * A bridge for obtaining localized values from message bundle.
 */
public class Messages {

    /**
     * Name of the message bundle with translations.
     */
    private static final String BUNDLE_NAME = "com.norlelix.ui.print.messages";

    /**
     * Resource bundle that provides translations.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, new BundleControl());

    /**
     * Cannot be instantiated elsewhere.
     * Private constructor for utility class.
     */
    private Messages() { }

    /**
     * Returns a value corresponding the given key.
     *
     * @param key translation key
     * @param args parameters for values
     * @return localized translation
     */
    public static String getString(String key, Object... args) {
        // args are passed on to BundleUtils to fill in the value. The bundle is loaded once when
        // this class is initialized, and a missing bundle makes that initialization fail.
        return BundleUtils.getString(RESOURCE_BUNDLE, key, args);
    }
}
