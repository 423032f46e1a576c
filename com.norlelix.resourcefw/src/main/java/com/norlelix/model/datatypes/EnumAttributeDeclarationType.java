/*
 * Declaration type "enum" whose values are EnumItems looked up by name; it reports CHOICE, the
 * product-side name for enum.
 */
package com.norlelix.model.datatypes;

public class EnumAttributeDeclarationType extends ItemAttributeDeclarationType<EnumItem> {
	private static final long serialVersionUID = 1L;

	public EnumAttributeDeclarationType() {
		super("enum");
	}

	@Override
	AttributeType getAttributeType() {
		return AttributeType.CHOICE;
	}
}
