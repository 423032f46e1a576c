/*
 * A row container that creates a control for each column definition and finds it again later.
 */
package com.norlelix.ui.atom.rowedit;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface ColumnsRow {
	Composite asComposite();
	Control createColumnControl(ColumnDefinition columnDef);
	Control getColumnControl(ColumnDefinition columnDef);
}
