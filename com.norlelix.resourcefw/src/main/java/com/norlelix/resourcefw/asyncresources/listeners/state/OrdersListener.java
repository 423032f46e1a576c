/*
 * Collection-state listener typed for orders; concrete subclasses implement both child callbacks.
 */
package com.norlelix.resourcefw.asyncresources.listeners.state;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IOrders;

public abstract class OrdersListener implements IndexResourceStateListener<IOrder, IOrders>
{
}
