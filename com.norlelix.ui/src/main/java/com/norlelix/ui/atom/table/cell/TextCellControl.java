/*
 * Read-only table cell that shows its column value in a single shortening, non-wrapping label. The
 * label sits in a one-column grid with no vertical margin. updateControl copies the value, font
 * and enabled state from the row onto the label and then lays the cell out again.
 */
package com.norlelix.ui.atom.table.cell;

import com.norlelix.ui.atom.ShortenNoWrapLabel;
import com.norlelix.ui.atom.table.TableAdapter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class TextCellControl extends ActiveCellControlBase {
	private ShortenNoWrapLabel myLabel;

	public TextCellControl(Composite parent, TableAdapter tableAdapter,
			ActiveCellAdapter cellAdapter) {
		super(parent, tableAdapter, cellAdapter);
		createContents();
	}

	@Override
	protected void doCreateContents(Composite parent) {
		final GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = getTextMarginWidth();
		gridLayout.marginHeight = 0;
		parent.setLayout(gridLayout);
		
		myLabel = new ShortenNoWrapLabel(parent);
		myLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
		myLabel.setForeground(getTextColor());
		
		// The label creates its own tooltip, so truncated text can still be read in full.
		myLabel.createTooltip();
	}

	@Override
	public void updateControl() {
		final String columnValue = (String) getColumnValue();
		final boolean hasValue = columnValue != null;
		myLabel.setFont(getColumnFont(getColumnIndex(), false));
		myLabel.setText(hasValue ? columnValue : "");
		// A null value hides the label, even though its text was cleared to an empty string.
		myLabel.setVisible(hasValue);
		myLabel.setEnabled(getTableRow().isColumnEnabled(getRealColumnIndex(getColumnIndex())));

		// Re-runs the layout, because the new text or font can change the label's size.
		layout();
	}

}
