package com.norlelix.model.datatypes;

import java.io.Serializable;

/**
 * A property value as the server sends it: text.
 */
public class Property<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String myValue;

	public Property(String value) {
		myValue = value;
	}

	public String getValue() {
		return myValue;
	}
}
