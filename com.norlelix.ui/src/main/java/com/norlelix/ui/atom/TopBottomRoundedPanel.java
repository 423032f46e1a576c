/*
 * Paints a rounded panel whose content area is split into an upper region in one color and a lower
 * region in another, with the boundary placed at the bottom edge of the top child composite.
 * fillContentPanel builds a one-column grid with no margins or spacing: a top composite at its
 * preferred height and a bottom composite that takes the rest. Subclasses fill both composites and
 * supply both colors. paintContentBackground reads myTopPanel's height, so fillContentPanel must
 * have run before the first paint.
 */
package com.norlelix.ui.atom;

import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class TopBottomRoundedPanel extends RoundedPanel {
    protected Composite myTopPanel;
    protected Composite myBottomPanel;

    public TopBottomRoundedPanel(Composite parent, AmsterdamConfig config, int cornersDiameter) {
        super(parent, config, cornersDiameter);
    }

    /**
     * Inset of the outer rounded shape: border width plus outer margin, used on both sides of each
     * axis.
     */
    private int getBorderMarginWidth() {
        return getBorderPixelWidth() + getOuterMarginWidth();
    }

    @Override
    protected void paintContentBackground(GC gc, Point location, Point size, int corners) {
        // fill upper part of background (round rectangle it self is only one part)
        gc.setBackground(getTopPanelColor());
        gc.fillRoundRectangle(
                getBorderMarginWidth(),
                getBorderMarginWidth(),
                size.x - getBorderMarginWidth() * 2,
                size.y - getBorderMarginWidth() * 2,
                corners,
                corners);

        // fill rest of bottom background
        gc.setBackground(getBottomPanelColor());
        // Starts the bottom-colored rounded rectangle one corner diameter above the lower inner
        // edge, clamped so it never starts above the top inset; e.g. size.y 100, inset 3, corners
        // 10 gives max(100-6-10, 3) = 84, while size.y 12 gives max(-4, 3) = 3.
        int bottomRoundedRectangleY = Math.max(size.y - getBorderMarginWidth() * 2 - corners, getBorderMarginWidth());
        gc.fillRoundRectangle(getFullMarginWidth(),
                bottomRoundedRectangleY,
                size.x - getFullMarginWidth() * 2,
                size.y - getFullMarginWidth() - bottomRoundedRectangleY,
                corners,
                corners);

        // fill top and bottom parts
        // For large sizes get gap between top and bottom panels. For small size there won't be any top or bottom panel - it is OK.
        int topBottomBorderY = location.y + myTopPanel.getSize().y;

        gc.setBackground(getTopPanelColor());
        // Begins half a corner diameter (rounded up, e.g. corners 5 gives 3) below the inset so
        // the square rectangle stays clear of the rounded top corners; Math.max(0, ...) keeps the
        // height non-negative when the top panel is shorter than that.
        int topRectangleY = getBorderMarginWidth() + (corners + 1) / 2;
        gc.fillRectangle(
                getBorderMarginWidth(),
                topRectangleY,
                size.x - getBorderMarginWidth() * 2,
                Math.max(0, topBottomBorderY - topRectangleY));

        gc.setBackground(getBottomPanelColor());
        // Stops half a corner above the bottom margin so the rounded bottom corners painted by the
        // second round rectangle stay visible.
        gc.fillRectangle(
                getFullMarginWidth(),
                topBottomBorderY,
                size.x - getFullMarginWidth() * 2,
                Math.max(0, size.y - getFullMarginWidth() - (corners + 1) / 2 - topBottomBorderY));

        // The composites get the same colors as the painted regions so they blend with the
        // background drawn beneath them.
        postPaint(gc, size);
        myTopPanel.setBackground(getTopPanelColor());
        myBottomPanel.setBackground(getBottomPanelColor());
    }

    @Override
    protected void fillContentPanel(Composite contentPanel) {
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        contentPanel.setLayout(gridLayout);
        // INHERIT_DEFAULT lets children of the content panel inherit its background.
        contentPanel.setBackgroundMode(SWT.INHERIT_DEFAULT);

        myTopPanel = new Composite(contentPanel, SWT.NONE);
        // No vertical grab, so the top panel keeps its preferred height; the bottom panel below
        // grabs both directions and takes the remaining space.
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        myTopPanel.setLayoutData(gridData);
        fillTopPanel(myTopPanel);

        myBottomPanel = new Composite(contentPanel, SWT.NONE);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        myBottomPanel.setLayoutData(gridData);
        fillBottomPanel(myBottomPanel);
    }

    @Override
    protected Color getBackgroundColor() {
        // The panel's overall background is the top color.
        return getTopPanelColor();
    }

    protected abstract Color getTopPanelColor();

    protected abstract Color getBottomPanelColor();

    protected abstract void fillTopPanel(Composite topPanel);

    protected abstract void fillBottomPanel(Composite bottomPanel);
}
