/*
 * Narrows the generic update callback to shops: subclasses override onUpdate, which by default
 * does nothing.
 */
package com.norlelix.resourcefw.asyncresources.listeners.operation;

import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.creation.IResourceCreation;
import com.norlelix.resourcefw.creation.IShopCreation;
import com.norlelix.resourcefw.creation.OperationResult;

public abstract class ShopOperationListener extends OperationListener<IShop>
{
	public void onUpdate(IShopCreation creation, IShop resource, OperationResult result)
	{
	}

	@Override
	public void onUpdated(IResourceCreation creation, IShop resource, OperationResult result)
	{
		// Throws ClassCastException if the change set does not implement IShopCreation.
		onUpdate((IShopCreation) creation, resource, result);
	}
}
