package com.norlelix.ui.atom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Composite with label, because of different text rendering properties of label and its parent. It is an
 * AmsterdamUI-style. For flexible usage additional get-method added in order to limit time to expose ordinary label or
 * its slightly modifications. Label is already on first level, so it is desired to reuse particular SWT customizations
 * instead of creating new small mechanisms. Specific control properties can be set directly on that component used
 * composite's methods, and the label will be tuned to those new parameters too.
 */
public class ShortableLabel extends Composite
{
	private final Label myLabel;
	
	public ShortableLabel(final Composite parent)
	{
		super(parent, SWT.NONE);
		
		final GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		// Zero margins make the composite the same size as its label.
		setLayout(gridLayout);
				
		myLabel = new Label(this, SWT.NONE);
		final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		myLabel.setLayoutData(gridData);
	}
	
	protected final Label getLabel()
	{
		return myLabel;
	}
	
	/**
	 * Only the label receives the font; the composite keeps its own.
	 */
	@Override public void setFont(Font font)
	{
		myLabel.setFont(font);
	}
	
	/**
	 * Only the label receives the color; background is not forwarded.
	 */
	@Override public void setForeground(Color color)
	{
		myLabel.setForeground(color);
	}
}
