/*
 * Row of the attribute table: its choice, whether it is the name row, and its class.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.ui.product.model.ClassID;

/**
 * Simple row model.
 */
public interface ClassifiedRowDefinition<C extends Choice> {

	public C getChoice();

	public boolean isNameRow();

	public String getClassName();

	public ClassID getClassID();

}
