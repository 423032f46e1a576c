/*
 * Contract for filling a shape within given bounds using a fill Pattern that the caller creates
 * and disposes.
 */
package com.norlelix.ui.atom.paint;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Rectangle;

public interface ShapePainter {
	void paintShape(final Rectangle bounds, GC gc, final Pattern pattern);
}
