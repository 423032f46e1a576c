/*
 * Painting strategy for a top tab: it paints the tab's background and foreground for its selected
 * and hovered state and supplies the margins, spacing, colors and offsets used to place its
 * content.
 */
package com.norlelix.ui.tab;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

public interface ITopTabDesign {
  void paintBackground(GC gc, Point size, boolean selected, boolean hovered);

  void paintForeground(GC gc, Point size, boolean selected, boolean hovered);

  int getMarginLeft(boolean selected);

  Point getCloseButtonMargins();

  Color getCloseButtonBackground(boolean selected);

  Color getTextShadow();

  boolean getDrawTextShadow(boolean selected);

  Point getContentMargins();

  int getSpacing();

  public int getImageVerticalOffset();
}
