/*
 * Draws a string centred in a given size on an SWT GC, shifted by an optional offset, with an
 * optional shadow copy drawn first so the main text lands on top of it.
 */
package com.norlelix.ui.atom.paint;

import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

public class CenteredTextPainter {
  public static void draw(GC gc, String text, Point size, final Point textOffset, final Color textColor) {
    draw(gc, text, size, textOffset, null, textColor, null);
  }

  public static void draw(GC gc, final String text,
                          final Point size, Point textOffset, Point shadowOffset,
                          final Color textColor, Color shadowColor) {
    if (textOffset == null) {
      textOffset = new Point(0, 0);
    }
    // The position is (size minus text extent) halved, plus the offset; e.g. size 100x20 and text
    // 40x10 with no offset give (30,5).
    final Point pt = Geometry.add(Geometry.divide(Geometry.subtract(size, gc.textExtent(text)), 2), textOffset);

    if (shadowOffset != null) {
      final Point shadowPoint = Geometry.add(pt, shadowOffset);
      gc.setForeground(shadowColor);
      gc.drawText(text, shadowPoint.x, shadowPoint.y, true);
    }
    gc.setForeground(textColor);
    gc.drawText(text, pt.x, pt.y, true);
  }
}
