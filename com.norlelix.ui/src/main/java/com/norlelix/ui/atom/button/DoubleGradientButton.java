/*
 * Button drawn by hand for each ManualDrawnButton state (basic, hover, pressed, disabled): a
 * rounded rectangle filled with the state's border color, then a three-color gradient inset by one
 * pixel, then an optional centered caption. The pressed state draws the caption with a plain
 * offset and no shadow color, while the other states draw it with the shadow color. computeMinSize
 * measures the caption with the same bold font used for painting. Subclasses supply the colors;
 * the disabled colors default to null.
 */
package com.norlelix.ui.atom.button;

import com.norlelix.ui.atom.EstimatorGC;
import com.norlelix.ui.atom.paint.CenteredTextPainter;
import com.norlelix.ui.atom.paint.DoubleGradientPainter;
import com.norlelix.ui.atom.paint.RoundedRectanglePainter;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public abstract class DoubleGradientButton extends ManualDrawnButton implements AmsterdamColors.OrderConfig.Workflow {
    private static final int MIN_MARGIN_WIDTH = 4;
    private static final int MIN_MARGIN_HEIGHT = 2;

    private static final int SHADOW_WIDTH = 1;
    private static final Point SHADOW_OFFSET = new Point(1, 1);
    private static final int CORNER_RADIUS = 5;
    private static final int BORDER_WIDTH = 1;
    /**
     * Height fractions passed to DoubleGradientPainter as the middle-band top and bottom
     * positions.
     */
    private static final double MIDDLE_TOP_TO_FULL_HEIGHT = 0.6;
    private static final double MIDDLE_BOTTOM_TO_FULL_HEIGHT = 0.75;

    private String myCaption = null;

    /**
     * These initializers run after the superclass constructor but before the subclass's own fields
     * are set, so overridden color getters must not depend on subclass instance fields.
     */
    private final BackgroundPainter myBasicPainter = new BackgroundPainter(getBasicTopColor(), getBasicMiddleColor(), getBasicBottomColor());
    /**
     * Uses the same gradient colors as the basic painter; hover differs only in its border color.
     */
    private final BackgroundPainter myHoverPainter = new BackgroundPainter(getBasicTopColor(), getBasicMiddleColor(), getBasicBottomColor());
    private final BackgroundPainter myPressedPainter = new BackgroundPainter(getPressedTopColor(), getPressedMiddleColor(), getPressedBottomColor());
    private final BackgroundPainter myDisabledPainter = new BackgroundPainter(getDisabledTopColor(), getDisabledMiddleColor(), getDisabledBottomColor());

    public DoubleGradientButton(Composite parent, AmsterdamConfig config, int style) {
        super(parent, style, config);
    }

    @Override
    protected void paintBasic(PaintEvent e) {
        onPaint(e, getBasicBorderColor(), myBasicPainter, false);
    }

    @Override
    protected void paintHover(PaintEvent e) {
        onPaint(e, getHoverBorderColor(), myHoverPainter, false);
    }

    @Override
    protected void paintPressed(PaintEvent e) {
        onPaint(e, getPressedBorderColor(), myPressedPainter, true);
    }

    @Override
    protected void paintDisabled(PaintEvent e) {
        onPaint(e, getDisabledBorderColor(), myDisabledPainter, false);
    }

    /**
     * Filling the whole area with the border color first and then painting the gradient inset by
     * BORDER_WIDTH leaves a one-pixel ring of border color; e.g. an 80x24 button gets a gradient
     * at (1, 1, 78, 22). The fill uses corner diameter 2 * CORNER_RADIUS = 10.
     */
    private void onPaint(PaintEvent e, Color borderColor, BackgroundPainter backgroundPainter, boolean pressed) {
        Point size = getSize();
        // draw border

        e.gc.setBackground(borderColor);
        e.gc.fillRoundRectangle(0, 0, size.x, size.y, 2 * CORNER_RADIUS, 2 * CORNER_RADIUS);

        // draw background
        int fullBorderWidth = BORDER_WIDTH;
        backgroundPainter.paint(e.gc, new Rectangle(
                fullBorderWidth,
                fullBorderWidth,
                size.x - fullBorderWidth * 2,
                size.y - fullBorderWidth * 2));

        // A null or empty caption skips text drawing. The GC font is saved and restored so the
        // caption font does not carry over to later drawing on the same GC.
        if (myCaption != null && !"".equals(myCaption)) {
            Font oldFont = e.gc.getFont();
            e.gc.setFont(getCaptionFont());
            if (pressed) {
                CenteredTextPainter.draw(e.gc, myCaption, size, SHADOW_OFFSET, getCaptionColor());
            } else {
                CenteredTextPainter.draw(e.gc, myCaption, size, null, SHADOW_OFFSET, getCaptionColor(), getShadowColor());
            }
            e.gc.setFont(oldFont);
        }
    }

    private Color getCaptionColor() {
        return getConfig().getColors().get("order.workflow.caption");
    }

    private Font getCaptionFont() {
        return getConfig().getFonts().getBold("amsterdam.fonts.smallText");
    }

    public void setCaption(String caption) {
        myCaption = caption;
        redraw();
    }

    @Override
    protected Point computeMinSize() {
        EstimatorGC.ourGC.setFont(getCaptionFont());
        Point result = EstimatorGC.ourGC.textExtent(myCaption == null ? "" : myCaption);

        result.x += 11;
        result.y += 7;
        return result;
    }

    protected abstract Color getBasicBorderColor();

    protected abstract Color getHoverBorderColor();

    protected abstract Color getPressedBorderColor();

    protected abstract Color getBasicTopColor();

    protected abstract Color getBasicMiddleColor();

    protected abstract Color getBasicBottomColor();

    protected abstract Color getPressedTopColor();

    protected abstract Color getPressedMiddleColor();

    protected abstract Color getPressedBottomColor();

    /**
     * The disabled colors default to null, so subclasses override them when they need a disabled
     * look.
     */
    protected Color getDisabledBorderColor() {
        return null;
    }

    protected Color getDisabledTopColor() {
        return null;
    }

    protected Color getDisabledMiddleColor() {
        return null;
    }

    protected Color getDisabledBottomColor() {
        return null;
    }

    protected abstract Color getShadowColor();

    /**
     * Gradient painter clipped to a rounded rectangle with all corners at CORNER_RADIUS, using
     * this class's middle-band fractions.
     */
    private class BackgroundPainter extends DoubleGradientPainter {
        public BackgroundPainter(Color topColor, Color middleColor, Color bottomColor) {
            super(MIDDLE_TOP_TO_FULL_HEIGHT, MIDDLE_BOTTOM_TO_FULL_HEIGHT, topColor, middleColor, bottomColor, new RoundedRectanglePainter(RoundedRectanglePainter.ALL_CORNERS, CORNER_RADIUS));
        }
    }
}
