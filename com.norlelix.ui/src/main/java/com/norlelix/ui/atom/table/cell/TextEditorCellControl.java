/*
 * Plain text editing cell. It supplies an InnerSimpleTextEditor whose margin width follows the
 * cell's text editor margin.
 */
package com.norlelix.ui.atom.table.cell;

import com.norlelix.ui.atom.rowedit.InnerSimpleTextEditor;
import com.norlelix.ui.atom.rowedit.InnerTextEditorBase;
import com.norlelix.ui.atom.rowedit.TextEditorModel;
import com.norlelix.ui.atom.table.TableAdapter;

import org.eclipse.swt.widgets.Composite;

public class TextEditorCellControl extends EditorCellControlBase {

    public TextEditorCellControl(Composite parent, TableAdapter tableAdapter, ActiveCellAdapter cellAdapter) {
        super(parent, tableAdapter, cellAdapter);
    }

    @Override
    protected InnerTextEditorBase doCreateTextEditor(
            TextEditorModel textEditorModel) {
        // Unlike the list and price cells, no reference to the editor is kept here.
        return new InnerSimpleTextEditor(textEditorModel){
            @Override
            protected int getMarginWidth() {
                return getTextEditorMarginWidth();
            }
        };
    }

}
