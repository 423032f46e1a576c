package com.norlelix.model.datatypes;

import java.io.Serializable;

/**
 * One named value of an enum, set or class attribute.
 */
public abstract class ValueItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String myValue;

	protected ValueItem(String value) {
		myValue = value;
	}

	/**
	 * The item's name, unique within its declaration type.
	 */
	public String getValue() {
		return myValue;
	}

	@Override
	public String toString() {
		return myValue;
	}
}
