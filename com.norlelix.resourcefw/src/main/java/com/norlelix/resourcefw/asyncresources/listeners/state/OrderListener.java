package com.norlelix.resourcefw.asyncresources.listeners.state;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.listeners.operation.OrderOperationListener;

/**
 * State listener of an order that also hears about the reads and updates of that order.
 */
public abstract class OrderListener extends OrderOperationListener implements SimpleResourceStateListener<IOrder>
{
}
