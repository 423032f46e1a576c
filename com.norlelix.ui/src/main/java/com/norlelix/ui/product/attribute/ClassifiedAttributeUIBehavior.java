/*
 * Strategy that ClassifiedAttributeUIBase hands its layout-dependent work to: row-index mapping,
 * the name, price and code columns, creating choices, converting between value items, choices and
 * the declaration type, and building rows, with B as an optional extension.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.model.datatypes.AbstractAttributeDeclarationType;
import com.norlelix.model.datatypes.ValueItem;
import com.norlelix.ui.atom.table.TableRow;
import com.norlelix.ui.atom.table.TableRowIndexMapper;

import java.util.ArrayList;
import java.util.Collection;

public interface ClassifiedAttributeUIBehavior<V extends ValueItem, Cl extends Choice, T extends AbstractAttributeDeclarationType<V>, B> {

	TableRowIndexMapper createTableRowIndexMapper();

	void createNameColumns(ArrayList<ClassifiedColumnDefinition<Cl>> columnDefinitions);

	ClassifiedColumnDefinition<Cl> createPriceColumn();
	ClassifiedColumnDefinition<Cl> createCodeColumn();

	Cl createChoice(String name);

	Cl item2Choice(V valueItem);
	T choices2InputType(ArrayList<Cl> choices);

	Collection<TableRow> createRows();

	B getBehaviorExtension();

}
