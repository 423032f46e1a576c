/*
 * Adds committing an edit and access to the column editor.
 */
package com.norlelix.ui.atom.table.cell;

import com.norlelix.ui.atom.rowedit.IColumnEditor;

public interface EditorCellControl extends ActiveCellControl {
    String finishEdition();

    IColumnEditor getColumnEditor();
}
