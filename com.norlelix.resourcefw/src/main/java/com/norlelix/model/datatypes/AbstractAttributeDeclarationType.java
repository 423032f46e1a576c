package com.norlelix.model.datatypes;

import java.io.Serializable;

/**
 * The type of an attribute declaration: its type name and how value text becomes a value.
 */
public abstract class AbstractAttributeDeclarationType<V> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String myTypeName;

	protected AbstractAttributeDeclarationType(String typeName) {
		myTypeName = typeName;
	}

	public String getTypeName() {
		return myTypeName;
	}

	/**
	 * The value named or written by the text, or null when there is none.
	 */
	public abstract V parse(String valueName);

	abstract AttributeType getAttributeType();
}
