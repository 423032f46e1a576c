/*
 * A toggle button that draws a centred text caption with colours taken from the config. The
 * background and border change with the hover, pressed and toggled states. Each paint method draws
 * the caption, then sets the canvas background for that state, and every state except basic also
 * draws a one-pixel border. The font comes from the config by font name and style; underline is
 * drawn by hand, because the config provides only bold, italic and plain fonts.
 */
package com.norlelix.ui.atom.button;

import com.norlelix.ui.atom.rowedit.TextStyles;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class TextToggleButton extends ManualDrawnButton implements AmsterdamColors.CommonConfig.ToggleButton {

    /**
     * Moves the centred caption up by one pixel.
     */
    private static final int TOP_MARGIN = -1;

    private String myCaption = "";

    private TextStyles myTextStyle = null;

    public TextToggleButton(Composite parent, AmsterdamConfig config) {
        super(parent, SWT.TOGGLE, config);
    }

    public void setCaption(String caption) {
        // Null is stored as the empty caption so that stringExtent and drawString always get a
        // string.
        this.myCaption = (caption == null) ? "" : caption;
        redraw();
    }

    public void setFont(String fontName, TextStyles textStyle) {
        myTextStyle = textStyle;

        if (myTextStyle == TextStyles.BOLD) {
            setFont(getConfig().getFonts().getBold(fontName));
        } else if (myTextStyle == TextStyles.ITALIC) {
            setFont(getConfig().getFonts().getItalic(fontName));
        } else {
            // UNDERLINE and any other style use the plain font; paintText adds the line.
            setFont(getConfig().getFonts().get(fontName));
        }
    }

    private void paintText(GC gc, boolean isHover) {

        gc.setForeground(getCaptionColor());
        gc.setFont(getFont());

        Point size = gc.stringExtent(myCaption);
        // Half the free space on each axis: a 60x20 control with a 40x14 caption gives (10,3), and
        // TOP_MARGIN then makes it (10,2).
        Point location = Geometry.divide(Geometry.subtract(getSize(), size), 2);
        
        location.y += TOP_MARGIN;
        
        gc.drawString(myCaption, location.x, location.y);
        
        if (myTextStyle == TextStyles.UNDERLINE) {
            FontMetrics fontMetrics = gc.getFontMetrics();
            // One pixel below the baseline (top plus ascent-side height minus descent), spanning
            // exactly the caption width.
            int lineY = location.y + fontMetrics.getHeight() - fontMetrics.getDescent() + 1;
            gc.drawLine(location.x, lineY, location.x + size.x - 1, lineY);
        }

    }

    @Override
    protected void paintBasic(PaintEvent e) {
        paintText(e.gc, false);
        setBackground(getNoBackgroundColor());
    }

    @Override
    protected void paintDisabled(PaintEvent e) {
    }

    @Override
    protected void paintHover(PaintEvent e) {
        paintText(e.gc, true);
        setBackground(getLightBackgroundColor());
        paintBorder(e);
    }

    @Override
    protected void paintPressed(PaintEvent e) {
        paintText(e.gc, false);
        setBackground(getDarkBackgroundColor());
        paintBorder(e);
    }

    @Override
    protected void paintPressedToggled(PaintEvent e) {
        paintText(e.gc, false);
        setBackground(getDarkerBackgroundColor());
        paintBorder(e);
    }

    @Override
    protected void paintBasicToggled(PaintEvent e) {
        paintText(e.gc, false);
        setBackground(getLightBackgroundColor());
        paintBorder(e);
    }

    @Override
    protected void paintHoverToggled(PaintEvent e) {
        paintText(e.gc, false);
        setBackground(getDarkBackgroundColor());
        paintBorder(e);
    }

    private void paintBorder(PaintEvent e) {
        Point size = getSize();
        
        e.gc.setForeground(getBorderColor());
        // Width and height minus one keep the rectangle's right and bottom edges inside the
        // control.
        e.gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
    }

    private Color getBorderColor() {
        return getConfig().getColors().get("common.toggle-button.border");
    }

    private Color getCaptionColor() {
        return getConfig().getColors().get("common.toggle-button.caption");
    }

    private Color getNoBackgroundColor() {
        return getConfig().getColors().get("common.background");
    }

    private Color getLightBackgroundColor() {
        return getConfig().getColors().get("common.toggle-button.background.light");
    }

    private Color getDarkBackgroundColor() {
        return getConfig().getColors().get("common.toggle-button.background.dark");
    }

    private Color getDarkerBackgroundColor() {
        return getConfig().getColors().get("common.toggle-button.background.darker");
    }

}
