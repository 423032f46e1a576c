package com.norlelix.ui.product.attribute;

/**
 * A named row of an attribute table.
 */
public class Choice {

	private String myName;

	public Choice(String name) {
		myName = name;
	}

	public String getName() {
		return myName;
	}

	public void setName(String name) {
		myName = name;
	}
}
