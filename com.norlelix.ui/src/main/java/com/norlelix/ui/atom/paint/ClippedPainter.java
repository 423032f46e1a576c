/*
 * Base for painters that build a fill Pattern for a bounds rectangle and hand it to a
 * ShapePainter, which decides the outline the fill is clipped to.
 */
package com.norlelix.ui.atom.paint;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public abstract class ClippedPainter {
	private final ShapePainter myShapePainter;

	public ClippedPainter(ShapePainter shapePainter) {
		myShapePainter = shapePainter;
	}
	
	protected final ShapePainter getShapePainter() {
		return myShapePainter;
	}
	
	public abstract void paint(GC gc, final Rectangle bounds);
}
