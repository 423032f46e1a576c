package com.norlelix.ui.model;

import com.norlelix.resourcefw.asyncresources.IOrder;

/**
 * Adaptor implementation to not care about purpose-independent parts of LiveOrders.
 */
public abstract class LiveOrdersAdaptor implements ILiveOrders {

    /*
     * (non-Javadoc)
     * @see com.norlelix.resourcefw.asyncresources.IOrders#getDefaultInclude()
     */
    public String getDefaultInclude() {
        // A live collection has no default include; the include string given to LiveOrders is used
        // for its reads.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.norlelix.resourcefw.asyncresources.IOrders#notifyResourceAdded(com.norlelix.resourcefw
     * .asyncresources .IOrder)
     */
    public void notifyResourceAdded(IOrder resource) {

    }

    /*
     * (non-Javadoc)
     * @see
     * com.norlelix.resourcefw.asyncresources.IOrders#notifyResourceDeleted(com.norlelix.resourcefw
     * .asyncresources .IOrder)
     */
    public void notifyResourceDeleted(IOrder resource) {

    }

    /*
     * (non-Javadoc)
     * @see com.norlelix.resourcefw.asyncresources.IResource#getUrl()
     */
    public String getUrl() {
        // It has no URL of its own. The empty notify methods above are not needed because
        // LiveOrders learns of changes through its shop listener.
        return null;
    }

}
