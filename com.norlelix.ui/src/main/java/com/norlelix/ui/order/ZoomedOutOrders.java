/*
 * Shows orders as a vertically scrolling grid of thumbnails filled left to right. The
 * NavigationPanelWithScroll base holds the model data, panels and selection, while this class
 * supplies the panel type and the layout. One shared LayoutWithHighlighting instance answers every
 * scroll question in rows and counts columns for up and down selection moves. It also computes
 * where an insertion marker goes in the gap beside a thumbnail. Each thumbnail is a
 * ZoomedOrderOverviewPanel that draws a rounded border while selected and reports activation on a
 * double click. A Blinker, once set, is handed to existing and future panels.
 */
package com.norlelix.ui.order;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.ui.atom.NavigationPanel;
import com.norlelix.ui.atom.NavigationPanelWithScroll;
import com.norlelix.ui.atom.SelectablePanel;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.util.ListenersSupport;
import com.norlelix.ui.util.coloring.Blinker;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class ZoomedOutOrders
        extends
        NavigationPanelWithScroll
        implements
        AmsterdamColors.CommonConfig,
        AmsterdamColors.OrderConfig.Overview
{
    /**
     * Width-to-height ratio passed to the layout for sizing thumbnails. The gap and margin below
     * inset the insertion marker inside the space between thumbnails.
     */
    public static final float THUMBNAIL_WIDTH_TO_HEIGHT_RATIO = 1.4f;
    private static final int INSERTION_POINT_HORIZONTAL_GAP = 1;
    private static final int INSERTION_POINT_VERTICAL_MARGIN = 3;

    private LayoutWithHighlighting myItemsLayoutPerformer;

    private Blinker myBlinker;

    public ZoomedOutOrders(Composite parent, AmsterdamConfig config)
    {
        super(parent, config, false);

        // This panel and the composite below are both children of this control with
        // GridData.exclude set, so the grid layout neither places nor sizes them.
        final ZoomedOrderOverviewPanel feedbackPanel =
                new ZoomedOrderOverviewPanel(this,
                                             config, SWT.DOUBLE_BUFFERED | SWT.NO_FOCUS | SWT.NO_BACKGROUND);
        feedbackPanel.setLayoutData(getIgnoreMeGridData());

        final Composite insertionPointHighlighter = new Composite(this, SWT.NONE);
        insertionPointHighlighter.setBackground(config.getColors().get("order.overview.dnd.highlight"));
        insertionPointHighlighter.setLayoutData(getIgnoreMeGridData());

        installOrdersComparator();

        setBackground(config.getColors().get("common.background"));
    }

    /**
     * Stored for panels that createPanel makes later and pushed to each existing panel now. The
     * cast expects every panel in myPanels to come from createPanel.
     */
    public void setBlinker(Blinker blinker)
    {
        this.myBlinker = blinker;
        for (final SelectablePanel next : myPanels)
        {
            final ZoomedOrderOverviewPanel nextPanel = (ZoomedOrderOverviewPanel) next;
            nextPanel.setBlinker(blinker);
        }
    }

    private GridData getIgnoreMeGridData()
    {
        final GridData ignoreMe = new GridData();
        ignoreMe.exclude = true;
        return ignoreMe;
    }

    public void setVisibleFrame(IOrder selected, IOrder topLeft)
    {
        super.setVisibleFrame(selected, topLeft);
    }

    public void updateOrder(IOrder order)
    {
        updateModelDataItem(order);
    }

    public void addOrder(IOrder order)
    {
        addModelDataItem(order);
    }

    public void removeOrder(IOrder order)
    {
        removeModelDataItem(order);
    }

    public void setInput(final IShop shop, final List<IOrder> input,
                         final IOrder initialSelection)
    {
        setModelData(shop, input, initialSelection);
    }

    public boolean containsOrder(IOrder order)
    {
        return containsModelDataItem(order);
    }

    public void selectOrder(final IOrder order)
    {
        selectModelDataItem(order);
    }

    @Override
    protected SelectablePanel createPanel(Composite parent)
    {
        final ZoomedOrderOverviewPanel result =
                new ZoomedOrderOverviewPanel(parent, myConfig);
        if (myBlinker != null)
        {
            result.setBlinker(myBlinker);
        }
        return result;
    }

    @Override
    protected NavigationPanel.ItemsLayoutPerformer getItemsLayoutPerformer()
    {
        return getLeftToRightItemsLayoutPerformer();
    }

    @Override
    protected boolean getIsScrollHorizontal()
    {
        return false;
    }

    /**
     * Created on first use and then reused, so the layout that positions panels is the same one
     * the scroll and selection methods query. Because the field has no initializer, an instance
     * created by a call from the superclass constructor is kept.
     */
    private LayoutWithHighlighting getLeftToRightItemsLayoutPerformer()
    {
        if (myItemsLayoutPerformer == null)
        {
            myItemsLayoutPerformer = new LayoutWithHighlighting();
        }
        return myItemsLayoutPerformer;
    }

    public int getDestinationHighlightWidth()
    {
        return getLeftToRightItemsLayoutPerformer().getDestinationHighlightWidth();
    }

    /**
     * Scroll positions and page sizes are counted in rows of the grid, not in single orders.
     */
    @Override
    protected int getCurrentScrollItem()
    {
        return getLeftToRightItemsLayoutPerformer().getBeginVisibleRow();
    }

    @Override
    protected int getLastPageScrollItemsCount()
    {
        return getLeftToRightItemsLayoutPerformer().getPageRowCount();
    }

    @Override
    protected int getNextPageScrollItemsCount()
    {
        return getLeftToRightItemsLayoutPerformer().getPageRowCount();
    }

    @Override
    protected int getPrevPageScrollItemsCount()
    {
        return getLeftToRightItemsLayoutPerformer().getPageRowCount();
    }

    @Override
    protected int getTotalScrollItemsCount()
    {
        return getLeftToRightItemsLayoutPerformer().getTotalRowCount();
    }

    @Override
    protected void setCurrentScrollItem(int scrollItem)
    {
        getLeftToRightItemsLayoutPerformer().setBeginVisibleRow(scrollItem);
    }

    public IOrder getSelectedOrder()
    {
        return (IOrder) getSelectedModelData();
    }

    /**
     * Returns the order at the start of the selected order's row, or null when nothing is selected
     * or the selected index is not visible.
     */
    public IOrder getFirstVisibleOrderInTheSameRowAsSelectedItem()
    {
        if (getSelectedOrder() == null)
        {
            return null;
        }

        final int selectedIndex = getSelectedModelDataIndex();
        if (!isModelDataIndexVisible(getSelectedModelDataIndex()))
        {
            return null;
        }

        final int columns = getLeftToRightItemsLayoutPerformer().countColumns();
        // Example: with 4 columns and a selected index of 10, the row is 10 / 4 = 2, so the order
        // at index 8 is returned.
        final int rowWithSelected = selectedIndex / columns;
        return (IOrder) myModelData.get(rowWithSelected * columns);
    }

    public void moveSelectionLineUp()
    {
        moveSelectionPreservingColumn(-getLeftToRightItemsLayoutPerformer().countColumns());
    }

    public void moveSelectionLineDown()
    {
        moveSelectionPreservingColumn(getLeftToRightItemsLayoutPerformer()
                                              .countColumns());
    }

    /**
     * Moves the selection by a whole row, with offset being plus or minus the column count, so the
     * column stays the same. It acts only when centerSelectedIfNotVisible returns true. Redraw is
     * suspended so the scroll and the selection change show as one repaint.
     */
    private void moveSelectionPreservingColumn(int offset)
    {
        if (centerSelectedIfNotVisible())
        {
            setRedraw(false);
            final int newSelectedDataIndex = getSelectedModelDataIndex() + offset;
            // If the target leaves the visible range, the view first scrolls by the same offset.
            // Example: 4 columns, visible indices 8 to 15, selected 13: moving down targets 17,
            // which is past 15, so the first visible index becomes 12.
            if (newSelectedDataIndex < getBeginVisibleModelDataIndex() ||
                newSelectedDataIndex > getEndVisibleModelDataIndex())
            {
                setBeginVisibleModelDataIndex(getBeginVisibleModelDataIndex() +
                                              offset);
            }
            moveSelection(offset);
            setRedraw(true);
            update();
        }
    }

    @Override
    protected void createListPanel(Composite parent)
    {
        super.createListPanel(parent);
        final Composite listPanel = getListPanel();
        final GridData gridData = (GridData) listPanel.getLayoutData();
        // Indents the list panel by the marker width, leaving room for a marker placed before a
        // first-column thumbnail, which lies to its left.
        gridData.horizontalIndent += getDestinationHighlightWidth();
    }

    private class ZoomedOrderOverviewPanel
            extends OrderOverviewPanel
            implements IOrderPanel
    {
        private static final int CORNERS = 10;
        public static final int LEFT_TOP_MARGIN_WIDTH = 2;
        private static final int RIGHT_BOTTOM_MARGIN_WIDTH = 5;

        public ZoomedOrderOverviewPanel(Composite parent, AmsterdamConfig config)
        {
            this(parent, config, SWT.DOUBLE_BUFFERED);
        }

        @Override
        public String toString()
        {
            return "[["+getOrder()+"]]";
        }

        public ZoomedOrderOverviewPanel(Composite parent, AmsterdamConfig config, int styles)
        {
            super(parent, config, styles);

            addPaintListener(new PaintListener()
            {
                public void paintControl(PaintEvent e)
                {
                    // The border is drawn only while selected: a rounded rectangle starting 2
                    // pixels in, with its width and height 5 less than the panel's.
                    if (getSelected())
                    {
                        final GC gc = e.gc;
                        gc.setForeground(getBorderColor());
                        gc.setLineWidth(getOuterMarginWidth());
                        gc.drawRoundRectangle(LEFT_TOP_MARGIN_WIDTH,
                                              LEFT_TOP_MARGIN_WIDTH,
                                              ZoomedOrderOverviewPanel.this.getSize().x - RIGHT_BOTTOM_MARGIN_WIDTH,
                                              ZoomedOrderOverviewPanel.this.getSize().y - RIGHT_BOTTOM_MARGIN_WIDTH,
                                              CORNERS, CORNERS);
                    }
                }
            });

            // Registered on the whole control hierarchy, so a double click on any child widget
            // also selects this order and announces activation.
            ListenersSupport.addMouseListenerForHierarchy(this, new MouseAdapter()
            {
                @Override
                public void mouseDoubleClick(MouseEvent e)
                {
                    selectModelDataItem(getOrder(), false, false);
                    broadcastActivationPerformed();
                }
            });
        }

        @Override
        protected Color getBorderColor()
        {
            return myConfig.getColors().get("common.border");
        }

        @Override
        public IOrder getOrder()
        {
            return (IOrder) getModelData();
        }
    }

    public class LayoutWithHighlighting
            extends
            NavigationPanel.LeftToRightLayout
    {
        public LayoutWithHighlighting()
        {
            super(10, 8, THUMBNAIL_WIDTH_TO_HEIGHT_RATIO);
        }

        /**
         * Returns the marker bounds for a drop before or after the anchor panel, or null when
         * there is no destination, no anchor, or the anchor is hidden.
         */
        public Rectangle findDestinationHighlightBounds(OrderDragDropDestination destination)
        {
            if (destination == null)
            {
                return null;
            }
            final SelectablePanel panel = destination.getAnchor();
            if (panel != null && panel.isVisible())
            {
                final Point location = panel.asControl().getLocation();
                final Point size = panel.asControl().getSize();
                // Both cases inset the marker by 2 plus the vertical margin at the top and bottom.
                // Example: anchor at (100, 40) sized 70 by 50, with a horizontal spacing of 12:
                // the marker is 10 wide and 40 tall at y 45. After places it at x 171 and before
                // at x 89, each inside the gap next to the anchor.
                if (destination.isAfterNotBefore())
                {
                    return new Rectangle(location.x + size.x + INSERTION_POINT_HORIZONTAL_GAP,
                                         location.y + 2 + INSERTION_POINT_VERTICAL_MARGIN,
                                         getDestinationHighlightWidth(),
                                         size.y - 2 * 2 - INSERTION_POINT_VERTICAL_MARGIN * 2);
                }
                else
                {
                    return new Rectangle(location.x - getHorizontalSpacing() + INSERTION_POINT_HORIZONTAL_GAP,
                                         location.y + 2 + INSERTION_POINT_VERTICAL_MARGIN,
                                         getDestinationHighlightWidth(),
                                         size.y - 2 * 2 - INSERTION_POINT_VERTICAL_MARGIN * 2);
                }
            }
            return null;
        }

        /**
         * The marker fills the horizontal spacing minus one gap on each side; for example, a
         * spacing of 12 gives a width of 10.
         */
        public int getDestinationHighlightWidth()
        {
            return getHorizontalSpacing() - INSERTION_POINT_HORIZONTAL_GAP * 2;
        }

        /**
         * Exposes the layout's column count for the row-based selection moves and the row lookup
         * above.
         */
        public int countColumns()
        {
            return super.getColumnCount();
        }
    }
}
