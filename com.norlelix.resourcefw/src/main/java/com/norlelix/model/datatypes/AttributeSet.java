package com.norlelix.model.datatypes;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * The attributes of an order or order item by name, in the order they were added.
 */
public class AttributeSet implements Serializable {
	private static final long serialVersionUID = 1L;

	private final LinkedHashMap<String, Attribute<?>> myItems = new LinkedHashMap<String, Attribute<?>>();

	public Collection<Attribute<?>> getItems() {
		return myItems.values();
	}

	/**
	 * The attribute of that name, or null; the value type is the caller's to know.
	 */
	@SuppressWarnings("unchecked")
	public <T> Attribute<T> getItem(String name) {
		return (Attribute<T>) myItems.get(name);
	}

	/**
	 * Adds the attribute, replacing one of the same name.
	 */
	public void addItem(Attribute<?> attribute) {
		myItems.put(attribute.getName(), attribute);
	}

	/**
	 * Adds an attribute whose value is read from the text as the type name says, e.g.
	 * ("quantity", "integer", "1") holds the Integer 1.
	 */
	public void addItem(String name, String typeName, String valueText) {
		AttributeValueType type = AttributeValueType.forName(typeName);
		addItem(new Attribute<Object>(name, type, valueText == null ? null : Attribute.parseValue(type, valueText)));
	}
}
