/*
 * Table cell that edits a value through a list text editor. doCreateTextEditor creates the editor
 * and keeps it in a field, so the later calls to updateControl and onLinkPressed depend on it
 * having run first. updateControl loads the row's item list for this column into the editor.
 */
package com.norlelix.ui.atom.table.cell;

import com.norlelix.ui.atom.rowedit.InnerListTextEditor;
import com.norlelix.ui.atom.rowedit.InnerTextEditorBase;
import com.norlelix.ui.atom.rowedit.TextEditorModel;
import com.norlelix.ui.atom.table.TableAdapter;

import org.eclipse.swt.widgets.Composite;

public class ListEditorCellControl extends EditorCellControlBase {
    private InnerListTextEditor myListTextEditor;

    public ListEditorCellControl(Composite parent, TableAdapter tableAdapter, ActiveCellAdapter cellAdapter) {
        super(parent, tableAdapter, cellAdapter);
    }

    @Override
    protected InnerTextEditorBase doCreateTextEditor(
            TextEditorModel textEditorModel) {
        // Anonymous subclass, so the editor's margin follows the cell's text editor margin.
        myListTextEditor = new InnerListTextEditor(textEditorModel) {
            @Override
            protected int getMarginWidth() {
                return getTextEditorMarginWidth();
            }
        };
        return myListTextEditor;
    }

    @Override
    public void updateControl() {
        final String[] list = getTableRow().getColumnItemsList(
                getRealColumnIndex(getColumnIndex()));
        // A null list becomes an empty array, so the editor always receives a non-null item array.
        myListTextEditor.setItems(list == null ? new String[0] : list);
    }

    @Override
    protected void onLinkPressed() {
        // The base handling runs first, and only then is the editor's dropdownIfOver called.
        super.onLinkPressed();
        myListTextEditor.dropdownIfOver();
    }

}
