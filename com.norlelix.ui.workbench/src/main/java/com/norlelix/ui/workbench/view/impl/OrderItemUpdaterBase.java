/*
 * Adapts order-item state notifications for an updater. Every change reaches innerOnChange only
 * while the updater is not disposed; after dispose the change is ignored, so the dropped UI is not
 * used.
 */
package com.norlelix.ui.workbench.view.impl;

import com.norlelix.resourcefw.asyncresources.IOrderItem;
import com.norlelix.resourcefw.asyncresources.listeners.state.SimpleResourceStateListener;

public abstract class OrderItemUpdaterBase<UI> extends BaseUpdater<UI> implements SimpleResourceStateListener<IOrderItem> {

    public OrderItemUpdaterBase(final UI ui) {
        super(ui);
    }

    @Override
    public void onChange(final IOrderItem resource) {
        if (isDisposed()) {
            return;
        }

        innerOnChange(resource);
    }

    protected abstract void innerOnChange(IOrderItem resource);

}
