/*
 * Text-field adder panel whose add button is enabled only while the field holds text; each Modify
 * event rechecks hasInput.
 */
package com.norlelix.ui.atom;

import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class TextItemAdderPanel extends SimpleItemAdderPanel {

	private Text myText;

	public TextItemAdderPanel(Composite parent, AmsterdamConfig config) {
		super(parent, config);

		// The button starts disabled because the new field is empty.
		setButtonEnabled(false);
	}

	@Override
	protected Control createInputControl(Composite parent) {
		myText = new Text(parent, SWT.BORDER);

		myText.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				setButtonEnabled(hasInput());
			}
		});

		return myText;
	}

	@Override
	protected boolean hasInput() {
		// Any non-empty text counts, including text of spaces only.
		return !"".equals(myText.getText());
	}

	@Override
	public String getInput() {
		return myText.getText();
	}

	@Override
	public void clearInput() {
		// Setting empty text fires Modify, which disables the button.
		myText.setText("");
	}

}
