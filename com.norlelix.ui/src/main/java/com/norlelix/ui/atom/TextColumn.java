/*
 * Wrapping label in a FillLayout composite whose preferred width defaults to a fixed hint, so its
 * height follows the wrapped text.
 */
package com.norlelix.ui.atom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class TextColumn extends Composite {

	private final int myWidthHint;
	private Label myLabel;

	public TextColumn(Composite parent, int widthHint, int textAlignment) {
		super(parent, SWT.NONE);
		myWidthHint = widthHint;

		// layout
		setLayout(new FillLayout());

		// text
		myLabel = new Label(this, SWT.WRAP | textAlignment);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		// With no width hint the fixed width is used, so computeSize(DEFAULT, DEFAULT) measures at
		// the hint and wraps the label to it.
		return super.computeSize((wHint == SWT.DEFAULT ? myWidthHint : wHint), hHint, changed);
	}

	public void setText(String text) {
		myLabel.setText(text);
	}

	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		myLabel.setForeground(color);
	}
}
