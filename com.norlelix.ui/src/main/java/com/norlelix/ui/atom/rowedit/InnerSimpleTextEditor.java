package com.norlelix.ui.atom.rowedit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Simple one-line editor.
 * 
 */
public class InnerSimpleTextEditor extends InnerTextEditorBase {
	/**
	 * Set by createTextControl during the superclass constructor; an initializer here would
	 * overwrite it afterwards.
	 */
	private Text myText;

	/**
	 * @param model
	 *            model
	 */
	public InnerSimpleTextEditor(TextEditorModel model) {
		super(model);
	}

	@Override
	protected Control createTextControl(Composite controlParent) {
		myText = new Text(controlParent, SWT.BORDER);
		return myText;
	}

	@Override
	protected String getControlText() {
		return myText.getText();
	}

	@Override
	protected void setControlText(String newText) {
		myText.setText(newText);
	}

	@Override
	public void selectAll(boolean setCaretAtBegin) {
		// setCaretAtBegin is not taken into account
		myText.selectAll();
	}

	/**
	 * Empty text passes both checks, so both column moves are allowed. With "abc" and caret 3,
	 * next is allowed; caret 1 with no selection allows neither.
	 */
	@Override
	protected boolean isNextColumnKeyActionAllowed() {

		// allowed if everything is selected or the caret is at the end
		if (((myText.getSelectionCount() == myText.getText().length()) || (myText.getCaretPosition() == myText.getText()
				.length()))) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean isPreviousColumnKeyActionAllowed() {

		// allowed if everything is selected or the caret is at the start
		if (((myText.getSelectionCount() == myText.getText().length()) || (myText.getCaretPosition() == 0))) {
			return true;
		}
		return false;
	}

}
