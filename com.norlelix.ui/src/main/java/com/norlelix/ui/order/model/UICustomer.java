/*
 * Read view of a customer for the UI: order count and total, last order date, name, address,
 * remarks and orders, plus registration of change listeners.
 */
package com.norlelix.ui.order.model;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

public interface UICustomer {
    int getTotalOrdersCount();
    BigDecimal getTotalOrdersAmount();
    Date getLastOrderDate();
    String getFullName();
    String getStreetAddress();
    String getCity();
    String getRemarks();
    Collection<UIOrder> getOrdersCollection();
    void addListener(UICustomerListener customerListener);
    void removeListener(UICustomerListener customerListener);
}
