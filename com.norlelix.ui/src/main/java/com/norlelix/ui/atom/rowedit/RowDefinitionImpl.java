package com.norlelix.ui.atom.rowedit;

import java.util.List;
import java.util.Map;

public class RowDefinitionImpl implements RowDefinition {

	private List<ColumnDefinition> myColumnDefs;

	private Map<String, ColumnAppearance> myColumnAppearances;

	/**
	 * Mapping: column name -> appearance definition
	 * 
	 * <p>
	 * A <code>null</code>-key means "default", which will be used <em>ONLY IF NO OTHER</em> entry exists.
	 * 
	 * @param columnDefs
	 * @param columnAppearances
	 */
	public RowDefinitionImpl(List<ColumnDefinition> columnDefs, Map<String, ColumnAppearance> columnAppearances) {
		super();

		// Both collections are stored as given, without copying.
		myColumnDefs = columnDefs;

		myColumnAppearances = columnAppearances;
	}

	@Override
	public ColumnAppearance getColumnAppearance(String columnName) {

		// containsKey is used so a column explicitly mapped to null returns null rather than the
		// default. An unknown column without a null key also yields null.
		return myColumnAppearances.containsKey(columnName) ? myColumnAppearances.get(columnName)
				: myColumnAppearances.get(null);

	}

	@Override
	public List<ColumnDefinition> getColumnDefs() {

		return myColumnDefs;
	}

}
