/*
 * Adapts order state notifications for an updater. Each change reaches innerOnChange only until
 * dispose has been called; later changes are ignored, so the dropped UI is not used.
 */
package com.norlelix.ui.workbench.view.impl;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.listeners.state.SimpleResourceStateListener;

public abstract class OrderUpdaterBase<UI> extends BaseUpdater<UI> implements SimpleResourceStateListener<IOrder> {

    public OrderUpdaterBase(final UI ui) {
        super(ui);
    }

    @Override
    public void onChange(final IOrder resource) {
        if (isDisposed()) {
            return;
        }

        innerOnChange(resource);
    }

    protected abstract void innerOnChange(IOrder resource);

}
