/*
 * Declaration type "class" whose values are ClassItems looked up by name; it reports AttributeType
 * CLASS.
 */
package com.norlelix.model.datatypes;

public class ClassAttributeDeclarationType extends ItemAttributeDeclarationType<ClassItem> {
	private static final long serialVersionUID = 1L;

	public ClassAttributeDeclarationType() {
		super("class");
	}

	@Override
	AttributeType getAttributeType() {
		return AttributeType.CLASS;
	}
}
