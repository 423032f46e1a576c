package com.norlelix.ui.model;

import com.norlelix.ui.order.model.UICustomer;
import com.norlelix.ui.order.model.UIOrder;

/**
 * A shop holding customers and orders.
 */
public interface UIShop {

    /**
     * Adds a customer to this shop.
     */
    void addCustomer(UICustomer customer);

    /**
     * Removes a customer from this shop.
     */
    void removeCustomer(UICustomer customer);

    /**
     * Returns a list of all customers, currently being customers of this shop.
     */
    Iterable<UICustomer> getCustomers();

    /**
     * Adds an order to this shop.
     */
    void addOrder(UIOrder order);

    /**
     * Removes an order from this shop.
     */
    void removeOrder(UIOrder order);

    /**
     * Returns a list of all current orders of this shop.
     */
    Iterable<UIOrder> getOrders();

    /**
     * Adds a shop listener to this shop.
     */
    public void addListener(UIShopListener listener);

    /**
     * Removes a shop listener from this shop.
     */
    public void removeListener(UIShopListener listener);

}
