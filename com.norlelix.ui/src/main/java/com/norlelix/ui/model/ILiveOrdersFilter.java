package com.norlelix.ui.model;

import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.listeners.operation.OrdersOperationListener;

/**
 * Filter that has a mechanism to read a specific List of Orders
 */
public interface ILiveOrdersFilter {

    /**
     * The read result must come back through onRead of the given listener.
     */
    void read(IShop shop, String include, OrdersOperationListener readListener);

}
