/*
 * Holds one order attribute declaration: its name, its declaration type, the caption shown to the
 * user and a required flag. Declarations are compared and hashed by name alone.
 */
package com.norlelix.model.datatypes;

import java.io.Serializable;
import java.util.Objects;

/**
 * An attribute a shop declares for its orders. Declarations are equal by name.
 */
public class OrderAttributeDeclaration implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String myName;
	/**
	 * May be null; getTypeName then returns null rather than throwing.
	 */
	private final AbstractAttributeDeclarationType<?> myType;
	private final String myHumanName;
	private final boolean myRequired;

	public OrderAttributeDeclaration(String name, AbstractAttributeDeclarationType<?> type, String humanName, boolean required) {
		myName = name;
		myType = type;
		myHumanName = humanName;
		myRequired = required;
	}

	public String getName() {
		return myName;
	}

	/**
	 * The caption shown to the user.
	 */
	public String getHumanName() {
		return myHumanName;
	}

	public String getTypeName() {
		return myType == null ? null : myType.getTypeName();
	}

	@Override
	public boolean equals(Object obj) {
		// Only the name counts, so declarations that differ only in type or caption are equal;
		// hashCode must stay on the same field.
		return obj instanceof OrderAttributeDeclaration && Objects.equals(myName, ((OrderAttributeDeclaration) obj).myName);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(myName);
	}
}
