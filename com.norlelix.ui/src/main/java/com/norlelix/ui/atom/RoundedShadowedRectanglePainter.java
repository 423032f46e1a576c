package com.norlelix.ui.atom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;

/**
 * Draws a box as up to three overlapping rounded fills: an offset shadow, a border, and the
 * background inset by the border width.
 */
public class RoundedShadowedRectanglePainter
{
	private final Color myBackground;
	private final Color myBorder;
	private final Color myShadow;
	private final int myBorderWidth;
	private final int myShadowWidth;
	private final int myCorners;
	
	public RoundedShadowedRectanglePainter(final Color background, final Color border, final Color shadow,
			int borderWidth, final int shadowWidth, final int corners)
	{
		myBackground = background;
		myBorder = border;
		myShadow = shadow;
		myBorderWidth = borderWidth;
		myShadowWidth = shadowWidth;
		myCorners = corners;
	}
	
	public void draw(final GC gc, int x, int y, int width, int height)
	{
		draw(gc, x, y, width, height, true);
	}
	
	public void draw(final GC gc, int x, int y, int width, int height, final boolean shadowed)
	{
		if(shadowed)
		{
			gc.setBackground(myShadow);
			// The shadow is the same size as the box, shifted right and down by the shadow width.
			// The given width and height exclude the shadow.
			gc.fillRoundRectangle(x + myShadowWidth, y + myShadowWidth, width, height, myCorners, myCorners);
		}
		
		gc.setBackground(myBorder);
		gc.fillRoundRectangle(x, y, width, height, myCorners, myCorners);
		
		gc.setBackground(myBackground);
		// Example: x 0, width 100, border 2 gives a background at x 2 of width 96, leaving a
		// two-pixel border ring.
		gc.fillRoundRectangle(x + myBorderWidth, y + myBorderWidth, width - myBorderWidth * 2, height - myBorderWidth * 2, myCorners, myCorners);
	}
	
	public void addControl(final Control control)
	{
		addControl(control, 0, 0, 0, 0, true);
	}
	
	/**
	 * @param control
	 *            - SWT control to paint at
	 * @param shadowed
	 *            - use or not shadow at this box border
	 */
	public void addControl(final Control control, final boolean shadowed)
	{
		addControl(control, 0, 0, 0, 0, shadowed);
	}
	
	/**
	 * Add control to this rectangle painter for ability to repaint SWT control
	 * application has. Also you can manage automatically margins.
	 * 
	 * @param control
	 *            - SWT control to paint at
	 * @param marginLeft
	 *            - left control margin
	 * @param marginTop
	 *            - top control margin
	 * @param marginRight
	 *            - right control margin
	 * @param marginBottom
	 *            - bottom control margin
	 * @param shadowed
	 *            - use or not shadow at this box border
	 */
	public void addControl(final Control control, final int marginLeft, final int marginTop,
			final int marginRight, final int marginBottom, final boolean shadowed)
	{
		// When shadowed, the box shrinks by the shadow width so the offset shadow still fits
		// inside the control.
		final int shadowMargin = shadowed ? myShadowWidth : 0;
		
		final PaintListener controlBackgroundRepainter = new PaintListener()
		{
			
			@Override
			public void paintControl(final PaintEvent e)
			{
				e.gc.setAntialias(SWT.ON);
				// Size is read on every paint, so the box follows resizes. Example: control
				// 120x40, no margins, shadow 3 gives a box at (0,0) of 117x37 and a shadow at
				// (3,3).
				draw(e.gc, marginLeft, marginTop, control.getSize().x - marginLeft - marginRight
						- shadowMargin, control.getSize().y - marginTop - marginBottom - shadowMargin,
						shadowed);
			}
		};
		
		// Each call registers another listener, and nothing here removes it.
		control.addPaintListener(controlBackgroundRepainter);
	}
}
