/*
 * Requestor for a fixed control whose tooltip is always allowed to show when its text is
 * non-empty. setText stores null as an empty string.
 */
package com.norlelix.ui.atom.tooltip;

import org.eclipse.swt.widgets.Control;

public class ToolTipRequestorAlways extends ToolTipRequestorBase {

	private final Control myControl;
	private String myText = "";

	public ToolTipRequestorAlways(Control control) {
		myControl = control;
	}
	
	public void setText(String text){
		myText = text == null ? "" : text;
		// Notifies the provider, which re-shows the tooltip with the new text if it is visible for
		// this requestor.
		getListener().resetText();
	}

	@Override
	public Control asControl() {
		return myControl;
	}

	@Override
	public String getText() {
		return myText;
	}

	@Override
	public boolean show() {
		return true;
	}

}
