package com.norlelix.model.datatypes;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * Properties by name, e.g. "unit_price", "subtotal", "name".
 */
public class PropertySet implements Serializable {
	private static final long serialVersionUID = 1L;

	private final LinkedHashMap<String, Property<String>> myItems = new LinkedHashMap<String, Property<String>>();

	/**
	 * The property of that name, or null.
	 */
	public Property<String> getItem(String name) {
		return myItems.get(name);
	}

	/**
	 * Sets the property's value, replacing an earlier one.
	 */
	public void addItem(String name, String value) {
		myItems.put(name, new Property<String>(value));
	}
}
