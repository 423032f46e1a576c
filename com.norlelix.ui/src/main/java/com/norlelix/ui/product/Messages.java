/*
 * Resolves localized product UI strings from one resource bundle, passing the key and any values
 * to BundleUtils for lookup and formatting.
 */
package com.norlelix.ui.product;

import com.norlelix.ui.i18n.BundleControl;
import com.norlelix.ui.i18n.BundleUtils;

import java.util.ResourceBundle;

public class Messages 
{
	 private Messages()
	  {

	  }	
	
	  private static final String BUNDLE_NAME = "com.norlelix.ui.product.messages";

	  /**
	   * Loaded during class initialisation; if the bundle cannot be found, getBundle throws and
	   * the class fails to load.
	   */
	  private static final ResourceBundle RESOURCE_BUNDLE =
	    ResourceBundle.getBundle( BUNDLE_NAME, new BundleControl() );

	  public static String getString( String key, Object... values )
	  {
	    return BundleUtils.getString( RESOURCE_BUNDLE, key, values );
	  }	
}
