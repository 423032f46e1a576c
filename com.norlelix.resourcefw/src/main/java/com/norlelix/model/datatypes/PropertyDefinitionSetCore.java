package com.norlelix.model.datatypes;

/**
 * Names of item properties the model defines.
 */
public class PropertyDefinitionSetCore {
	/**
	 * The VAT rate in percent of an item, e.g. "21".
	 */
	public static final String VAT_PROPERTY = "vat";
}
