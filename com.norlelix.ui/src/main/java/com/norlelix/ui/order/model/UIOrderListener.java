/*
 * Callbacks for an updated order and for items created or deleted.
 */
package com.norlelix.ui.order.model;

public interface UIOrderListener {
    void onOrderUpdated(UIOrder order);
    void onOrderItemCreated(UIOrderItem orderItem);
    void onOrderItemDeleted(UIOrderItem orderItem);
}
