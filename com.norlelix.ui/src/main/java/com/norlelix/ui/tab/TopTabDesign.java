/*
 * Paints the background of a top tab and supplies its fixed layout metrics, colors and text-shadow
 * choice through ITopTabDesign. Colors are looked up by key in the config's color table. The
 * constructor builds two gradient painters once, and every paint call reuses them. A selected tab
 * gets only a flat rounded fill. An unselected tab also gets a gradient body, a hover gradient
 * when hovered, and a bottom shadow that fades in. paintForeground draws nothing.
 */
package com.norlelix.ui.tab;

import com.norlelix.ui.atom.paint.RoundedRectanglePainter;
import com.norlelix.ui.atom.paint.SingleGradientPainter;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class TopTabDesign implements ITopTabDesign, AmsterdamColors.CommonConfig, AmsterdamColors.TabConfig {
    /**
     * Pixel sizes, except SHADOW_ALPHA, which is on SWT's 0–255 alpha scale. CORNERS is both the
     * corner arc size and the extra height added below the tab in paintBackground.
     */
    private static final int
        CORNERS = 8,
        BUTTON_MARGIN_WIDTH = 2,
        BUTTON_MARGIN_HEIGHT = 2,
        MARGIN_WIDTH = 17,
        MARGIN_HEIGHT = 4,
        SPACING = 6,
        BORDER_WIDTH = 1,
        IMAGE_VERTICAL_OFFSET = -2,
        SHADOW_TOP_OFFSET = 6,
        SHADOW_MIDDLE_OFFSET = 3,
        SHADOW_ALPHA = 33,
        HOVERED_TOP_MARGIN = 19;
    
    private final AmsterdamConfig myConfig;
    private final SingleGradientPainter myUnselectedBackgroundPainter, myHoveredEffectPainter;
    
    public TopTabDesign(AmsterdamConfig config) {
        myConfig = config;
        // Both painters get their colors here, once per design instance, while paintBackground
        // reads the common background and shadow colors again on every call.
        myUnselectedBackgroundPainter = new SingleGradientPainter(
            getBackgroundColor(), getUnselectedBottomBackgroundColor(),
            new RoundedRectanglePainter(3, 4));
        myHoveredEffectPainter = new SingleGradientPainter(
            getHoveredTopColor(), getHoveredBottomColor(),
            new RoundedRectanglePainter(3, 4));
    }

    @Override
    public void paintBackground(GC gc, Point size, boolean isSelected, boolean isHovered) {
        gc.setBackground(getBackgroundColor());
        // The rectangle is CORNERS taller than the tab, so its lower rounded corners lie below the
        // tab's height and only the top corners show as rounded.
        gc.fillRoundRectangle(0, 0, size.x, size.y + CORNERS, CORNERS, CORNERS);
        if (!isSelected) {
            // Inset by one border pixel on the left, top and right, reaching the bottom edge: a
            // 100x30 tab gives Rectangle(1, 1, 98, 29).
            myUnselectedBackgroundPainter.paint(gc, 
                new Rectangle(BORDER_WIDTH, BORDER_WIDTH, size.x - 2 * BORDER_WIDTH, size.y - BORDER_WIDTH));

            if (isHovered) {
                // The hover gradient covers only the lower part, from y = 19, inset two pixels on
                // each side: a 100x30 tab gives Rectangle(2, 19, 96, 11).
                myHoveredEffectPainter.paint(gc, new Rectangle(2 * BORDER_WIDTH, HOVERED_TOP_MARGIN, 
                        size.x - 4 * BORDER_WIDTH, size.y - HOVERED_TOP_MARGIN));
            }
            
            // Builds a one-pixel-wide column as tall as the tab. When it is tiled as a pattern
            // from the GC origin, image row y lines up with tab row y in the fill below.
            Image shadowPatternPreImage = new Image(gc.getDevice(), BORDER_WIDTH, size.y);
            GC shadowGC = new GC(shadowPatternPreImage);
            shadowGC.setBackground(myConfig.getColors().get("tab.shadow.unselected.bottom"));
            shadowGC.fillRectangle(0, size.y - SHADOW_TOP_OFFSET, BORDER_WIDTH, SHADOW_TOP_OFFSET);
            shadowGC.dispose();
            // getImageData returns a separate ImageData, so the first image can be disposed at
            // once and only the per-row alpha edits below are kept.
            ImageData shadowPatternImageData = shadowPatternPreImage.getImageData();
            shadowPatternPreImage.dispose();
            int i = 0;
            // Alpha fades in over the top three shadow rows, with i = 0, 1, 2 giving 33*0/3 = 0,
            // 11 and 22. The bottom three rows then get the full 33.
            for (int y = size.y - SHADOW_TOP_OFFSET; y < size.y - SHADOW_MIDDLE_OFFSET; y++) {
                shadowPatternImageData.setAlpha(0, y, SHADOW_ALPHA * i / SHADOW_MIDDLE_OFFSET);
                i++;
            }
            for (int y = size.y - SHADOW_MIDDLE_OFFSET; y < size.y; y++) {
                shadowPatternImageData.setAlpha(0, y, SHADOW_ALPHA);
            }
            Image shadowPatternFinalImage = new Image(gc.getDevice(), shadowPatternImageData);
            final Pattern shadowPattern = new Pattern(gc.getDevice(), shadowPatternFinalImage);
            gc.setBackgroundPattern(shadowPattern);
            // Only the bottom SHADOW_TOP_OFFSET rows are filled, across the whole width, so the
            // pattern's rows above the shadow are never drawn.
            gc.fillRectangle(0, size.y - SHADOW_TOP_OFFSET, size.x, SHADOW_TOP_OFFSET);
            shadowPattern.dispose();
            shadowPatternFinalImage.dispose();
        }
    }

    @Override
    public void paintForeground(GC gc, Point size, boolean isSelected, boolean isHovered) {
    }

    private Color getBackgroundColor() {
        return myConfig.getColors().get("common.background");
    }

    private Color getUnselectedBottomBackgroundColor() {
        return myConfig.getColors().get("tab.background.unselected.bottom");
    }
    
    private Color getHoveredTopColor() {
        return myConfig.getColors().get("tab.hovered.top");
    }

    private Color getHoveredBottomColor() {
        return myConfig.getColors().get("tab.hovered.bottom");
    }

    @Override
    public Color getCloseButtonBackground(boolean isSelected) {
        // The close button uses the common background whether or not the tab is selected.
        return getBackgroundColor();
    }

    @Override
    public Point getCloseButtonMargins() {
        return new Point(BUTTON_MARGIN_WIDTH, BUTTON_MARGIN_HEIGHT);
    }

    @Override
    public int getMarginLeft(boolean isSelected) {
        return MARGIN_WIDTH;
    }

    @Override
    public Point getContentMargins() {
        return new Point(36, 8);
    }

    @Override
    public boolean getDrawTextShadow(boolean isSelected) {
        // Only unselected tabs draw a text shadow, and getTextShadow gives it the common
        // background color.
        return !isSelected;
    }

    @Override
    public int getSpacing() {
        return SPACING;
    }

    @Override
    public Color getTextShadow() {
        return getBackgroundColor();
    }

    @Override
    public int getImageVerticalOffset() {
        return IMAGE_VERTICAL_OFFSET;
    }

}
