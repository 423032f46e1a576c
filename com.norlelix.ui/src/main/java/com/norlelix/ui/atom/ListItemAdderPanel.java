/*
 * Adder panel whose input is a combo box, read-only unless isFixed is overridden to return false.
 * Its text is the input, and empty text counts as no input.
 */
package com.norlelix.ui.atom;

import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ListItemAdderPanel extends SimpleItemAdderPanel {

	private Combo myCombo;

	public ListItemAdderPanel(Composite parent, AmsterdamConfig config) {
		super(parent, config);
	}

	@Override
	protected Control createInputControl(Composite parent) {
		int style = SWT.BORDER;
		// Read-only limits the choice to the items given through setItems.
		if (isFixed()) {
			style |= SWT.READ_ONLY;
		}
		myCombo = new Combo(parent, style);
		return myCombo;
	}

	@Override
	protected boolean hasInput() {
		return !("".equals(myCombo.getText()));
	}

	@Override
	public String getInput() {
		return myCombo.getText();
	}
	
	@Override
	public void clearInput() {
		// In read-only mode an empty string matches no item, which shows as an empty selection.
		myCombo.setText("");
	}

	protected boolean isFixed() {
		return true;
	}

	public void setItems(Iterable<String> items) {
		// Replaces the existing items rather than appending to them.
		myCombo.removeAll();
		for (String item : items)
			myCombo.add(item);
	}
}
