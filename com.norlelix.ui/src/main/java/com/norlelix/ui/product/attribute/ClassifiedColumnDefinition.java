/*
 * Contract for one column of the classified attribute table: on top of its design, it reads,
 * writes and enables the cell of each row definition.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.ui.atom.table.TableColumnDesign;

/**
 * See {@link ClassifiedAttributeUIBase}.
 */
public interface ClassifiedColumnDefinition<C extends Choice> extends TableColumnDesign {

	/**
	 * Gets value displayed in the column.
	 */
	Object getValue(ClassifiedRowDefinition<C> rowDefinition);

	void setValue(ClassifiedRowDefinition<C> rowDefinition, Object value, Runnable[] afterSet);

	boolean isEnabled(ClassifiedRowDefinition<C> rowDefinition);

}
