/*
 * Paints the decoration of a RoundedPanel on each paint event: an optional shadow shifted down and
 * right, then an optional border fill, then the panel's own paintContentBackground, restoring the
 * GC background at the end. Corner diameter, colors and widths come from the panel through small
 * overridable hooks, so a subclass can change what is drawn without touching paintControl. The
 * border is a full rounded fill, and the content background drawn over it is inset by the panel's
 * full margin, so only a ring of border color stays visible.
 */
package com.norlelix.ui.atom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

public class RoundedPanelBorderPainter implements PaintListener
{
	
	protected RoundedPanelBorderPainter()
	{
	}
	
	@Override
	public void paintControl(final PaintEvent e)
	{
		final GC gc = e.gc;
		gc.setAntialias(SWT.ON);
		
		final Color oldBack = gc.getBackground();
		// The cast holds because RoundedPanel attaches this listener to itself through
		// setBorderPainter.
		final RoundedPanel panel = (RoundedPanel)e.widget;
		final Point size = panel.getSize();
		final int outerMarginWidth = getOuterMarginWidth(panel);
		
		if(shouldPaintShadow(panel))
		{
			final int shadowWidth = getShadowWidth(panel);
			// Shrinking the size leaves a strip for the shadow at right and bottom; the reduced
			// size also reaches paintContentBackground. Example: panel 100x50, shadow 3, outer
			// margin 0 gives shadow at (3,3) 97x47 and border at (0,0) 97x47.
			size.x -= shadowWidth;
			size.y -= shadowWidth;
			
			gc.setBackground(getShadowColor(panel));
			gc.fillRoundRectangle(shadowWidth + outerMarginWidth, shadowWidth
					+ outerMarginWidth, size.x - outerMarginWidth * 2, size.y - outerMarginWidth * 2,
					panel.myCornersDiameter, panel.myCornersDiameter);
		}
		if(shouldPaintBorder(panel))
		{
			gc.setBackground(getBorderColor(panel));
			gc.fillRoundRectangle(outerMarginWidth, outerMarginWidth, size.x - outerMarginWidth * 2, size.y
					- outerMarginWidth * 2, panel.myCornersDiameter, panel.myCornersDiameter);
		}
		panel.paintContentBackground(gc, panel.myContentPanel.getLocation(), size, panel.myCornersDiameter);
		// Restores the GC background so later paint listeners see the original color.
		gc.setBackground(oldBack);
	}
	
	/**
	 * Only the color decides; a zero border width is not checked here.
	 */
	protected boolean shouldPaintBorder(final RoundedPanel panel)
	{
		if(getBorderColor(panel) != null)
			return true;
		return false;
	}
	
	protected boolean shouldPaintShadow(final RoundedPanel panel)
	{
		if(getShadowWidth(panel) > 0)
			return true;
		return false;
	}
	
	protected Color getShadowColor(final RoundedPanel panel)
	{
		return panel.getShadowColor();
	}
	
	protected Color getBorderColor(final RoundedPanel panel)
	{
		return panel.getBorderColor();
	}
	
	protected int getShadowWidth(final RoundedPanel panel)
	{
		return panel.getShadowWidth();
	}
	
	protected int getOuterMarginWidth(final RoundedPanel panel)
	{
		return panel.getOuterMarginWidth();
	}
}
