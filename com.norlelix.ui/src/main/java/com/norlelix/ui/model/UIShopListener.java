package com.norlelix.ui.model;

import com.norlelix.ui.order.model.UICustomer;
import com.norlelix.ui.order.model.UIOrder;

/**
 * Interface for listening on changes of a UIShop.
 */
public interface UIShopListener {

    /**
     * Each callback receives the customer or order that was created in or deleted from the shop.
     */
    void onCustomerCreated(UICustomer child);

    void onCustomerDeleted(UICustomer child);

    void onOrderCreated(UIOrder child);

    void onOrderDeleted(UIOrder child);

}
