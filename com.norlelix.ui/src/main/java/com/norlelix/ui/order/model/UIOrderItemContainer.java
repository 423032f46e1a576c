/*
 * Indexed read access to order items, plus a copy as an array.
 */
package com.norlelix.ui.order.model;

public interface UIOrderItemContainer {
    UIOrderItem[] copyItems();
    UIOrderItem getItemAt(int n);
    int getItemsCount();
}
