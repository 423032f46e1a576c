package com.norlelix.util;

/**
 * A value with its internal name and the name shown to the user.
 */
public class NamedBean {
	private final String myInternalName;
	private final String myDisplayName;
	private final String myValue;

	public NamedBean(String internalName, String displayName, String value) {
		myInternalName = internalName;
		myDisplayName = displayName;
		myValue = value;
	}

	public String getInternalName() {
		return myInternalName;
	}

	public String getDisplayName() {
		return myDisplayName;
	}

	public String getValue() {
		return myValue;
	}
}
