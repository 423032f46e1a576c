/*
 * Operation listener for single orders that passes the generic update callback on to an
 * order-typed onUpdate.
 */
package com.norlelix.resourcefw.asyncresources.listeners.operation;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.creation.IOrderCreation;
import com.norlelix.resourcefw.creation.IResourceCreation;
import com.norlelix.resourcefw.creation.OperationResult;

public abstract class OrderOperationListener extends OperationListener<IOrder>
{
	public void onUpdate(IOrderCreation creation, IOrder resource, OperationResult result)
	{
	}

	@Override
	public void onUpdated(IResourceCreation creation, IOrder resource, OperationResult result)
	{
		// The cast expects every order update to come with an order change set; any other creation
		// type throws ClassCastException.
		onUpdate((IOrderCreation) creation, resource, result);
	}
}
