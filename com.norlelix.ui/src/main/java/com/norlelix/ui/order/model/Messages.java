package com.norlelix.ui.order.model;

import com.norlelix.ui.i18n.BundleControl;
import com.norlelix.ui.i18n.BundleUtils;

import java.util.ResourceBundle;

/**
 * Messages class, stores properties from messages.properties
 * 
 */
public class Messages {
    /**
     * Bundle name.
     */
    private static final String BUNDLE_NAME = "com.norlelix.ui.order.model.messages";

    /**
     * Resource bundle.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME,
            new BundleControl());

    /**
     * Private constructor to prevent instances.
     */
    private Messages() {
    }

    /**
     * Get string for specified key.
     * 
     * @param key
     *            key of message
     * @param parameters
     *            parameters for substitution
     * @return message with substituted parameters
     */
    public static String getString(String key, Object... parameters) {
        // The bundle is loaded once during class initialization with a custom BundleControl. If it
        // is missing, that initialization fails and every use of this class fails. Parameters are
        // passed to BundleUtils for substitution.
        return BundleUtils.getString(RESOURCE_BUNDLE, key, parameters);
    }
}
