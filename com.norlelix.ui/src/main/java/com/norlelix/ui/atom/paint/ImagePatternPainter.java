/*
 * Fills a shape with a Pattern built from a source image shifted so it starts at the bounds origin
 * along one axis: y when vertical, which is the default, and x otherwise. paint copies the source
 * into a larger temporary image at that offset, wraps it in a Pattern for the shape painter, then
 * disposes both but not the source image.
 */
package com.norlelix.ui.atom.paint;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class ImagePatternPainter extends ClippedPainter {
	private final Image myPatternImage;
	private final boolean myIsVertical;
	
	public ImagePatternPainter(final Image patternImage, ShapePainter shapePainter, final boolean isVertical) {
		super(shapePainter);
		myPatternImage = patternImage;
		myIsVertical = isVertical;
	}
	
	public ImagePatternPainter(final Image patternImage, ShapePainter shapePainter) {
		this(patternImage, shapePainter, true);
	}
	
	@Override
	public void paint(GC gc, final Rectangle bounds) {
		final Rectangle sourceBounds = myPatternImage.getBounds();
		final Image offsetPatternImage = new Image(Display.getCurrent(),
				(myIsVertical ? 0 : bounds.x)+sourceBounds.width, (myIsVertical ? bounds.y : 0)+sourceBounds.height);
		final GC patternGC = new GC(offsetPatternImage);
		// The source is drawn at the offset at its own size;
		// the area before the offset stays blank.
		patternGC.drawImage(myPatternImage, 0, 0, sourceBounds.width, sourceBounds.height,
				myIsVertical ? 0 : bounds.x, myIsVertical ? bounds.y : 0,
				sourceBounds.width, sourceBounds.height);
		patternGC.dispose();

		final Pattern pattern = new Pattern(Display.getCurrent(), offsetPatternImage);
		getShapePainter().paintShape(bounds, gc, pattern);
		pattern.dispose();
		offsetPatternImage.dispose();
	}
}
