/*
 * Button form of DecorControl. The base constructor calls createControl, which keeps the SWT
 * Button in the button field, and the selection and visibility accessors act on that widget. Each
 * accessor tolerates a null button by returning false or doing nothing.
 */
package com.norlelix.ui.preferences;

import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class DecorButton
	extends DecorControl<Button>
//===========================================================

{
// attributes:
// -----------

private Button button;


// methods:
// --------


public DecorButton(Composite parentArg, AmsterdamConfig configArg, int style)
	{
	super(parentArg, configArg, style);
	}


public boolean isSelected() { return (this.button != null  &&  this.button.getSelection()); }
public void setSelected(boolean selectedArg) 
	{ 
	if (this.button != null)
		this.button.setSelection(selectedArg);
	}


public boolean isVisible() { return (this.button != null  &&  this.button.isVisible()); }
public void setVisible(boolean visibleArg) 
	{ 
	if (this.button != null)
		this.button.setVisible(visibleArg);
	}


@Override
protected Button createControl(Composite parent, int style) 
	{
	// This runs inside the superclass constructor; the field has no initializer, so the assignment
	// is not reset afterwards.
	this.button = new Button(parent, style); 
	return this.button;
	}


@Override
protected void setText(Button control, String textArg) 
	{
	control.setText(textArg);
	}

}
