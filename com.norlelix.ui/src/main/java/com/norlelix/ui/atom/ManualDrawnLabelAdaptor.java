/*
 * Exposes an SWT Label through IManualDrawnLabel, forwarding text reads and writes to it and
 * returning it as the control.
 */
package com.norlelix.ui.atom;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ManualDrawnLabelAdaptor implements IManualDrawnLabel 
{
	private final Label myLabel;

	public ManualDrawnLabelAdaptor(Label label)
	{
		myLabel = label;
	}

	public Control asControl()
	{
		return myLabel;
	}

	public String getText() {
		return myLabel.getText();
	}

	/**
	 * Alignment requests do nothing here; the label keeps its own alignment.
	 */
	public void setAlignment(int alignment) 
	{
	}

	public void setText(String text) 
	{
		myLabel.setText(text);
	}
}
