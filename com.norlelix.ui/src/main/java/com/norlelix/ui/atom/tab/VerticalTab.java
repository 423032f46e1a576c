/*
 * Paints a fixed 114 by 50 tab for the vertical tab pane. The constructor builds band painters
 * from configured images and colours and registers a paint listener that calls paint. Each paint
 * fills a border-coloured rounded shape with a background shape over it. It then draws one of
 * three band sets for the selected, hovered or plain state, followed by the caption. Unselected
 * tabs also get a faint shadow and a border line along the right edge.
 */
package com.norlelix.ui.atom.tab;

import com.norlelix.ui.atom.TabBase;
import com.norlelix.ui.atom.paint.CenteredTextPainter;
import com.norlelix.ui.atom.paint.DoubleGradientPainter;
import com.norlelix.ui.atom.paint.ImagePatternPainter;
import com.norlelix.ui.atom.paint.RoundedRectanglePainter;
import com.norlelix.ui.atom.paint.SingleGradientPainter;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.config.AmsterdamImages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class VerticalTab extends TabBase implements AmsterdamColors.TabConfig, AmsterdamColors.TabConfig.VerticalConfig,
        AmsterdamImages.Tab.Vertical {

    /**
     * Corner arc diameter for the outline; the band painters get half of it, 5, as their corner
     * size.
     */
    private static final int    CORNERS                           = 10;
    private static final int    WIDTH                             = 114;
    private static final int    HEIGHT                            = 50;
    private static final int    MARGIN_WIDTH                      = 1;
    private static final int    BORDER_WIDTH                      = 1;
    private static final int    GRADIENT_HEIGHT                   = 21;
    private static final int    SELECTED_GRADIENT_WIDTH           = 38;
    private static final float  GRADIENT_MIDDLE_RATIO             = 0.75f;
    private static final int    UNSELECTED_TOP_GRADIENT_HEIGHT    = 14;
    private static final int    SHADOW_WIDTH                      = 15;
    private static final int    SHADOW_CONTROL_OFFSET_X           = 8;
    private static final int    SHADOW_CONTROL_OFFSET_Y           = 8;
    private static final int    SHADOW_ALPHA                      = 15;
    private static final int    OPAQUE_ALPHA                      = 255;
    private static final Point  TEXT_SHADOW_OFFSET                = new Point(1, 1);

    private final DoubleGradientPainter myUnselectedBottomPainter;
    private final SingleGradientPainter myUnselectedTopPainter;

    private final ImagePatternPainter mySelectedTopPainter;
    /**
     * Width of the selected-top image, so the selected top band is exactly one image wide.
     */
    private final int                 mySelectedTopWidth;
    private final SingleGradientPainter mySelectedBottomPainter;
    private final ImagePatternPainter myUnselectedHoveredTopPainter;
    private final ImagePatternPainter myUnselectedHoveredBottomPainter;
    private final int myUnselectedHoveredBottomHeight;

    private final String myCaption;

    public VerticalTab(Composite parent, AmsterdamConfig config, String caption) {
        super(parent, config);
        myCaption = caption;

        addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                paint(e.gc);
            }
        });
        Image selectedTopImage = getConfig().getImages().get("tab.vertical.selected-top");
        mySelectedTopWidth = selectedTopImage.getBounds().width;
        mySelectedTopPainter = new ImagePatternPainter(selectedTopImage,
                new RoundedRectanglePainter(RoundedRectanglePainter.LEFT_TOP_CORNER, CORNERS / 2), false);
        mySelectedBottomPainter = new SingleGradientPainter(getConfig().getColors().get("tab.vertical.selected-gradient.left"),
                getBackgroundColor(),
                new RoundedRectanglePainter(RoundedRectanglePainter.LEFT_CORNERS, CORNERS / 2),
                false);
        myUnselectedBottomPainter = new DoubleGradientPainter(GRADIENT_MIDDLE_RATIO, GRADIENT_MIDDLE_RATIO,
                getConfig().getColors().get("tab.vertical.unselected-gradient.top"),
                getConfig().getColors().get("tab.vertical.unselected-gradient.middle"),
                getConfig().getColors().get("tab.vertical.unselected-gradient.bottom"),
                new RoundedRectanglePainter(RoundedRectanglePainter.LEFT_CORNERS, CORNERS / 2));
        myUnselectedTopPainter = new SingleGradientPainter(getConfig().getColors().get("tab.vertical.unselected-top-gradient.top"),
                getBackgroundColor(),
                new RoundedRectanglePainter(RoundedRectanglePainter.LEFT_TOP_CORNER, CORNERS / 2));
        myUnselectedHoveredTopPainter = new ImagePatternPainter(getConfig().getImages().get("tab.vertical.hovered-top"),
                new RoundedRectanglePainter(RoundedRectanglePainter.LEFT_TOP_CORNER, CORNERS / 2));
        Image unselectedHoveredBottomImage = getConfig().getImages().get("tab.vertical.hovered-bottom");
        myUnselectedHoveredBottomHeight = unselectedHoveredBottomImage.getBounds().height;
        myUnselectedHoveredBottomPainter = new ImagePatternPainter(unselectedHoveredBottomImage,
                new RoundedRectanglePainter(RoundedRectanglePainter.LEFT_CORNERS, CORNERS / 2));
    }

    private void paint(GC gc) {
        Point size = getSize();

        gc.setAntialias(SWT.ON);
        gc.setBackground(getConfig().getColors().get("common.panel.content.border"));
        // Drawn CORNERS wider than the control, so the right-hand arcs fall outside it. A 114-wide
        // tab gets a 124-wide rectangle, which leaves only the left corners rounded and the right
        // edge square.
        gc.fillRoundRectangle(0, 0, size.x + CORNERS, size.y, CORNERS, CORNERS);
        gc.setBackground(getBackgroundColor());
        // The same shape one pixel shorter over the border colour, so the border shows only as the
        // bottom row.
        gc.fillRoundRectangle(0, 0, size.x + CORNERS, size.y - BORDER_WIDTH, CORNERS, CORNERS);

        if (isSelected()) {
            // For a 50-high tab the top band starts at y 1 with height 50 - 21 - 1 - 2 + 5 = 31,
            // so it ends at 32. It overlaps the bottom gradient, which starts at 27, by CORNERS /
            // 2.
            mySelectedTopPainter.paint(gc, new Rectangle(BORDER_WIDTH, BORDER_WIDTH,
                    mySelectedTopWidth, size.y - GRADIENT_HEIGHT - BORDER_WIDTH - 2 * MARGIN_WIDTH + CORNERS / 2));
            // At y 50 - 23 = 27 with height 21, the gradient ends at 48, leaving a background row
            // above the bottom border row.
            mySelectedBottomPainter.paint(gc, new Rectangle(BORDER_WIDTH,
                    size.y - GRADIENT_HEIGHT - BORDER_WIDTH - BORDER_WIDTH,
                    SELECTED_GRADIENT_WIDTH, GRADIENT_HEIGHT));
        } else if (isHovered()) {
            // With a hovered-bottom image height h and a tab height of 50, the top band spans y 1
            // to 53 - h and the bottom band spans 48 - h to 48, so they overlap by 5.
            myUnselectedHoveredTopPainter.paint(gc, new Rectangle(BORDER_WIDTH, BORDER_WIDTH,
                    size.x, size.y - BORDER_WIDTH - 2 * MARGIN_WIDTH - myUnselectedHoveredBottomHeight + CORNERS / 2));
            myUnselectedHoveredBottomPainter.paint(gc, new Rectangle(BORDER_WIDTH,
                    size.y - BORDER_WIDTH - BORDER_WIDTH - myUnselectedHoveredBottomHeight,
                    size.x, myUnselectedHoveredBottomHeight));
        } else {
            // Same 27-to-48 band as the selected gradient, but across the full width, with a
            // separate 14-high gradient at the top.
            myUnselectedBottomPainter.paint(gc, new Rectangle(BORDER_WIDTH,
                size.y - GRADIENT_HEIGHT - BORDER_WIDTH - BORDER_WIDTH,
                size.x, GRADIENT_HEIGHT));
            myUnselectedTopPainter.paint(gc, new Rectangle(BORDER_WIDTH, BORDER_WIDTH,
                size.x, UNSELECTED_TOP_GRADIENT_HEIGHT));
        }

        gc.setFont(getConfig().getFonts().getBold("amsterdam.fonts.smallText"));
        // Uses the light text colour when selected and the dark one otherwise, in the bold
        // small-text font set just above.
        CenteredTextPainter.draw(gc, myCaption, size, null, TEXT_SHADOW_OFFSET,
                getConfig().getColors().get(isSelected()
                        ? "common.text.active.light"
                        : "common.text.active.dark"), getBackgroundColor());

        if (! isSelected()) {
            gc.setBackground(getConfig().getColors().get("tab.vertical.unselected-left-shadow"));
            // An alpha of 15 out of 255 keeps the shadow faint; it is reset to OPAQUE_ALPHA before
            // the border line is drawn.
            gc.setAlpha(SHADOW_ALPHA);
            Path shadowPath = new Path(Display.getCurrent());
            // For a 114 by 50 tab the shadow runs from (113, 0) along a curve with control point
            // (105, 42) to (98, 49), then back along the bottom to (113, 49). The result is a
            // sliver along the right edge that widens toward the bottom.
            shadowPath.moveTo(size.x - BORDER_WIDTH, 0);
            shadowPath.quadTo(size.x - SHADOW_CONTROL_OFFSET_X - BORDER_WIDTH,
                                    size.y - SHADOW_CONTROL_OFFSET_Y,
                                    size.x - SHADOW_WIDTH - BORDER_WIDTH, size.y - BORDER_WIDTH);
            shadowPath.lineTo(size.x - BORDER_WIDTH, size.y - BORDER_WIDTH);
            shadowPath.close();
            gc.fillPath(shadowPath);
            // The Path holds a native resource, so it is disposed right after filling.
            shadowPath.dispose();
            gc.setAlpha(OPAQUE_ALPHA);
            // Antialiasing is turned off so the one-pixel border line is not blended into
            // neighbouring columns.
            gc.setAntialias(SWT.OFF);
            gc.setForeground(getConfig().getColors().get("common.panel.content.border"));
            // Only unselected tabs get this right border line at x = size.x - 1.
            gc.drawLine(size.x - BORDER_WIDTH, 0, size.x - BORDER_WIDTH, size.y - BORDER_WIDTH);
        }

    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // Ignores the hints, so every tab reports 114 by 50.
        return new Point(WIDTH, HEIGHT);
    }

    private Color getBackgroundColor() {
        return getConfig().getColors().get("common.background");
    }
}
