package com.norlelix.ui.atom.rowedit;

import java.util.List;

/**
 * Describes the columns of a row and their appearance.
 *
 */
public interface RowDefinition {

	List<ColumnDefinition> getColumnDefs();

	/**
	 * Returns the appearance used for the column with this identifier.
	 */
	ColumnAppearance getColumnAppearance(String columnId);
}
