/*
 * Declares the callbacks that column editing relies on: starting an edit by column name,
 * notifications for entering, leaving, starting and finishing an edit, key listener setup, and
 * lookup of the row definition and each cell's editor name.
 */
package com.norlelix.ui.atom.table;

import com.norlelix.ui.atom.PerformCheck;
import com.norlelix.ui.atom.rowedit.IColumnEditor;
import com.norlelix.ui.atom.rowedit.RowDefinition;

import org.eclipse.swt.widgets.Control;

public interface ColumnEditorBehavior
{
    public void startEditing(String columnName);
    public void notifyOnAfterEntered(IColumnEditor editor);
    public void notifyOnBeforeLeft(PerformCheck check);
    public void notifyOnEditStarted(int row, Object row1, String columnName);
    public void notifyOnEditFinished(String columnName);
    public void setKeyListenerForControl(Control control);
    public RowDefinition getRowDefinition();
    public String getEditorName(int columnIndex, Object rowData);
}
