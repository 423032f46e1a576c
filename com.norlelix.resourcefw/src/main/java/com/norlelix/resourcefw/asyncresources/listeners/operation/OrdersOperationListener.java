/*
 * Operation listener for order collections; subclasses override only the callbacks they need.
 */
package com.norlelix.resourcefw.asyncresources.listeners.operation;

import com.norlelix.resourcefw.asyncresources.IOrders;

public abstract class OrdersOperationListener extends OperationListener<IOrders>
{
}
