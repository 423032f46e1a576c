/*
 * Stacks two views of one shared FilteredOrders, the detailed OrdersUI and the zoomed-out
 * ZoomedOutOrdersContainer, and switches which one is on top. Both views share one appearance, one
 * blinker and one panel supplier; every FilteredContentPanel the supplier creates registers itself
 * and swaps between its content and a no-data panel when the filtered set becomes empty or filled.
 * Selecting an order may first change the day filter, with the actual selection running as a
 * callback once filtering is done. Orders are marked as seen only while the detailed view is on
 * top.
 */
package com.norlelix.ui.order;

import com.norlelix.resourcefw.asyncresources.IBuyer;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.ui.CustomerActivationListener;
import com.norlelix.ui.InputListenersSupplier;
import com.norlelix.ui.SelectionAdapter;
import com.norlelix.ui.SelectionListener;
import com.norlelix.ui.atom.IPeriod;
import com.norlelix.ui.atom.NoDataPanel;
import com.norlelix.ui.atom.PeriodImpl;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.login.model.LoginResult;
import com.norlelix.ui.mockmodel.MockInstancesInjecter;
import com.norlelix.ui.order.model.OrderUtil;
import com.norlelix.ui.util.coloring.Blinker;

import java.util.Date;
import java.util.LinkedList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class OrdersUIWithZoom extends Composite implements IOrdersUI {
    private final AmsterdamConfig myConfig;

    private StackLayout myStackLayout;
    private OrdersUI myMainUI;
    private ZoomedOutOrdersContainer myZoomedUI;
    private final FilteredOrders myFilteredOrders;
    /**
     * Every FilteredContentPanel adds itself here in its constructor, so empty-state changes reach
     * both views.
     */
    private LinkedList<FilteredContentPanel> myOrdersPanelRegistry;
    /**
     * Starts as an adapter so checkOrderSeen can call it before setOrderSeenListener replaces it.
     */
    private SelectionListener myOrderSeenListener = new SelectionAdapter();


    public OrdersUIWithZoom(Composite parent, AmsterdamConfig config) {
        super(parent, SWT.NONE);
        myConfig = config;
        myStackLayout = new StackLayout();
        setLayout(myStackLayout);
        // Owned by this composite and disposed in the Dispose listener below.
        myFilteredOrders = new FilteredOrders();
        IOrdersUIAppearance appearance = new IOrdersUIAppearance.OrdersUIAppearance(myConfig);
        Blinker blinker = new Blinker(); // - for OrdersUI and ZoomedOutOrdersContainer both

        myOrdersPanelRegistry = new LinkedList<FilteredContentPanel>();
        FilteredContentPanelSupplier filteredContentPanelSupplier = new FilteredContentPanelSupplier() {
            public Composite createPanel(Composite parent,
                    OrdersUIWithZoom.FilledPanelSupplier filledPanelSupplier) {
                return new FilteredContentPanel(parent, filledPanelSupplier);
            }
        };
        // Each view builds its content through the supplier, so each one registers its own
        // FilteredContentPanel.
        myMainUI = new OrdersUI(this, myConfig, myFilteredOrders, appearance,
                filteredContentPanelSupplier);
        myZoomedUI = new ZoomedOutOrdersContainer(this, myConfig, myFilteredOrders, appearance,
                filteredContentPanelSupplier);

        myMainUI.setBlinker(blinker);
        myZoomedUI.setBlinker(blinker);
        // A selection in the detailed view marks the order as seen and notifies the seen listener.
        myMainUI.addOrderSelectionListener(new SelectionAdapter() {
            @Override
            public void selectionChanged(Object selected) {
                checkOrderSeen((IOrder) selected);
            }

        });
        // The detailed view starts on top.
        doSwitchZoomLevel(false);
        
        myFilteredOrders.addInputListener(new FilteredOrders.InputListener() {
            public void orderAdded(FilteredOrders.InputEvent event) {
                // nothing to do
            }

            public void orderRemoved(FilteredOrders.InputEvent event) {
                // nothing to do
            }

            public void inputStructureChanged(FilteredOrders.InputEvent event) {
                // nothing to do
            }

            public void emptyStateChanged() {
                // Each registered panel re-checks emptiness and swaps between the no-data panel
                // and its content.
                for (FilteredContentPanel ordersPanel : myOrdersPanelRegistry) {
                    ordersPanel.onEmptyStateChanged();
                }
            }

            public void orderChanged(FilteredOrders.InputEvent event) {
                //nothing to do
            }
        });
        
        addListener(SWT.Dispose, new Listener() { // we should let know the filteredOrder to clean the resources 
            public void handleEvent(Event event) {
                myFilteredOrders.dispose();
            }
        });
        
    }

    public Composite asComposite() {
        return this;
    }
    
    public void setOrderSeenListener(SelectionListener listener) {
        myOrderSeenListener = listener;
    }

    /**
     * Selects order and shows it in Details.
     * Should there be need to set a day filter,
     * it will be set, and the order selected as soon as filtering is done.
     */
    public void selectOrder(final IOrder order, boolean forceSingleDayPeriod) {

        // The filter changes when a single day is forced or the order is outside the current
        // filter. With no timestamp, selection is only attempted. If the proposed day equals the
        // current filter, selection is tried at once and the filter is reapplied only if that
        // fails; otherwise the new day filter is set and the order is selected in its callback.
        if (forceSingleDayPeriod || !myFilteredOrders.checkFilter(order)) {
            Date orderTimestamp = FilteredOrders.getOrderTimestamp(order);
            if (orderTimestamp != null) {
                IPeriod proposedPeriod = PeriodImpl.createSingleDay(orderTimestamp);
                if (!proposedPeriod.equals(myFilteredOrders.getFilter()) || !doSelectOrder(order)) {
                    myFilteredOrders.setFilter(proposedPeriod, "selection.day",//$NON-NLS-1$ 
                            new Runnable() {
                                public void run() {
                                    doSelectOrder(order);
                                }
                            });
                }
            } else {
                doSelectOrder(order);
            }
        } else {
            doSelectOrder(order);
        }
        
        // Switches to the detailed view at once, even when the selection itself is deferred until
        // filtering ends.
        doSwitchZoomLevel(false);
    }

    /**
     * @param orderFinder to define which order is considered earliest, among those known at the moment of playing
     * @return the action which shows the earliest order; it is also run once the day filter is set
     */
    public Runnable showEarliestOrder(final EarliestOrderFinder orderFinder) {
        // Sets the visible frame with no selection on whichever view is on top when the action
        // runs; it runs after the day filter is applied, and setInput also passes it to setShop as
        // its after-sync step.
        Runnable orderSetAction = new Runnable() {
            public void run() {
                // show the earliest order without selecting it
                OrdersVisibleFrameSetter visibleFrameSetter = 
                    (isDetailed()) ?
                            myMainUI :
                            myZoomedUI;
                visibleFrameSetter.setVisibleFrame(null, orderFinder
                        .getEarliestOrder());
            }
        };
        myFilteredOrders.setFilter(
                PeriodImpl.createSingleDay(orderFinder.getEarliestDate()),
                "selection.day",//$NON-NLS-1$ 
                orderSetAction);
        return orderSetAction;
    }

    /**
     * Both views select the order, but only the detailed view's result reports whether it was
     * found.
     */
    private boolean doSelectOrder(IOrder order) {
        myZoomedUI.selectOrder(order);
        return myMainUI.selectOrder(order);
    }

    public void showDetails(IOrder selected, IOrder leftmost) {
        myMainUI.setVisibleFrame(selected, leftmost);
        doSwitchZoomLevel(false);
    }

    public void showZoomed(IOrder selected, IOrder topLeft) {
        myZoomedUI.setVisibleFrame(selected, topLeft);
        doSwitchZoomLevel(true);
    }

    public void setCustomerActivationListener(
            CustomerActivationListener customerActivationListener) {
        myMainUI.setCustomerActivationListener(customerActivationListener);
    }

    public void updateCustomer(IBuyer customer) {
        myMainUI.updateCustomer(customer);
    }

    public boolean forceFocus() {
        return forceTopControlFocus();
    }
    private boolean forceTopControlFocus() {
        // With no top control there is nothing to focus, so false is returned.
        return (myStackLayout.topControl == null) ?  false : myStackLayout.topControl.forceFocus();
    }

    /**
     * layout() is needed for the StackLayout to show the new top control; the seen check comes
     * after the switch because it only marks orders while the detailed view is on top.
     */
    private void doSwitchZoomLevel(boolean showZoomed) {
        myStackLayout.topControl = showZoomed ? myZoomedUI
                : myMainUI;
        this.layout();
        forceTopControlFocus();

        checkOrderSeen(myMainUI.getSelectedOrder());
    }
    private boolean isDetailed() {
        // Compares the top control by identity with the detailed view.
        if (myStackLayout.topControl == myMainUI)
            return true;
        else
            return false;
    }

    private void checkOrderSeen(IOrder order) {
        if (order == null)
            return;
        // an order counts as seen only while Details are shown
        if (isDetailed()) {
            OrderUtil.markAlreadySeen(order);
            myOrderSeenListener.selectionChanged(order);
        }
    }

    private InputListenersSupplier getCurrentInputListenersSupplier() {
        // Key and wheel listeners follow whichever view is on top at the time of the call, falling
        // back to NULL when the top control is not a supplier.
        return (myStackLayout.topControl instanceof InputListenersSupplier) ? ((InputListenersSupplier) myStackLayout.topControl)
                : NULL;
    }

    public KeyListener getKeyListener() {
        return getCurrentInputListenersSupplier().getKeyListener();
    }
    public Listener getMouseWheelListener() {
        return getCurrentInputListenersSupplier().getMouseWheelListener();
    }

    public void showZoomNotDetails(boolean zoomNotDetails) {
        // Zooming out carries the detailed view's selection and first visible order over to the
        // zoomed view. Zooming in uses the zoomed selection and the first order in its row, and
        // leaves the detailed frame unchanged when nothing is selected.
        if (zoomNotDetails) {
            IOrder selected = myMainUI.getSelectedOrder();
            IOrder firstVisible = myMainUI.getFirstVisibleOrder();
            myZoomedUI.setVisibleFrame(selected, firstVisible);
        } else {
            IOrder selected = myZoomedUI.getSelectedOrder();
            IOrder firstVisible = myZoomedUI
                    .getFirstVisibleOrderInTheSameRowAsSelectedItem();
            if (selected != null) {
                myMainUI.setVisibleFrame(selected, firstVisible);
            }
        }
        doSwitchZoomLevel(zoomNotDetails);
    }

    public void setInput(LoginResult loginResult) {
        myMainUI.setShop(loginResult.getShop());
        myZoomedUI.setShop(loginResult.getShop());

        EarliestOrderFinder earliestOrderFinder = new EarliestOrderFinder();
        // Only orders not yet seen take part in finding the earliest one; when none is found, no
        // after-sync action is passed.
        for (IOrder order: loginResult.getUnseenOrders().getItems()) {
            if (!order.isSeen()) {
                earliestOrderFinder.checkOrder(order);
            }
        }
        Runnable afterSync = null;
        if (earliestOrderFinder.getEarliestOrder() != null) {
            afterSync = showEarliestOrder(earliestOrderFinder);
        }
        myFilteredOrders.setShop(loginResult.getShop(), afterSync);
        MockInstancesInjecter.getInstance().injectMockInstancesToOrdersUI(this);
    }

    public static interface FilteredContentPanelSupplier {
        /**
         * @param filledPanelSupplier
         *            - supplies the content shown when there are filtered orders
         * 
         * Produces composite which switches between the filled panel and a 
         * <b>NoDataPanel</b> shown in case there are no filtered orders
         * 
         * @return encompassing composite
         */
        Composite createPanel(Composite parent,
                OrdersUIWithZoom.FilledPanelSupplier filledPanelSupplier);
    }

    public static interface FilledPanelSupplier {
        /**
         * @return the content with filtered orders
         */

        Composite createPanel(Composite parent);
    }

    /**
     * Stack of the filled content and a NoDataPanel, switched by the emptiness of the shared
     * FilteredOrders.
     */
    private class FilteredContentPanel extends Composite implements
            AmsterdamColors.OrderConfig.Main {

        private final StackLayout myLayout;
        private final NoDataPanel myEmptyPanel;
        private final Composite myFilledPanel;

        public FilteredContentPanel(Composite parent,
                FilledPanelSupplier filledPanelSupplier) {
            super(parent, SWT.NONE);
            myLayout = new StackLayout();
            setLayout(myLayout);
            // The filled panel is built by the callback before the no-data panel, so the view's
            // widgets exist before the first emptiness check.
            myFilledPanel = filledPanelSupplier.createPanel(this);
            myEmptyPanel = new NoDataPanel(this, OrdersUIWithZoom.this.myConfig, Messages.getString("FilteredContentPanel.no_orders"), OrdersUIWithZoom.this);//$NON-NLS-1$
            // Sets the initial state before registering, so the panel is correct even if no
            // empty-state event follows.
            onEmptyStateChanged();
            myOrdersPanelRegistry.add(this);
        }

        public void onEmptyStateChanged() {
            myLayout.topControl = myFilteredOrders.isEmpty() ? myEmptyPanel
                    : myFilledPanel;
            this.layout();
            forceTopControlFocus();
        }
    }

}
