/*
 * Implements ColumnsRow by leaving control creation to subclasses and keeping each created control
 * in a map keyed by its column definition.
 */
package com.norlelix.ui.atom.rowedit;

import java.util.HashMap;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

abstract public class ColumnsRowAdaptor<C extends Control> implements ColumnsRow {
	private final Composite myParent;
	private final HashMap<ColumnDefinition, C> myControls;
	
	public ColumnsRowAdaptor(final Composite parent) {
		myParent = parent;
		myControls = new HashMap<ColumnDefinition, C>();
	}
	
	@Override
	public final Composite asComposite() {
		return myParent;
	}

	@Override
	public final C createColumnControl(final ColumnDefinition columnDef) {
		final C result = innerCreateColumnControl(columnDef);
		// Creating twice for one definition replaces the stored control; getColumnControl returns
		// null for a definition never created.
		myControls.put(columnDef, result);
		return result;
	}
	
	@Override
	public final C getColumnControl(final ColumnDefinition columnDef) {
		return myControls.get(columnDef);
	}
	
	abstract protected C innerCreateColumnControl(final ColumnDefinition columnDef);
}
