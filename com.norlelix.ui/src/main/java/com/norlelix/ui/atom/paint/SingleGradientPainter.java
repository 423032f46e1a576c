/*
 * Fills a shape with a two-colour linear gradient across the bounds, top to bottom by default or
 * left to right; the Pattern lives only for one paintShape call.
 */
package com.norlelix.ui.atom.paint;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Rectangle;

public class SingleGradientPainter extends ClippedPainter {
	private final Color myBeginColor;
	private final Color myEndColor;
	private final boolean myIsVertical;
	
	public SingleGradientPainter(final Color beginColor, final Color endColor, ShapePainter shapePainter) {
		this(beginColor, endColor, shapePainter, true);
	}
	
	public SingleGradientPainter(final Color beginColor, final Color endColor, ShapePainter shapePainter, final boolean vertical) {
		super(shapePainter);
		myBeginColor = beginColor;
		myEndColor = endColor;
		myIsVertical = vertical;
	}

	@Override
	public void paint(GC gc, final Rectangle bounds) {
		float x1, y1, x2, y2;
		// Only the gradient's axis matters, so the other coordinate is 0; e.g. bounds y=10 and
		// height 30 run the gradient from y 10 to 40.
		if (myIsVertical) {
			x1 = 0;
			y1 = bounds.y;
			x2 = 0;
			y2 = bounds.y + bounds.height;
		} else {
			x1 = bounds.x;
			y1 = 0;
			x2 = bounds.x + bounds.width;
			y2 = 0;
		}
		
		final Pattern pattern = new Pattern(gc.getDevice(), x1, y1, x2, y2, myBeginColor, myEndColor);
		getShapePainter().paintShape(bounds, gc, pattern);
		pattern.dispose();
	}
}
