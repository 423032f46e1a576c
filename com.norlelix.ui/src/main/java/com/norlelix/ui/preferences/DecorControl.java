/*
 * Base for styled caption controls placed in preference grids. The constructor asks the subclass
 * to create the widget, applies the small-text font and text colour, attaches GridData and sets an
 * empty caption. Each setCaption recomputes the height hint from the text's preferred height plus
 * four pixels, and adjustForNumColumns sets the column span.
 */
package com.norlelix.ui.preferences;

import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class DecorControl<T extends Control>
	implements FieldsDecor, AmsterdamColors.CommonConfig
//==========================================================
{
// constants:
// ----------

private static final int HORIZONTAL_PRE_INDENT = -4;
private static final int VERTICAL_POST_INDENT  =  4;



// attributes:
// -----------

private T control;
private GridData myGridData;


// methods:
// --------


public DecorControl(Composite parentArg, AmsterdamConfig configArg)
	{
	// Style 0 requests no SWT style bits.
	this(parentArg, configArg, 0);
	}


public DecorControl(Composite parentArg, AmsterdamConfig configArg, int style)
	{
	// Called from the constructor, so subclass fields are not yet initialized when createControl
	// runs.
	this.control = createControl(parentArg, style);
	this.control.setFont(configArg.getFonts().get("amsterdam.fonts.smallText"));
	this.control.setForeground(configArg.getColors().get("common.text"));

	// it will be 'bottom-aligned' within parent
	this.myGridData = new GridData();
	// The negative indent shifts the control four pixels to the left within its cell.
	this.myGridData.horizontalIndent = HORIZONTAL_PRE_INDENT;
	this.control.setLayoutData(myGridData);

	// Sets the first height hint through the subclass's setText.
	setCaption("");
	}


protected abstract T createControl(Composite parent, int style);


public void setCaption(String textArg) 
	{ 
	setText(this.control, textArg);
	// Example: a caption 15 pixels tall gives a height hint of 19, which leaves four pixels under
	// the text.
	this.myGridData.heightHint = this.control.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).y + VERTICAL_POST_INDENT; 
	}


protected abstract void setText(T control, String textArg);


@Override
public void adjustForNumColumns(int numColumnsArg)
	{
	this.myGridData.horizontalSpan = numColumnsArg; 
	}

}
