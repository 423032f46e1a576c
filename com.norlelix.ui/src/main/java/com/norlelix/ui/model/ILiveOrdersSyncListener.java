/*
 * Callback invoked when a requested order synchronization has finished.
 */
package com.norlelix.ui.model;

public interface ILiveOrdersSyncListener {

    public void synced();

}
