/*
 * Adapts buyer state notifications for an updater. Each change is forwarded to innerOnChange until
 * dispose is called; after that, changes are dropped so the released UI is never touched.
 */
package com.norlelix.ui.workbench.view.impl;

import com.norlelix.resourcefw.asyncresources.IBuyer;
import com.norlelix.resourcefw.asyncresources.listeners.state.SimpleResourceStateListener;

public abstract class CustomerUpdaterBase<UI> extends BaseUpdater<UI> implements SimpleResourceStateListener<IBuyer> {

    public CustomerUpdaterBase(final UI ui) {
        super(ui);
    }

    @Override
    public void onChange(final IBuyer resource) {
        if (isDisposed()) {
            return;
        }

        innerOnChange(resource);
    }

    protected abstract void innerOnChange(IBuyer resource);

}
