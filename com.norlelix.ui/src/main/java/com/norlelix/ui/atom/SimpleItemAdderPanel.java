/*
 * Item adder panel whose input is one control from createInputControl, given editor styling, a
 * fixed width hint and an Enter-key shortcut that runs doAdd.
 */
package com.norlelix.ui.atom;

import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public abstract class SimpleItemAdderPanel extends ItemAdderPanel {

	private static final int INPUT_WIDTH = 140;

	/**
	 * Has no initializer, so a value assigned while the superclass constructor runs is kept.
	 */
	private Control myInputControl;

	public SimpleItemAdderPanel(Composite parent, AmsterdamConfig config) {
		// The cast after this call works only if the superclass constructor has already called
		// createInputPanel and the input has GridData layout data.
		super(parent, config);
		((GridData) myInputControl.getLayoutData()).widthHint = INPUT_WIDTH;
	}

	@Override
	protected Control createInputPanel(Composite parent) {
		//input
		myInputControl = createInputControl(parent);
		applyEditorAppearance(myInputControl);
		// behavior
		myInputControl.addListener(SWT.KeyDown, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (event.character == SWT.CR) {
					SimpleItemAdderPanel.this.doAdd();
				}
			}
		});
		return myInputControl;
	}

	protected abstract Control createInputControl(Composite parent);

	/**
	 * Returns the input from user
	 * @return the input from user
	 */
	public abstract String getInput();

}
