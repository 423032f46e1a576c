/*
 * Adapts the button navigation panel to orders by forwarding each IOrder argument to the matching
 * model-data operation inherited from NavigationPanelWithButtons. The constructor calls
 * installOrdersComparator only after the superclass constructor has run.
 */
package com.norlelix.ui.atom;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.widgets.Composite;

public abstract class OrdersNavigationPanel extends NavigationPanelWithButtons {

    public OrdersNavigationPanel(final Composite parent, final AmsterdamConfig config,
                                   final boolean allowNoneSelected, final boolean allowSelectNone) {
        super(parent, config, allowNoneSelected, allowSelectNone);

        installOrdersComparator();
    }

    public IOrder getSelectedOrder() {
        // A null selection passes through the cast unchanged.
        return (IOrder)getSelectedModelData();
    }

    /**
     * The two setInput overloads differ only in how the initial selection is given: as an order
     * object here, or as a position in the list below.
     */
    public void setInput(final IShop shop, final Iterable<? extends IOrder> ordersList,
                           final IOrder initialSelected) {
        setModelData(shop, ordersList, initialSelected);
    }

    public void setInput(final IShop shop, final Iterable<? extends IOrder> ordersList,
                           final int initialSelected) {
        setModelData(shop, ordersList, initialSelected);
    }

    public boolean containsOrder(final IOrder order) {
        return containsModelDataItem(order);
    }

    public void updateOrder(final IOrder order) {
        updateModelDataItem(order);
    }

    public void addOrder(final IOrder order) {
        addModelDataItem(order);
    }

    public void removeOrder(final IOrder order) {
        removeModelDataItem(order);
    }

    public void selectOrder(final IOrder order) {
        selectModelDataItem(order);
    }
}
