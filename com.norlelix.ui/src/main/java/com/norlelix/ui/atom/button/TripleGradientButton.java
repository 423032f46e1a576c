/*
 * Draws a rounded button from fixed colors read out of the configuration under
 * common.triple-border-button keys: a border-colored outer fill, a background-colored inner fill,
 * a top gradient band, a separate bottom gradient band and a centered caption. Both gradient
 * painters are built once in the constructor, after the font is set, and the basic, hover and
 * pressed states share them. These states differ only in border color and in whether the caption
 * is drawn in its pressed form. Subclasses supply only the caption color.
 */
package com.norlelix.ui.atom.button;

import com.norlelix.ui.atom.paint.CenteredTextPainter;
import com.norlelix.ui.atom.paint.DoubleGradientPainter;
import com.norlelix.ui.atom.paint.RoundedRectanglePainter;
import com.norlelix.ui.atom.paint.SingleGradientPainter;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public abstract class TripleGradientButton extends ManualDrawnButton
                                           implements AmsterdamColors.CommonConfig.TripleBorderButtonConfig {
    private static final int CORNER_RADIUS = 5;
    private static final int CORNER_DIAMETER = CORNER_RADIUS * 2;
    private static final int BORDER_WIDTH = 1;
    private static final int MARGIN_WIDTH = 2;
    /**
     * Fractions of the height: the top band ends near 31% and the bottom band starts at 55%, so
     * the plain background shows between them.
     */
    private static final float TOP_GRADIENT_BOTTOM_RATIO = 0.31f;
    private static final float BOTTOM_GRADIENT_MIDDLE_RATIO = 0.8f;
    private static final float BOTTOM_GRADIENT_TOP_RATIO = 0.55f;
    /**
     * Offset handed to CenteredTextPainter in both caption branches.
     */
    private static final Point SHADOW_OFFSET = new Point(1, 1);
    /**
     * Both painters keep the colors that were read at construction time.
     */
    private final TopPainter myTopPainter;
    private final BottomPainter myBottomPainter;

    private String myCaption = "";

    public TripleGradientButton(Composite parent, AmsterdamConfig config, int style) {
        super(parent, style, config);
        setFont(getConfig().getFonts().getBold("amsterdam.fonts.smallText"));

        // The top gradient runs from its own top color into the background color, so it blends
        // into the inner fill below it.
        myTopPainter = new TopPainter(getTopGradientTopColor(), getBackgroundColor());

        myBottomPainter = new BottomPainter(getBottomGradientTopColor(), getBottomGradientMiddleColor(), getBottomGradientBottomColor());
    }

    public void setCaption(String caption) {
        // Null becomes an empty caption before the repaint.
        myCaption = caption == null ? "" : caption;
        redraw();
    }

    @Override
    protected void paintBasic(PaintEvent e) {
        // Basic and hover differ only in border color; pressed reuses the hover border and
        // switches the caption to its pressed form.
        onPaint(e, getBorderColor(), getBackgroundColor(), myTopPainter, myBottomPainter, false);
    }

    @Override
    protected void paintDisabled(PaintEvent e) {
        //TODO realize paint disabled
    }

    @Override
    protected void paintHover(PaintEvent e) {
        onPaint(e, getHoverBorderColor(), getBackgroundColor(), myTopPainter, myBottomPainter, false);
    }

    @Override
    protected void paintPressed(PaintEvent e) {
        onPaint(e, getHoverBorderColor(), getBackgroundColor(), myTopPainter, myBottomPainter, true);
    }

    private void onPaint(PaintEvent e, Color borderColor, Color backgroundColor, TopPainter topPainter, BottomPainter bottomPainter,
                         boolean pressed) {
        Point size = getSize();

        // BORDER AND BOTTOM;
        e.gc.setBackground(borderColor);
        // The border color fills the whole area; the inset background fill that follows leaves a
        // one-pixel ring of it visible.
        e.gc.fillRoundRectangle(0, 0, size.x, size.y, CORNER_DIAMETER, CORNER_DIAMETER);

        // BUTTON BACKGROUND
        e.gc.setBackground(backgroundColor);
        // At 80x30 the inner fill spans (1, 1, 78, 28).
        e.gc.fillRoundRectangle(BORDER_WIDTH, BORDER_WIDTH, size.x - 1 - BORDER_WIDTH, size.y - 1 - BORDER_WIDTH,
                CORNER_DIAMETER, CORNER_DIAMETER);

        // TOP POLE;
        topPainter.paint(e.gc, new Rectangle(MARGIN_WIDTH, MARGIN_WIDTH,
                size.x - 2 * MARGIN_WIDTH, Math.round(TOP_GRADIENT_BOTTOM_RATIO * size.y) - MARGIN_WIDTH));

        // BOTTOM POLE;
        int bottomPainterTop = Math.round(BOTTOM_GRADIENT_TOP_RATIO * size.y);
        // The bottom band starts at round(0.55 × height) and stops two pixels above the bottom
        // edge. At height 30 its top is round(16.5) = 17 and its height is 30 - 17 - 2 = 11. At
        // the same height the top band starts at y = 2 and is round(9.3) - 2 = 7 high.
        bottomPainter.paint(e.gc, new Rectangle(MARGIN_WIDTH, bottomPainterTop, size.x - 2 * MARGIN_WIDTH,
                size.y - bottomPainterTop - MARGIN_WIDTH));

        // CAPTION;
        e.gc.setFont(getFont());
        // Pressed captions use the overload without a second color; other states pass the
        // background color as the caption's shadow color.
        if (pressed) {
            CenteredTextPainter.draw(e.gc, myCaption, size, SHADOW_OFFSET, getCaptionColor());
        } else {
            CenteredTextPainter.draw(e.gc, myCaption, size, null, SHADOW_OFFSET, getCaptionColor(), getBackgroundColor());
        }
    }

    /**
     * Each of these getters looks its color up in the configuration by a fixed key on every call.
     */
    private Color getBorderColor() {
        return getConfig().getColors().get("common.triple-border-button.border");
    }

    private Color getBackgroundColor() {
        return getConfig().getColors().get("common.triple-border-button.background");
    }

    private Color getHoverBorderColor() {
        return getConfig().getColors().get("common.triple-border-button.hover.border");
    }

    private Color getTopGradientTopColor() {
        return getConfig().getColors().get("common.triple-border-button.top-gradient.top");
    }

    private Color getBottomGradientTopColor() {
        return getConfig().getColors().get("common.triple-border-button.bottom-gradient.top");
    }

    private Color getBottomGradientMiddleColor() {
        return getConfig().getColors().get("common.triple-border-button.bottom-gradient.middle");
    }

    private Color getBottomGradientBottomColor() {
        return getConfig().getColors().get("common.triple-border-button.bottom-gradient.bottom");
    }

    /**
     * The only color a subclass supplies.
     */
    protected abstract Color getCaptionColor();

    private class TopPainter extends SingleGradientPainter {
        public TopPainter(Color top, Color bottom) {
            // Only the top corners of the clip are rounded.
            super(top, bottom, new RoundedRectanglePainter(RoundedRectanglePainter.TOP_CORNERS, CORNER_RADIUS));
        }
    }

    private class BottomPainter extends DoubleGradientPainter {
        public BottomPainter(Color top, Color middle, Color bottom) {
            // A three-color gradient clipped to a shape with all four corners rounded, unlike the
            // top band.
            super(BOTTOM_GRADIENT_MIDDLE_RATIO, BOTTOM_GRADIENT_MIDDLE_RATIO, top, middle, bottom, new RoundedRectanglePainter(RoundedRectanglePainter.ALL_CORNERS, CORNER_RADIUS));
        }
    }
}
