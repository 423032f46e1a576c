/*
 * Adapts order-log state notifications for an updater. Every change reaches innerOnChange only
 * while the updater is not disposed; after dispose the change is ignored, so the dropped UI is not
 * used.
 */
package com.norlelix.ui.workbench.view.impl;

import com.norlelix.resourcefw.asyncresources.IOrderLog;
import com.norlelix.resourcefw.asyncresources.listeners.state.SimpleResourceStateListener;

public abstract class OrderLogUpdaterBase<UI> extends BaseUpdater<UI> implements SimpleResourceStateListener<IOrderLog> {

    public OrderLogUpdaterBase(final UI ui) {
        super(ui);
    }

    @Override
    public void onChange(final IOrderLog resource) {
        if (isDisposed()) {
            return;
        }

        innerOnChange(resource);
    }

    protected abstract void innerOnChange(IOrderLog resource);

}
