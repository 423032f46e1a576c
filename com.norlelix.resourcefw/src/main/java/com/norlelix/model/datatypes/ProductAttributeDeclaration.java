package com.norlelix.model.datatypes;

import java.io.Serializable;

/**
 * A named attribute of a product or category. The type may be replaced; equality is identity, so
 * a declaration stays the same map key when its type changes.
 */
public class ProductAttributeDeclaration<V> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String myName;
	private AbstractAttributeDeclarationType<V> myType;

	public ProductAttributeDeclaration(String name, AbstractAttributeDeclarationType<V> type) {
		myName = name;
		myType = type;
	}

	public String getName() {
		return myName;
	}

	public AbstractAttributeDeclarationType<V> getType() {
		return myType;
	}

	public void setType(AbstractAttributeDeclarationType<V> type) {
		myType = type;
	}

	public AttributeType getAttributeType() {
		return myType.getAttributeType();
	}

	public String getTypeName() {
		return myType.getTypeName();
	}
}
