/*
 * UI view of an order: number, customer, state history, total amount and items, with listeners for
 * order updates and item changes.
 */
package com.norlelix.ui.order.model;

import java.math.BigDecimal;
import java.util.Collection;

public interface UIOrder extends UIOrderItemContainer {
    int getOrderNumber();
    UICustomer getCustomer();
    UIOrderHistory getHistory();
    BigDecimal getTotalMonetaryAmount();
    Collection<UIOrderItem> getOrderItems();

    void addListener(UIOrderListener orderListener);
    void removeListener(UIOrderListener orderListener);
}
