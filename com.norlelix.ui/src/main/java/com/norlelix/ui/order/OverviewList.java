/*
 * Shows orders as a left-to-right row of OrderOverviewPanel cards with image arrow buttons, built
 * on OrdersNavigationPanel. A Blinker set on the list is kept in a field and passed to every
 * existing card and to each card created later, so cards made before or after setBlinker use the
 * same one. An order update goes first to the superclass and then refreshes the matching card's
 * data. Choosing a visible frame also marks the selected order as seen. A click on empty list
 * space no longer unselects the order; callers attach their own handler through
 * addClickOnEmptySpaceListener.
 */
package com.norlelix.ui.order;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.ui.atom.NavigationPanel;
import com.norlelix.ui.atom.OrdersNavigationPanel;
import com.norlelix.ui.atom.SelectablePanel;
import com.norlelix.ui.atom.button.IButton;
import com.norlelix.ui.atom.button.ImageDrawnButton;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.config.AmsterdamImages;
import com.norlelix.ui.order.model.OrderUtil;
import com.norlelix.ui.util.coloring.Blinker;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

public class OverviewList extends OrdersNavigationPanel implements AmsterdamImages.Order, AmsterdamColors.CommonConfig {
    
    /**
     * Null until setBlinker is called, so cards created before then receive null.
     */
    private Blinker myBlinker = null;
    
    public OverviewList(Composite parent, AmsterdamConfig config) {
        super(parent, config, true, false);
        
        // The superclass installs the unselect adapter, so it can only be removed after super
        // returns; a click between cards then keeps the current selection.
        getListPanel().removeMouseListener(getUnselectOrderMouseAdapter());
    }
    
    @Override
    protected NavigationPanel.ItemsLayoutPerformer getItemsLayoutPerformer() {
        return new TheSameLayoutAsInZoomedMode();
    }
    
    public void setBlinker(Blinker blinker) {
        myBlinker = blinker;
        // Each panel is cast to OrderOverviewPanel, which holds because createPanel here builds
        // only that type.
        for (SelectablePanel panel: myPanels)
            ((OrderOverviewPanel) panel).setBlinker(getBlinker());
    }
    
    private Blinker getBlinker() {
        return myBlinker;
    }

    @Override
    protected SelectablePanel createPanel(Composite parent) {
        OrderOverviewPanel panel = new OrderOverviewPanel(parent, myConfig);
        panel.setBlinker(getBlinker());
        return panel;
    }
    
    protected Color getBackgroundColor() {
        return myConfig.getColors().get("common.background");
    }

    @Override
    public void updateOrder(IOrder order) {
        super.updateOrder(order);
        // findPanel returns null when no card shows this order; then only the superclass update
        // applies.
        SelectablePanel panel = findPanel(order);
        if (panel != null)
            panel.setModelData(getShop(), order);
    }
    
    @Override
    protected IButton createBackwardButton(Composite parent) {
        // The two arrow buttons differ only in the image keys for the normal, hover and pressed
        // states, which are looked up through the config.
        return new ImageDrawnButton(parent, SWT.ARROW, myConfig) {
            @Override
            protected String getBasicImageName() {
                return "order.overview-list.left-arrow";
            }
            @Override
            protected String getHoverImageName() {
                return "order.overview-list.left-arrow.hover";
            }
            @Override
            protected String getPressedImageName() {
                return "order.overview-list.left-arrow.pressed";
            }
        };
    }

    @Override
    protected IButton createForwardButton(Composite parent) {
        return new ImageDrawnButton(parent, SWT.ARROW, myConfig) {
            @Override
            protected String getBasicImageName() {
                return "order.overview-list.right-arrow";
            }
            @Override
            protected String getHoverImageName() {
                return "order.overview-list.right-arrow.hover";
            }
            @Override
            protected String getPressedImageName() {
                return "order.overview-list.right-arrow.pressed";
            }
        };
    }
    
    public void addClickOnEmptySpaceListener(MouseListener listener) {
        getListPanel().addMouseListener(listener);
    }
    
    /**
     * Специально - от NavigationPanel.LeftToRightLayout, а не от OrdersNavigationPanel.LeftToRightLayout,
     * чтобы список заявок шел точно так, как при сворачивании в тулбар. 
     */
    private class TheSameLayoutAsInZoomedMode extends NavigationPanel.LeftToRightLayout {
        public TheSameLayoutAsInZoomedMode() {
            // These values go unchanged to NavigationPanel.LeftToRightLayout; changing them makes
            // this list lay out differently from the collapsed toolbar row.
            super(10, 8, 1.4f);
        }

        @Override
        public void doLayout() {
            doLayout(true);
        }
    }
    
    public void setVisibleFrame(IOrder selected, IOrder leftmost) {
        // The casts pick the superclass overload that takes Object, so this call does not resolve
        // back to this method.
        super.setVisibleFrame((Object) selected, (Object) leftmost);
        // Marking happens after the frame is moved; a null selection still moves the frame but
        // marks nothing.
        if (selected != null)
            OrderUtil.markAlreadySeen(selected);
    }
    
    public IOrder getFirstVisibleOrder() {
        // The cast holds only while the panels' model data items are orders.
        return (IOrder) super.getFirstVisibleModelDataItem();
    }
}
