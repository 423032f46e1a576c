/*
 * Loads the preferences message bundle once, through BundleControl, and passes each key with its
 * optional format arguments to BundleUtils.getString for lookup.
 */
package com.norlelix.ui.preferences;

import com.norlelix.ui.i18n.BundleControl;
import com.norlelix.ui.i18n.BundleUtils;

import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "com.norlelix.ui.preferences.messages";
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, new BundleControl());

  private Messages() {
  }

  public static String getString(String key, Object... args) {
    return BundleUtils.getString(RESOURCE_BUNDLE, key, args);
  }
}
