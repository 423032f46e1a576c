package com.norlelix.ui.atom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Implements the simple way for shortening text in a wrapping label: the text is cut and '...' is appended at the end
 * of the label string until it fits into the label's height.
 */
public class ShortenLabel extends Composite
{
	private final Label myLabel;
	private String myText = null;

	public ShortenLabel(final Composite parent)
	{
		super(parent, SWT.NONE);

		setLayout(new FillLayout());

		myLabel = new Label(this, SWT.WRAP);

		final ControlListener controlListener = new ControlAdapter()
		{
			@Override public void controlResized(final ControlEvent e)
			{
				contentUpdate();
			}
		};
		// Resizes of either the composite or the label recompute the shortened text.
		addControlListener(controlListener);
		myLabel.addControlListener(controlListener);
	}

	@Override public void setForeground(final Color color)
	{
		super.setForeground(color);
		myLabel.setForeground(color);
	}
	
	@Override public void setFont(final Font font)
	{
		super.setFont(font);
		myLabel.setFont(font);
	}

	public void setText(final String text)
	{
		myText = text;
		contentUpdate();
	}

	private void contentUpdate()
	{
		if(myText == null)
		{
			myLabel.setText("");
			return;
		}

		// Redraw stays off while lengths are tried, so intermediate texts never show. It is turned
		// back on at the end.
		myLabel.setRedraw(false);
		myLabel.setText(myText);
		Point actualSize = myLabel.getSize();
		// SWT.DEFAULT gives the height the wrapped text needs at the current width.
		Point neededSize = myLabel.computeSize(actualSize.x, SWT.DEFAULT);

		if(actualSize.y < neededSize.y)
		{
			// average width of a single letter, measured on a four-letter sample
			myLabel.setText("migr");
			Point sizeForSingleLetter = myLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			// Zero is raised to 1 so the division below cannot divide by zero.
			sizeForSingleLetter.x /= 4;
			if(sizeForSingleLetter.x == 0)
			{
				sizeForSingleLetter.x = 1;
			}

			// Starts from the smaller of length-1 and the letters that fit all lines of the label, dropping one
			// letter per step. The needed height is recomputed after each try. Example: width 60,
			// letter width 6 and one line start at 10 letters. If nothing fits, "..." alone remains.
			for(int l = Math.min(myText.length() - 1, (actualSize.x / sizeForSingleLetter.x)
					* Math.max(1, actualSize.y / Math.max(1, sizeForSingleLetter.y))); l >= 0
					&& actualSize.y < neededSize.y; neededSize = myLabel.computeSize(actualSize.x, SWT.DEFAULT), l--)
			{
				final String shortenText = myText.substring(0, l) + "...";
				myLabel.setText(shortenText);
			}
		}
		myLabel.setRedraw(true);
	}
}
