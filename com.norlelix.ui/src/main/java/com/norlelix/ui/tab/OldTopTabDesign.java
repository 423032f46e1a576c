/*
 * Paints a tab as a rounded rectangle with only its top corners visible, in colors taken from the
 * config. It adds a drop shadow, and for unselected tabs a horizontal gradient clipped to the
 * tab's inner outline plus a shadow line along the bottom. Two fixed shadow flags set the tab's
 * left edge and width, and the left content margin derives from the same edge. The other accessors
 * return constant margins and spacing, and the close button background depends on the selected
 * state.
 */
package com.norlelix.ui.tab;

import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class OldTopTabDesign implements ITopTabDesign, AmsterdamColors.CommonConfig, AmsterdamColors.TabConfig {
  private static final int SPACING = 5;
  private static final int BORDER_WIDTH = 1;
  private static final int CORNERS = 8;
  private static final int SHADOW_WIDTH = 3;
  private static final int LEFT_MARGIN = 10;
  private static final int BUTTON_MARGIN_WIDTH = 3;
  private static final int BUTTON_MARGIN_HEIGHT = 1;
  private static final int GRADIENT_MARGIN_WIDTH = 2;
  private static final int GRADIENT_MARGIN_HEIGHT = 1;
  private static final int GRADIENT_CORNER_RADIUS = 3;

  /**
   * The right shadow narrows the tab by SHADOW_WIDTH and adds a shadow strip; the left shadow
   * moves a selected tab's edge right by SHADOW_WIDTH.
   */
  private boolean myShowRightShadow = true;
  private boolean myShowLeftShadow = false;

  private final AmsterdamConfig myConfig;

  public OldTopTabDesign(AmsterdamConfig config) {
    myConfig = config;
  }

  public void paintBackground(GC gc, Point size, boolean selected, boolean hovered) {
    // The shapes extend CORNERS pixels below the control, so their bottom rounded corners are cut
    // off and only the top corners show.
    int borderDrawHeight = size.y + CORNERS;
    // With the left shadow off the tab starts at -3; for size.x 100 the width is 103, or 100 after
    // the right shadow is taken off.
    int tabLeft = getTabLeft(selected);
    int tabWidth = size.x - tabLeft;
    if (myShowRightShadow) {
      tabWidth -= SHADOW_WIDTH;
    }

    gc.setBackground(myConfig.getColors().get("tab.shadow-old"));
    if (selected) {
      // A selected tab gets a shadow shape 3 px lower and starting 8 px in, behind the body
      // painted next.
      gc.fillRoundRectangle(CORNERS, SHADOW_WIDTH, size.x - CORNERS, borderDrawHeight, CORNERS, CORNERS);
    } else {
      if (myShowRightShadow) {
        // An unselected tab shows only an 11-pixel shadow strip at its right edge, starting at
        // size.x - 11.
        gc.fillRoundRectangle(size.x - CORNERS - SHADOW_WIDTH, SHADOW_WIDTH,
          CORNERS + SHADOW_WIDTH, borderDrawHeight, CORNERS, CORNERS);
      }
    }

    gc.setBackground(myConfig.getColors().get("common.background"));
    gc.fillRoundRectangle(tabLeft, 0, tabWidth, borderDrawHeight, CORNERS, CORNERS);

    gc.setForeground(myConfig.getColors().get("common.border"));
    // The outline is inset by one pixel and loses three pixels of width, so for tabWidth 100 it is
    // 97 wide with 7-pixel corner arcs.
    gc.drawRoundRectangle(tabLeft + BORDER_WIDTH, BORDER_WIDTH,
      tabWidth - 2 * BORDER_WIDTH - BORDER_WIDTH, borderDrawHeight, CORNERS - BORDER_WIDTH,
      CORNERS - BORDER_WIDTH);

    if (!selected) {
      Rectangle bounds = gc.getClipping();
      // The gradient area is inset 4 px horizontally and 3 px from the top; for a 100x30 tab with
      // the right shadow, the inner size is 89x27.
      int gradientX = GRADIENT_MARGIN_WIDTH + 2 * BORDER_WIDTH;
      int gradientY = GRADIENT_MARGIN_HEIGHT + 2 * BORDER_WIDTH;
      Point innerSize = new Point(size.x - gradientX * 2, size.y - gradientY);
      if (myShowRightShadow) {
        innerSize.x -= SHADOW_WIDTH;
      }

      // the gradient is clipped to rounded top corners plus the rectangular body below them
      int arcDiameter = CORNERS;
      // Two half circles form the top corners: with inner width 89, arcs of diameter 8 sit at x 4
      // and x 85, each covering the upper 180 degrees.
      int rightArcX = innerSize.x - arcDiameter;
      // The path holds native resources, so it is disposed right after the gradient is painted
      // through it.
      Path cornersPath = new Path(Display.getCurrent());
      cornersPath.addArc(gradientX, gradientY, arcDiameter, arcDiameter, 0, 180);
      cornersPath.addArc(gradientX + rightArcX, gradientY, arcDiameter, arcDiameter, 0, 180);
      gc.setClipping(cornersPath);
      paintGradient(gc, size);
      cornersPath.dispose();

      Path rectangularPath = new Path(Display.getCurrent());
      // A top strip between the arcs (in the example from x 7, 83 wide and 3 high) plus the body
      // below it, from y 6 at the full inner width.
      rectangularPath.addRectangle(gradientX + GRADIENT_CORNER_RADIUS, gradientY, (innerSize.x - (2 * GRADIENT_CORNER_RADIUS)),
        GRADIENT_CORNER_RADIUS);
      rectangularPath.addRectangle(gradientX, gradientY + GRADIENT_CORNER_RADIUS, innerSize.x, innerSize.y);
      gc.setClipping(rectangularPath);
      paintGradient(gc, size);
      rectangularPath.dispose();

      // Restores the clip saved before the gradient passes, so later drawing on the same GC is not
      // clipped to the tab outline.
      gc.setClipping(bounds);
    }
  }

  public void paintForeground(GC gc, Point size, boolean selected, boolean hovered) {
    if (!selected) {
      gc.setForeground(myConfig.getColors().get("tab.shadow-old"));
      int oldLineWidth = gc.getLineWidth();
      gc.setLineWidth(3);
      // Unselected tabs get a 3-pixel-wide shadow line along the bottom row; the previous line
      // width is restored afterwards.
      gc.drawLine(0, size.y - 1, size.x, size.y - 1);
      gc.setLineWidth(oldLineWidth);
    }
  }

  private Color getBackgroundColor() {
    return myConfig.getColors().get("common.background");
  }

  private Color getGradientColor() {
    return myConfig.getColors().get("tab.gradient-old");
  }

  private int getTabLeft(boolean selected) {
    // Only a selected tab with the left shadow on starts at +3; every other case starts at -3,
    // which puts the left border outside the control.
    return selected && myShowLeftShadow ? SHADOW_WIDTH : -SHADOW_WIDTH;
  }

  public int getMarginLeft(boolean selected) {
    // With the defaults this gives 7, so the image or text starts 10 px right of the tab's edge.
    return getTabLeft(selected) + LEFT_MARGIN;
  }

  private void paintGradient(GC gc, Point size) {
    int gradientX = GRADIENT_MARGIN_WIDTH + 2 * BORDER_WIDTH;
    gc.setForeground(getBackgroundColor());
    gc.setBackground(getGradientColor());
    // A horizontal gradient (the false argument) runs from the background color at the left to the
    // gradient color at the right; it covers the whole height but shows only inside the current
    // clip.
    gc.fillGradientRectangle(gradientX, 0, size.x - gradientX * 2, size.y, false);
  }

  public Point getCloseButtonMargins() {
    return new Point(8, 3);
  }

  public Color getCloseButtonBackground(boolean selected) {
    // Selected tabs paint no gradient, so they get the plain background; unselected tabs get the
    // gradient's end color.
    return selected ? getBackgroundColor() : getGradientColor();
  }

  public Color getTextShadow() {
    return getBackgroundColor();
  }

  public Point getContentMargins() {
    return new Point(23, 11);
  }

  public boolean getDrawTextShadow(boolean selected) {
    return false;
  }

  public int getSpacing() {
    return SPACING;
  }

  public int getImageVerticalOffset() {
    return 0;
  }
}
