/*
 * Records whether a control is active by listening to its SWT Activate and Deactivate events;
 * isActive reports the last event seen.
 */
package com.norlelix.ui.atom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ControlActivationChecker {
	private boolean myIsActive;

	public ControlActivationChecker(final Control control) {
		// Starts false, so a control that is already active at construction reads inactive until
		// its next Activate event.
		this.myIsActive = false;

		control.addListener(SWT.Activate, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				myIsActive = true;
			}
		});

		control.addListener(SWT.Deactivate, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				myIsActive = false;
			}
		});
	}

	public boolean isActive() {
		return myIsActive;
	}
}
