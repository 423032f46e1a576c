package com.norlelix.model.datatypes;

/**
 * Plain text values; the type name tells how they are entered, e.g. "time".
 */
public class StringAttributeDeclarationType extends AbstractAttributeDeclarationType<String> {
	private static final long serialVersionUID = 1L;

	public StringAttributeDeclarationType(String typeName) {
		super(typeName);
	}

	@Override
	public String parse(String valueName) {
		return valueName;
	}

	@Override
	AttributeType getAttributeType() {
		return AttributeType.STRING;
	}
}
