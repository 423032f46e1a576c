package com.norlelix.model.datatypes;

/**
 * Kind of an order attribute value. ENUM and SET values are lists of items, CLASS is one
 * {@link ClassItem}, the others are plain values.
 */
public enum AttributeValueType {
	STRING, INTEGER, BOOLEAN, ENUM, SET, CLASS;

	/**
	 * Maps a type name such as "integer" or "set"; names without a type of their own ("string",
	 * "time", "text") are STRING.
	 */
	static AttributeValueType forName(String typeName) {
		String name = typeName == null ? "" : typeName.trim().toLowerCase();
		if (name.equals("integer") || name.equals("numeric")) {
			return INTEGER;
		}
		if (name.equals("enum") || name.equals("choice")) {
			return ENUM;
		}
		for (AttributeValueType type : values()) {
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return STRING;
	}
}
