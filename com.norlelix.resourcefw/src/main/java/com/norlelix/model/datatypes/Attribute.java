package com.norlelix.model.datatypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A typed value of an order or order item: a String, Integer or Boolean, a {@link ClassItem}, or a
 * list of {@link EnumItem}s or {@link SetItem}s.
 */
public class Attribute<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String myName;
	private final AttributeValueType myType;
	private final T myValue;

	public Attribute(String name, AttributeValueType type, T value) {
		myName = name;
		myType = type;
		myValue = value;
	}

	public String getName() {
		return myName;
	}

	public AttributeValueType getType() {
		return myType;
	}

	public T getValue() {
		return myValue;
	}

	/**
	 * The value written by the text: enum and set names are separated by commas; a whole number
	 * that cannot be read stays text.
	 */
	static Object parseValue(AttributeValueType type, String text) {
		switch (type) {
		case INTEGER:
			Integer number = new IntegerAttributeDeclarationType("integer").parse(text);
			return number == null ? text : number;
		case BOOLEAN:
			return Boolean.valueOf(text.trim());
		case CLASS:
			return new ClassItem(text.trim(), null, false);
		case ENUM:
		case SET:
			List<ValueItem> items = new ArrayList<ValueItem>();
			for (String name : text.split(",")) {
				if (name.trim().length() > 0) {
					items.add(type == AttributeValueType.ENUM ? new EnumItem(name.trim(), null, null) :
						new SetItem(name.trim(), null, null, false));
				}
			}
			return items;
		default:
			return text;
		}
	}
}
