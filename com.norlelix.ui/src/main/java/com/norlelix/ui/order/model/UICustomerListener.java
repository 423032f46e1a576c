/*
 * Callback that receives the customer that was updated.
 */
package com.norlelix.ui.order.model;

public interface UICustomerListener {
    void onCustomerUpdated(UICustomer uiCustomer);
}
