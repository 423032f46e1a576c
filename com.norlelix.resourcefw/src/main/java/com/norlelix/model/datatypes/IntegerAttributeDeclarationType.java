/*
 * Declaration type for whole numbers under whatever type name the caller gives; it reports
 * AttributeType NUMERIC.
 */
package com.norlelix.model.datatypes;

public class IntegerAttributeDeclarationType extends AbstractAttributeDeclarationType<Integer> {
	private static final long serialVersionUID = 1L;

	public IntegerAttributeDeclarationType(String typeName) {
		super(typeName);
	}

	/**
	 * Null for text that is not a whole number.
	 */
	@Override
	public Integer parse(String valueName) {
		try {
			// Spaces are trimmed first, so " 42 " gives 42; null text gives null without throwing.
			return valueName == null ? null : Integer.valueOf(valueName.trim());
		} catch (NumberFormatException e) {
			// Text such as "4.5" or a number outside the int range ends here, and
			// Attribute.parseValue then keeps the raw text.
			return null;
		}
	}

	@Override
	AttributeType getAttributeType() {
		return AttributeType.NUMERIC;
	}
}
