/*
 * Fills a rectangle with a given Pattern, rounding the corners chosen by a bitmask with quadratic
 * curves. paintShape traces the outline from the top edge through the left, bottom and right
 * sides, fills it antialiased, then clears the GC's background pattern and disposes the path.
 */
package com.norlelix.ui.atom.paint;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class RoundedRectanglePainter implements ShapePainter {
	/**
	 * Each corner is its own bit so flags combine with |; the group constants are such unions,
	 * e.g. TOP_CORNERS is 3 and ALL_CORNERS is 15.
	 */
	public static final int LEFT_TOP_CORNER = 1;
	public static final int RIGHT_TOP_CORNER = 2;
	public static final int RIGHT_BOTTOM_CORNER = 4;
	public static final int LEFT_BOTTOM_CORNER = 8;
	public static final int TOP_CORNERS = LEFT_TOP_CORNER | RIGHT_TOP_CORNER;
	public static final int BOTTOM_CORNERS = LEFT_BOTTOM_CORNER | RIGHT_BOTTOM_CORNER;
	public static final int LEFT_CORNERS = LEFT_TOP_CORNER | LEFT_BOTTOM_CORNER;
	public static final int RIGHT_CORNERS = RIGHT_TOP_CORNER | RIGHT_BOTTOM_CORNER;
	public static final int ALL_CORNERS = TOP_CORNERS | BOTTOM_CORNERS;
	
	private final int myRoundedCornersMask;
	private final int myCornerRadius;

	public RoundedRectanglePainter(int roundedCornersMask, int cornerRadius) {
		myRoundedCornersMask = roundedCornersMask;
		myCornerRadius = cornerRadius;
	}

	@Override
	public void paintShape(Rectangle bounds, GC gc, Pattern pattern) {
		final Path cornersPath = new Path(Display.getCurrent());
		// The bounds corner serves as the curve's control point; the left-side curves reach
		// radius+1 pixels from their corner and the right-side ones radius pixels.
		cornersPath.moveTo(bounds.x+myCornerRadius+1, bounds.y);
		cornerTo(cornersPath, bounds.x, bounds.y, bounds.x, bounds.y+myCornerRadius+1, (myRoundedCornersMask&LEFT_TOP_CORNER) != 0);
		cornersPath.lineTo(bounds.x, bounds.y+bounds.height-myCornerRadius-1);
		cornerTo(cornersPath, bounds.x, bounds.y+bounds.height, bounds.x+myCornerRadius+1, bounds.y+bounds.height, (myRoundedCornersMask&LEFT_BOTTOM_CORNER) != 0);
		cornersPath.lineTo(bounds.x+bounds.width-myCornerRadius, bounds.y+bounds.height);
		cornerTo(cornersPath, bounds.x+bounds.width, bounds.y+bounds.height, bounds.x+bounds.width, bounds.y+bounds.height-myCornerRadius, (myRoundedCornersMask&RIGHT_BOTTOM_CORNER) != 0);
		cornersPath.lineTo(bounds.x+bounds.width, bounds.y+myCornerRadius);
		cornerTo(cornersPath, bounds.x+bounds.width, bounds.y, bounds.x+bounds.width-myCornerRadius, bounds.y, (myRoundedCornersMask&RIGHT_TOP_CORNER) != 0);
		cornersPath.close();
		
		gc.setAntialias(SWT.ON);
		gc.setBackgroundPattern(pattern);
		gc.fillPath(cornersPath);
		// The pattern is detached from the GC before returning because the calling painter
		// disposes it right after.
		gc.setBackgroundPattern(null);
		cornersPath.dispose();
	}

	/**
	 * A rounded corner is one curve bent toward the corner point; an unrounded one draws straight
	 * into the corner and out to the same end point, so it stays square.
	 */
	private void cornerTo(Path path, int cornerX, int cornerY, int endX, int endY, boolean isRounded) {
		if (isRounded) {
			path.quadTo(cornerX, cornerY, endX, endY);
		} else {
			path.lineTo(cornerX, cornerY);
			path.lineTo(endX, endY);
		}
	}
}
