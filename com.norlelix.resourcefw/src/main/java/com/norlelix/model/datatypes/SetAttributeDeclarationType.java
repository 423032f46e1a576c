/*
 * Declaration type "set" whose values are SetItems looked up by name; it reports AttributeType
 * SET.
 */
package com.norlelix.model.datatypes;

public class SetAttributeDeclarationType extends ItemAttributeDeclarationType<SetItem> {
	private static final long serialVersionUID = 1L;

	public SetAttributeDeclarationType() {
		super("set");
	}

	@Override
	AttributeType getAttributeType() {
		return AttributeType.SET;
	}
}
