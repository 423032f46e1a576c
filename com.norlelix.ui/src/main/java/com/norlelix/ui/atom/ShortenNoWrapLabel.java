/*
 * Single-line label that hands text, font and size calculation to a ShortenTextBehavior, giving it
 * this label wrapped in an adapter. The behavior's createControl override builds further
 * ShortableLabel instances under a given parent, wrapped the same way.
 */
package com.norlelix.ui.atom;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** Single-line label that shortens its text with an ellipsis when there is not enough space to show all text. **/
public class ShortenNoWrapLabel extends ShortableLabel
{
	private ShortenTextBehavior myBehavior;

	public ShortenNoWrapLabel(final Composite parent)
	{
		this(parent, "...");
	}

	public ShortenNoWrapLabel(final Composite parent, final String ellipsis)
	{
		super(parent);

		myBehavior = new ShortenTextBehavior(new ShortableLabelAdapter(this), ellipsis)
		{
			@Override protected ShortableTextControl createControl(final Composite parent)
			{
				return new ShortableLabelAdapter(new ShortableLabel(parent));
			}
		};
	}
	
	@Override public void setFont(Font font)
	{
		// The ShortableLabel override applies the font to the inner label; the behavior gets it
		// too so its measurements use the same font.
		super.setFont(font);
		myBehavior.setFont(font);
	}

	public void setText(final String text)
	{
		myBehavior.setText(text);
	}

	@Override public Point computeSize(int wHint, int hHint, boolean changed)
	{
		// Size comes from the behavior, not from the composite's own layout.
		return myBehavior.computeSize(wHint, hHint, changed);
	}
	
	public void createTooltip()
	{
		myBehavior.createTooltip();
	}

	private class ShortableLabelAdapter implements ShortableTextControl
	{
		private final ShortableLabel myShortableLabel;

		public ShortableLabelAdapter(ShortableLabel shortableLabel)
		{
			myShortableLabel = shortableLabel;
		}

		@Override public void setText(String shortenedLabel, String tooltip)
		{
			// The tooltip argument is ignored; only the visible label text changes.
			myShortableLabel.getLabel().setText(shortenedLabel);
		}

		@Override public Control getInnerControl()
		{
			return myShortableLabel.getLabel();
		}

		@Override public Composite getOuterControl()
		{
			return myShortableLabel;
		}

	}
}
