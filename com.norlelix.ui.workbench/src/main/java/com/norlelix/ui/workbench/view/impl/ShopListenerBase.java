/*
 * Gives each ShopListener callback shown here an empty body, so subclasses override only the
 * events they handle and silently ignore the rest.
 */
package com.norlelix.ui.workbench.view.impl;

import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.listeners.state.ShopListener;
import com.norlelix.resourcefw.creation.IShopCreation;
import com.norlelix.resourcefw.creation.OperationResult;

/**
 * Abstract even though it declares no abstract method, so it can be used only through a subclass.
 */
public abstract class ShopListenerBase extends ShopListener {

    @Override
    public void onChange(IShop resource) {
    }

    @Override
    public void onDelete(IShop resource, OperationResult result) {
    }

    @Override
    public void onUpdate(IShopCreation creation,
            IShop resource, OperationResult result) {
    }

    @Override
    public void onRead(IShop resource, String includeString,
            OperationResult result) {
    }

}
