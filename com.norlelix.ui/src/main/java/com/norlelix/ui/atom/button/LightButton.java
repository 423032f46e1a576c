/*
 * Draws a push button by hand in four visual states (basic, hover, pressed, disabled), each made
 * of a rounded border, an inner fill, a gradient top half, a gradient bottom half and a centred,
 * shadowed caption. The constructor builds one top and one bottom gradient painter per state, with
 * colours looked up by key in the config. Each paint hook passes its state's pair of painters and
 * its middle colour to onPaint, which layers the parts from back to front. computeMinSize sizes
 * the button from the caption's text extent plus the corner and shadow allowances.
 */
package com.norlelix.ui.atom.button;

import com.norlelix.ui.atom.EstimatorGC;
import com.norlelix.ui.atom.paint.CenteredTextPainter;
import com.norlelix.ui.atom.paint.ClippedPainter;
import com.norlelix.ui.atom.paint.DoubleGradientPainter;
import com.norlelix.ui.atom.paint.RoundedRectanglePainter;
import com.norlelix.ui.atom.paint.ShapePainter;
import com.norlelix.ui.atom.paint.SingleGradientPainter;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class LightButton extends ManualDrawnButton implements AmsterdamColors.CommonConfig.LightButtonConfig {
  private static final int CORNER_RADIUS = 5;
  private static final int CORNER_DIAMETER = 2 * CORNER_RADIUS;
  private static final int BORDER_WIDTH = 1;
  private static final int MARGIN_WIDTH = 2;
  private static final double BOTTOM_RATIO = 0.55;

  /**
   * Selects the state-specific parts of onPaint: the border, the hover shadow and the disabled
   * border and text colours.
   */
  private enum State {
  	BASIC, HOVER, PRESSED, DISABLED
  }

  /**
   * The caption shadow is drawn one pixel right and one pixel down from the text.
   */
  private static final Point TEXT_SHADOW_OFFSET = new Point(1, 1);
  /**
   * Height in pixels kept free below the button face for the hover drop shadow; onPaint subtracts
   * it from the height in every state.
   */
  private static final int SHADOW_WIDTH = 3;
  private static final int MIN_MARGIN_WIDTH = 4;
  private static final int MIN_MARGIN_HEIGHT = 0;

  private String myCaption = "";

  private ClippedPainter myBasicTopPainter, myBasicBottomPainter;
  private ClippedPainter myHoverTopPainter, myHoverBottomPainter;
  private ClippedPainter myPressedTopPainter, myPressedBottomPainter;
  private ClippedPainter myDisabledTopPainter, myDisabledBottomPainter;

  /**
   * Fixed at construction; it chooses whether the outer border is drawn in all states or only in
   * BASIC, whether hover draws a shadow, and whether computeMinSize adds the shadow allowance.
   */
  private final boolean myIsLightBackground;

  public LightButton(Composite parent, AmsterdamConfig config, int style, boolean isLightBackground) {
    super(parent, style, config);
    myIsLightBackground = isLightBackground;
    setFont(getConfig().getFonts().getBold("amsterdam.fonts.smallText"));

    // The basic and disabled top painters both use the plain background colour as their second
    // stop and end in the same middle colour that onPaint fills the seam with.
    myBasicTopPainter = new DoubleGradientPainter(
        BOTTOM_RATIO, 0.74,
        getColor("common.light-button.normal.top.top"),
        getBackgroundColor(),
        getBasicMiddleColor(),
        createTopShapePainter());
    myBasicBottomPainter = new DoubleGradientPainter(
        0.79, 0.79,
        getColor("common.light-button.normal.bottom.top"),
        getColor("common.light-button.normal.bottom.middle"),
        getColor("common.light-button.normal.bottom.bottom"),
        createBottomShapePainter());
    myHoverTopPainter = new SingleGradientPainter(
        getColor("common.light-button.hover.top.top"),
        getHoverMiddleColor(),
        createTopShapePainter());
    myHoverBottomPainter = new DoubleGradientPainter(
        0.74, 0.74,
        getColor("common.light-button.hover.bottom.top"),
        getColor("common.light-button.hover.bottom.middle"),
        getColor("common.light-button.hover.bottom.bottom"),
        createBottomShapePainter());
    myPressedTopPainter = new DoubleGradientPainter(
        0.15, 0.15,
        getColor("common.light-button.pressed.top.top"),
        getColor("common.light-button.pressed.top.middle"),
        getPressedMiddleColor(),
        createTopShapePainter());
    myPressedBottomPainter = new SingleGradientPainter(
        getColor("common.light-button.pressed.bottom.top"),
        getColor("common.light-button.pressed.bottom.bottom"),
        createBottomShapePainter());
    myDisabledTopPainter = new DoubleGradientPainter(
        BOTTOM_RATIO, 0.74,
        getColor("common.light-button.disabled.top.top"),
        getBackgroundColor(),
        getDisabledMiddleColor(),
        createTopShapePainter());
    myDisabledBottomPainter = new DoubleGradientPainter(
        0.79, 0.79,
        getColor("common.light-button.disabled.bottom.top"),
        getColor("common.light-button.disabled.bottom.middle"),
        getColor("common.light-button.disabled.bottom.bottom"),
        createBottomShapePainter());
  }

  public void setCaption(String caption) {
    // A null caption is stored as an empty string, so painting and size estimation always have
    // text to measure.
    myCaption = caption == null ? "" : caption;
    redraw();
  }

  private Color getColor(String colorName) {
    return getConfig().getColors().get(colorName);
  }

  private Color getBasicMiddleColor() {
    return getColor("common.light-button.normal.top.bottom");
  }

  private Color getHoverMiddleColor() {
    return getColor("common.light-button.hover.top.bottom");
  }

  private Color getPressedMiddleColor() {
    return getColor("common.light-button.pressed.top.bottom");
  }

  private Color getDisabledMiddleColor() {
    return getColor("common.light-button.disabled.top.bottom");
  }

  protected void paintBasic(PaintEvent e) {
    onPaint(e, getBackgroundColor(), myBasicTopPainter, getBasicMiddleColor(), myBasicBottomPainter, State.BASIC);
  }

  protected void paintDisabled(PaintEvent e) {
    onPaint(e, getBackgroundColor(), myDisabledTopPainter, getDisabledMiddleColor(), myDisabledBottomPainter, State.DISABLED);
  }

  protected void paintHover(PaintEvent e) {
    onPaint(e, getBackgroundColor(), myHoverTopPainter, getHoverMiddleColor(), myHoverBottomPainter, State.HOVER);
  }

  protected void paintPressed(PaintEvent e) {
    onPaint(e, getBackgroundColor(), myPressedTopPainter, getPressedMiddleColor(), myPressedBottomPainter, State.PRESSED);
  }

  /**
   * Layers are painted back to front, so each later fill overwrites the earlier ones where they
   * overlap. Example: a 100x33 control gives a 100x30 face. The border fills 100x30 and the inner
   * fill fills 98x28 at (1,1). Then round(0.55*30)=17, so the top painter covers y 2..17 and the
   * bottom painter covers y 17..28, both 96 pixels wide.
   */
  private void onPaint(PaintEvent e, Color backgroundColor, ClippedPainter topPainter, Color middleColor, ClippedPainter bottomPainter, State state) {
    final Point size = getSize();
    size.y -= SHADOW_WIDTH;
    // On a dark background only the basic state has an outer border; the other states draw
    // straight onto the parent.
    if (state == State.BASIC || myIsLightBackground) {
  		e.gc.setBackground(state == State.DISABLED ? getColor("common.light-button.border.disabled") : getBorderColor());
      e.gc.fillRoundRectangle(0, 0, size.x, size.y, CORNER_DIAMETER, CORNER_DIAMETER);
    }
    // The shadow is offset down by SHADOW_WIDTH and is as tall as the face, so it reaches into the
    // reserved strip below the face and shows there.
    if (!myIsLightBackground && state == State.HOVER) {
      e.gc.setBackground(getColor("common.light-button.shadow"));
      e.gc.fillRoundRectangle(1, SHADOW_WIDTH, size.x - 2 * BORDER_WIDTH, size.y,
                              CORNER_DIAMETER, CORNER_DIAMETER);
    }
    e.gc.setBackground(backgroundColor);
  	e.gc.fillRoundRectangle(BORDER_WIDTH, BORDER_WIDTH, size.x - 2 * BORDER_WIDTH, size.y - 2 * BORDER_WIDTH, CORNER_DIAMETER, CORNER_DIAMETER);
    final int BOTTOM_PADDING = 5;
    topPainter.paint(
      e.gc,
      new Rectangle(MARGIN_WIDTH, MARGIN_WIDTH,
                    size.x - 2 * MARGIN_WIDTH,
                    (int)Math.round(BOTTOM_RATIO * size.y) - MARGIN_WIDTH));
    int bottomPainterTop = (int)Math.round(BOTTOM_RATIO * size.y);
    // A five-pixel strip in the top painter's final colour is laid at the seam before the bottom
    // painter draws over it. The rounded top corners of the all-corners bottom shape therefore
    // show the middle colour rather than the inner background.
    e.gc.setBackground(middleColor);
    e.gc.fillRectangle(MARGIN_WIDTH, bottomPainterTop, size.x - 2 * MARGIN_WIDTH, BOTTOM_PADDING);
    bottomPainter.paint(
      e.gc,
      new Rectangle(MARGIN_WIDTH, bottomPainterTop,
                    size.x - 2 * MARGIN_WIDTH,
                    size.y - bottomPainterTop - MARGIN_WIDTH));
    e.gc.setFont(getFont());
    // The caption is centred in the reduced size, so the text centres on the face and not on the
    // shadow strip.
    CenteredTextPainter.draw(e.gc, myCaption, size, null, TEXT_SHADOW_OFFSET,
                             state == State.DISABLED ? getColor("common.light-button.text.disabled") : getForeground(),
                             getBackgroundColor());
  }

  private Color getBorderColor() {
        return getConfig().getColors().get("common.light-button.border");
  }

  private Color getBackgroundColor() {
    return getConfig().getColors().get("common.light-button.background");
  }

  private ShapePainter createTopShapePainter() {
    return new RoundedRectanglePainter(RoundedRectanglePainter.TOP_CORNERS, CORNER_RADIUS);
  }

  private ShapePainter createBottomShapePainter() {
    return new RoundedRectanglePainter(RoundedRectanglePainter.ALL_CORNERS, CORNER_RADIUS);
  }

  /**
   * Measures the caption with the shared estimator GC. Horizontally it adds one corner diameter,
   * and vertically it adds the margin; the shadow width is added to both only on a dark
   * background. Example: a 40x14 caption on a dark background gives 40+10+3=53 by 14+2+3=19.
   */
  @Override
  protected Point computeMinSize() {
    EstimatorGC.ourGC.setFont(getFont());
    Point result = EstimatorGC.ourGC.textExtent(myCaption == null ? "" : myCaption);
    result.x += CORNER_DIAMETER + (myIsLightBackground ? 0 : SHADOW_WIDTH);
    result.y += MARGIN_WIDTH + (myIsLightBackground ? 0 : SHADOW_WIDTH);
    return result;
  }
}
