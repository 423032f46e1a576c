/*
 * Holds the UI an updater writes to and a disposed flag. Calling dispose sets the flag and drops
 * the UI reference, so getUI returns null afterwards.
 */
package com.norlelix.ui.workbench.view.impl;

abstract class BaseUpdater<UI> {

    private UI myUI;
    private boolean myIsDisposed;

    public BaseUpdater(final UI ui) {
        myUI = ui;
    }

    public void dispose() {
        myIsDisposed = true;
        myUI = null;
    }

    protected boolean isDisposed() {
        return myIsDisposed;
    }

    protected UI getUI() {
        return myUI;
    }
}
