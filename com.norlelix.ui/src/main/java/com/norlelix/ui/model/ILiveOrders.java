package com.norlelix.ui.model;

import com.norlelix.resourcefw.asyncresources.IOrders;

/**
 * Extends IOrders so a live collection can be used wherever an orders resource is expected.
 */
public interface ILiveOrders extends IOrders {

    /**
     * Synchronizes this LiveOrders with the ResourceService. The operation runs async and returns
     * later. When the orders are effectively synchronized, the listener is notified.
     * 
     * @param syncListener the listener that will be informed about the synchronization
     */
    public void synchronize(ILiveOrdersSyncListener syncListener);

    /**
     * Releases resources that have been created. The LiveOrders will be in an invalid state after
     * calling this method.
     */
    public void dispose();

}
