/*
 * Supplies a read-only, bordered combo as the edit control for the row editor base, which reads
 * and writes its text through getControlText and setControlText. The choices come only from
 * setItems. createTextControl runs inside the base constructor, so myCombo must keep no field
 * initializer or it would be reset to null afterwards.
 */
package com.norlelix.ui.atom.rowedit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * Editor to handle attributes with many potential values.
 * 
 */
public class InnerListTextEditor extends InnerTextEditorBase {

	private Combo myCombo;

	public InnerListTextEditor(TextEditorModel model) {
		super(model);
	}

	public void setItems(String[] items) {
		myCombo.setItems(items);
	}

	public void dropdownIfOver() {
		// Only when the pointer is over the combo does this post a synthetic left-button press and
		// then a release, so the combo opens its list.
		if (Display.getCurrent().getCursorControl() == myCombo) {
			Event event = new Event();
			event.type = SWT.MouseDown;
			event.button = 1;
			Display.getCurrent().post(event);
			event = new Event();
			event.type = SWT.MouseUp;
			event.button = 1;
			Display.getCurrent().post(event);
		}
	}

	@Override
	protected Control createTextControl(Composite controlParent) {
		myCombo = new Combo(controlParent, SWT.READ_ONLY | SWT.BORDER);

		return myCombo;
	}

	@Override
	protected String getControlText() {
		return myCombo.getText();
	}

	@Override
	protected void setControlText(String newText) {
		myCombo.setText(newText);
	}

	@Override
	public void selectAll(boolean setCaretAtBegin) {
		// Nothing is selected in the read-only combo
	}

	/**
	 * The combo has no caret to check, so column moves are always allowed.
	 */
	@Override
	protected boolean isNextColumnKeyActionAllowed() {
		return true;
	}

	@Override
	protected boolean isPreviousColumnKeyActionAllowed() {

		return true;
	}

}
