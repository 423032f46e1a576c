/*
 * Label form of DecorControl: createControl builds an SWT Label with the given style, and setText
 * passes the caption through unchanged. The two-argument constructor uses style 0.
 */
package com.norlelix.ui.preferences;

import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DecorLabel
	extends DecorControl<Label>
//==========================================================
{
// methods:
// --------


public DecorLabel(Composite parentArg, AmsterdamConfig configArg)
	{
	super(parentArg, configArg);
	}


@Override
protected Label createControl(Composite parent, int style) 
	{
	return new Label(parent, style); 
	}


@Override
protected void setText(Label control, String textArg) 
	{
	control.setText(textArg);                          // <-- just set the text including "" 
	}

}
