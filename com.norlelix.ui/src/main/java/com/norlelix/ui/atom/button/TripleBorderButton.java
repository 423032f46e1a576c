/*
 * Draws a rounded button whose look comes from abstract per-state colors that subclasses supply: a
 * filled rounded body, an inset one-pixel border, a gradient over the upper half and an optional
 * centered caption with a shadow. The constructor sets a bold small-text font and builds one
 * gradient painter per state. The four state paint hooks from ManualDrawnButton all pass that
 * state's painter and colors to onPaint. computeMinSize measures the caption with the shared
 * EstimatorGC and pads it by margins, borders and shadow.
 */
package com.norlelix.ui.atom.button;

import com.norlelix.ui.atom.EstimatorGC;
import com.norlelix.ui.atom.paint.CenteredTextPainter;
import com.norlelix.ui.atom.paint.RoundedRectanglePainter;
import com.norlelix.ui.atom.paint.SingleGradientPainter;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public abstract class TripleBorderButton extends ManualDrawnButton {
    private static final int MIN_MARGIN_WIDTH = 4;
    private static final int MIN_MARGIN_HEIGHT = 2;
    private static final int SHADOW_WIDTH = 1;
    /**
     * Offset of (-1, -1), passed to CenteredTextPainter together with the state's shadow color.
     */
    private static final Point SHADOW_OFFSET = new Point(-SHADOW_WIDTH, -SHADOW_WIDTH);
    private static final int CORNER_RADIUS = 5;
    private static final int BORDER_WIDTH = 1;
    /**
     * SWT round-rectangle calls take the arc's width and height, so they get the diameter rather
     * than the radius.
     */
    private static final int CORNER_DIAMETER = CORNER_RADIUS * 2;
    /**
     * Inset from each edge to the gradient area; computeMinSize also counts it twice per axis.
     */
    private static final int TOTAL_BORDER_WIDTH = 3;

    /**
     * Never null: setCaption maps null to an empty string, and onPaint draws no text for an empty
     * caption.
     */
    private String myCaption = "";

    /**
     * One gradient painter per state; all four stay null unless initPainters finds every top and
     * middle color non-null.
     */
    private TopBackgroundPainter myBasicPainter;
    private TopBackgroundPainter myDisabledPainter;
    private TopBackgroundPainter myHoverPainter;
    private TopBackgroundPainter myPressedPainter;

    public TripleBorderButton(Composite parent, AmsterdamConfig config, int style) {
        super(parent, style, config);
        setFont(getConfig().getFonts().getBold("amsterdam.fonts.smallText"));
        initPainters();
    }

    /**
     * Runs from the constructor, so overriding color getters run before any subclass constructor
     * body and must not rely on fields that body sets. Being protected, a subclass can call it
     * again to rebuild the painters from its current colors.
     */
    protected void initPainters() {
        if (getBasicTopColor() != null && getBasicMiddleColor() != null &&
                getDisabledTopColor() != null && getDisabledMiddleColor() != null &&
                getHoverTopColor() != null && getHoverMiddleColor() != null &&
                getPressedTopColor() != null && getPressedMiddleColor() != null) {
            // init painters only in fully configured buttons:
            myBasicPainter = new TopBackgroundPainter(getBasicTopColor(), getBasicMiddleColor());
            myDisabledPainter = new TopBackgroundPainter(getDisabledTopColor(), getDisabledMiddleColor());
            myHoverPainter = new TopBackgroundPainter(getHoverTopColor(), getHoverMiddleColor());
            myPressedPainter = new TopBackgroundPainter(getPressedTopColor(), getPressedMiddleColor());
        }
    }

    @Override
    protected void paintBasic(PaintEvent e) {
        // Each state hook passes its own painter and its own bottom, border and shadow colors; the
        // caption color is the same in every state.
        onPaint(e, myBasicPainter, getBasicBottomColor(), getBasicBorderColor(), getBasicShadowColor());
    }

    @Override
    protected void paintDisabled(PaintEvent e) {
        onPaint(e, myDisabledPainter, getDisabledBottomColor(), getDisabledBorderColor(), getDisabledShadowColor());
    }

    @Override
    protected void paintHover(PaintEvent e) {
        onPaint(e, myHoverPainter, getHoverBottomColor(), getHoverBorderColor(), getHoverShadowColor());
    }

    @Override
    protected void paintPressed(PaintEvent e) {
        onPaint(e, myPressedPainter, getPressedBottomColor(), getPressedBorderColor(), getPressedShadowColor());
    }

    public void setCaption(String caption) {
        // Null becomes an empty caption, which onPaint then leaves undrawn; redraw repaints with
        // the new text.
        myCaption = (caption == null) ? "" : caption;
        redraw();
    }

    @Override
    protected Point computeMinSize() {
        // The shared EstimatorGC is used only to measure text, so it gets this button's font
        // first; otherwise the extent would reflect whatever font it held last.
        EstimatorGC.ourGC.setFont(getFont());
        Point result = EstimatorGC.ourGC.textExtent(myCaption == null ? "" : myCaption);
        // Adds a 4 px margin and a 3 px border on both sides plus 1 px of shadow: a 40x12 caption
        // gives 40+8+6+1 = 55 wide and 12+4+6+1 = 23 high.
        result.x += 2 * MIN_MARGIN_WIDTH + 2 * TOTAL_BORDER_WIDTH + SHADOW_WIDTH;
        result.y += 2 * MIN_MARGIN_HEIGHT + 2 * TOTAL_BORDER_WIDTH + SHADOW_WIDTH;
        return result;
    }

    private void onPaint(PaintEvent e, TopBackgroundPainter backgroundPainter, Color bottomColor, Color borderColor,
                         Color shadowColor) {
        Point size = getSize();

        // The bottom color fills the full bounds first, so it shows wherever the border and
        // gradient leave gaps.
        e.gc.setBackground(bottomColor);
        e.gc.fillRoundRectangle(0, 0, size.x, size.y, CORNER_DIAMETER, CORNER_DIAMETER);

        e.gc.setForeground(borderColor);
        // The border is inset one pixel and is also shrunk by the shadow width; at 60x24 it spans
        // (1, 1, 57, 21).
        e.gc.drawRoundRectangle(BORDER_WIDTH, BORDER_WIDTH, size.x - 2 * BORDER_WIDTH - SHADOW_WIDTH, size.y - 2 * BORDER_WIDTH - SHADOW_WIDTH,
                CORNER_DIAMETER, CORNER_DIAMETER);

        // The gradient covers the upper half inside the three-pixel inset; at 60x24 that is (3, 3,
        // 54, 9), since 24/2 - 3 = 9 in integer division.
        backgroundPainter.paint(e.gc, new Rectangle(TOTAL_BORDER_WIDTH, TOTAL_BORDER_WIDTH, size.x - 2 * TOTAL_BORDER_WIDTH,
                size.y / 2 - TOTAL_BORDER_WIDTH));

        // The caption is drawn last, so it sits above the fills and the gradient.
        if (!"".equals(myCaption)) {
            e.gc.setFont(getFont());
            CenteredTextPainter.draw(e.gc, myCaption, size, null, SHADOW_OFFSET, getCaptionColor(), shadowColor);
        }
    }

    @Override
    public void setFont(Font font) {
        // Repaints so the new font applies at once; the constructor also goes through this
        // override.
        super.setFont(font);
        redraw();
    }

    /**
     * Subclasses supply every color. In each state, top and middle feed the gradient, bottom fills
     * the body, border outlines it and shadow goes to the caption painter.
     */
    protected abstract Color getCaptionColor();
    protected abstract Color getBasicBorderColor();
    protected abstract Color getBasicTopColor();
    protected abstract Color getBasicMiddleColor();
    protected abstract Color getBasicBottomColor();
    protected abstract Color getBasicShadowColor();
    protected abstract Color getHoverBorderColor();
    protected abstract Color getHoverTopColor();
    protected abstract Color getHoverMiddleColor();
    protected abstract Color getHoverBottomColor();
    protected abstract Color getHoverShadowColor();
    protected abstract Color getPressedBorderColor();
    protected abstract Color getPressedTopColor();
    protected abstract Color getPressedMiddleColor();
    protected abstract Color getPressedBottomColor();
    protected abstract Color getPressedShadowColor();
    protected abstract Color getDisabledBorderColor();
    protected abstract Color getDisabledTopColor();
    protected abstract Color getDisabledMiddleColor();
    protected abstract Color getDisabledBottomColor();
    protected abstract Color getDisabledShadowColor();

    private class TopBackgroundPainter extends SingleGradientPainter {
        /**
         * A non-static inner class, so each instance is tied to its enclosing button.
         */
        public TopBackgroundPainter(Color top, Color bottom) {
            // Clips the gradient to a shape with rounded top corners, with the same
            // corner radius as the outer fill.
            super(top, bottom, new RoundedRectanglePainter(RoundedRectanglePainter.TOP_CORNERS, CORNER_RADIUS));
        }
    }
}
