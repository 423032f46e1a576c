/*
 * Paints its owner canvas as a plain rectangle with a same-sized shadow shifted down and right by
 * the shadow width. hookOwner ties it to one canvas at a time, moving the paint listener off the
 * previous owner, and the color setters redraw the current owner. paintControl reads myOwner, so
 * it relies on being hooked before it receives paint events.
 */
package com.norlelix.ui.atom;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;

/**
 * Like {@link RoundedPanel} but without rounded corners and margins. 
 */
public class Shadow implements PaintListener
{
	private final static int DEFAULT_SHADOW_WIDTH = 1;
	
	private Canvas myOwner;
	private Color myBackground;
	private Color myShadow;
	private int myShadowWidth;
	
	public Shadow(final Color background, final Color shadow)
	{
		this(background, shadow, DEFAULT_SHADOW_WIDTH);
	}
	
	public Shadow(final Color background, final Color shadow, final int shadowWidth)
	{
		super();
		myBackground = background;
		myShadow = shadow;
		myShadowWidth = shadowWidth;
	}
	
	/**
	 * Changes color of the element and redraws owner control.
	 */
	public void setBackgroundColor(final Color background)
	{
		myBackground = background;
		
		if(myOwner != null)
			myOwner.redraw();
	}
	/**
	 * Changes color of the shadow and redraws owner control.
	 */
	public void setShadowColor(final Color shadow)
	{
		myShadow = shadow;
		
		if(myOwner != null)
			myOwner.redraw();
	}
	
	public Color getBackgroundColor()
	{
		return myBackground;
	}
	
	protected Color getShadowColor()
	{
		return myShadow;
	}
	
	public void hookOwner(final Canvas newOwner)
	{
		// Returning on the same owner avoids registering the listener twice.
		if(myOwner == newOwner)
			return;
		
		if(myOwner != null)
		{
			myOwner.removePaintListener(this);
		}
		myOwner = newOwner;
		if(myOwner != null)
			myOwner.addPaintListener(this);
	}
	
	@Override
	public void paintControl(PaintEvent e)
	{
		final GC gc = e.gc;
		final Point size = myOwner.getSize();
		// Example: owner 100x30 with width 1 gives shadow at (1,1) 99x29 and background at (0,0)
		// 99x29, leaving a one-pixel shadow strip at right and bottom.
		size.x -= getShadowWidth();
		size.y -= getShadowWidth();
		gc.setBackground(getShadowColor());
		gc.fillRectangle(getShadowWidth(), getShadowWidth(), size.x, size.y);
		
		// Painted after the shadow so it covers their overlap.
		gc.setBackground(getBackgroundColor());
		gc.fillRectangle(0, 0, size.x, size.y);		
	}

	protected int getShadowWidth()
	{
		return myShadowWidth;
	}
}
