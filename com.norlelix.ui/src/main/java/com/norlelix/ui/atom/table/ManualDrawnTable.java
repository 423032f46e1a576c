/*
 * Declares what a custom-drawn table offers: its widget, setting or updating rows with an optional
 * position, showing a row, a selection listener, validation and column editors.
 */
package com.norlelix.ui.atom.table;

import com.norlelix.ui.atom.rowedit.IColumnEditor;

import org.eclipse.swt.widgets.Control;

public interface ManualDrawnTable {

    Control asControl();

    public void setInput(TableRow[] itemMap);
    public void updateInput(TableRow[] itemMap);
    
    public void showItem(final int row);

    public void setInput(TableRow[] itemMap,
            TablePosition position);

    public void setListener(TableListener tableListener);

    public TableRow[] getInput();

    public String validate();

    public Iterable<IColumnEditor> getColumnEditors();
    
}
