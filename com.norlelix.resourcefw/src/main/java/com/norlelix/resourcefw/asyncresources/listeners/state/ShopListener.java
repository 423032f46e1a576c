package com.norlelix.resourcefw.asyncresources.listeners.state;

import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.listeners.operation.ShopOperationListener;

/**
 * State listener of a shop that also hears about the reads and updates of that shop.
 */
public abstract class ShopListener extends ShopOperationListener implements SimpleResourceStateListener<IShop>
{
}
