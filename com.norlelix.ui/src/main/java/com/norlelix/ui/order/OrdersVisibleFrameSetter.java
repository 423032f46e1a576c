package com.norlelix.ui.order;

import com.norlelix.resourcefw.asyncresources.IOrder;

/**
 * Lets callers position either view without knowing whether it is detailed or zoomed out.
 */
public interface OrdersVisibleFrameSetter {
    /**
     * Properly does the visibility layout of the order list.
     * 
     * @param selected the order to select, may be <code>null</code>
     * @param leftmost the first visible order
     */
    void setVisibleFrame(IOrder selected, IOrder leftmost);
}
