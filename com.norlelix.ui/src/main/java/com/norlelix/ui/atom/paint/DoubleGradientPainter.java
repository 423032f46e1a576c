/*
 * Fills a shape with three vertical bands: a gradient from the top colour to the middle colour, a
 * solid middle band, then a gradient to the bottom colour. paint draws one column of these bands
 * into a 1-pixel-wide image, wraps it in a Pattern for the shape painter, then disposes both.
 */
package com.norlelix.ui.atom.paint;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class DoubleGradientPainter extends ClippedPainter {
	/**
	 * Fractions of the height where the solid middle band starts and ends; e.g. 0.3 and 0.7 on a
	 * height of 20 give rows 6 and 14.
	 */
	private final double myMiddleTopToFullHeight;
	private final double myMiddleBottomToFullHeight;
	private final Color myTopColor;
	private final Color myMiddleColor;
	private final Color myBottomColor;
	
	public DoubleGradientPainter(final double middleTopToFullHeight, final double middleBottomToFullHeight,
			final Color topColor, final Color middleColor, final Color bottomColor,
			ShapePainter shapePainter) {
		super(shapePainter);
		myMiddleTopToFullHeight = middleTopToFullHeight;
		myMiddleBottomToFullHeight = middleBottomToFullHeight;
		myTopColor = topColor;
		myMiddleColor = middleColor;
		myBottomColor = bottomColor;
	}
	
	@Override
	public void paint(GC gc, final Rectangle bounds) {
		final int middleTopY = (int)Math.round(bounds.height*myMiddleTopToFullHeight);
		final int middleBottomY = (int)Math.round(bounds.height*myMiddleBottomToFullHeight);
		final Image patternImage = new Image(Display.getCurrent(), 1, bounds.height);
		final GC patternGC = new GC(patternImage);
		
		// The first copy starts one height above the offset of bounds.y within the height, so the
		// bands follow bounds.y rather than row 0; e.g. y=25, height 20 draws copies at -15 and 5,
		// and bounds.height must be positive.
		for (int y=bounds.y%bounds.height-bounds.height; y<=bounds.height; y+=bounds.height) {
			patternGC.setForeground(myTopColor);
			patternGC.setBackground(myMiddleColor);
			patternGC.fillGradientRectangle(0, y, 1, middleTopY, true);
			patternGC.setBackground(myMiddleColor);
			patternGC.fillRectangle(0, y+middleTopY, 1, middleBottomY-middleTopY);
			patternGC.setForeground(myMiddleColor);
			patternGC.setBackground(myBottomColor);
			patternGC.fillGradientRectangle(0, y+middleBottomY, 1, bounds.height-middleBottomY, true);
		}
		patternGC.dispose();

		final Pattern pattern = new Pattern(Display.getCurrent(), patternImage);
		getShapePainter().paintShape(bounds, gc, pattern);
		pattern.dispose();
		patternImage.dispose();
	}
}
