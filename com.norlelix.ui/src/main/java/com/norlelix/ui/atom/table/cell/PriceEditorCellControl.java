/*
 * Table cell that edits a price through PriceEditor. Its link is right-aligned, and the currency
 * part uses the same font as the view. An empty entry is turned into "0" during post-processing.
 */
package com.norlelix.ui.atom.table.cell;

import com.norlelix.ui.atom.rowedit.InnerTextEditorBase;
import com.norlelix.ui.atom.rowedit.PriceEditor;
import com.norlelix.ui.atom.rowedit.TextEditorModel;
import com.norlelix.ui.atom.table.TableAdapter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;

public class PriceEditorCellControl extends EditorCellControlBase {
	private static final String ZERO_TEXT = "0";
	private PriceEditor myPriceEditor;
	
	public PriceEditorCellControl(Composite parent, TableAdapter tableAdapter,	ActiveCellAdapter cellAdapter) {
		super(parent,  tableAdapter, cellAdapter);
	}

	@Override
	protected InnerTextEditorBase doCreateTextEditor(TextEditorModel textEditorModel) {
		// The margin and spacing overrides tie the editor's layout to the cell's own margin and
		// price spacing.
		myPriceEditor = new PriceEditor(textEditorModel){
			@Override
			protected int getMarginWidth() {
				return getTextEditorMarginWidth();
			}

			@Override
			protected int getSpacing() {
				return getPriceEditorSpacing();
			}
		};
		return myPriceEditor;
	}

	@Override
	protected int getLinkAlignment(){
		return SWT.RIGHT;
	}
	
	@Override
	protected void setViewFont(Font font) {
		super.setViewFont(font);
		// The currency font follows the view font, so both parts of the price render alike.
		myPriceEditor.setCurrencyFont(font);
	}

	@Override
	protected boolean postProcessValue(String[] valueRef) {
		if("".equals(valueRef[0])){
			valueRef[0] = ZERO_TEXT;
			return true;
		}
		return false;
	}

}
