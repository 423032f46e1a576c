package com.norlelix.ui.order.model;

import com.norlelix.resourcefw.asyncresources.IOrder;

/**
 * Wrapper for {@link com.norlelix.model.datatypes.Attribute} of {@link com.norlelix.resourcefw.asyncresources.IOrder}.
 * 
 */
public interface OrderAttributeWrapper {

    /**
     * @param order order
     * @return caption
     */
    String getCaption(IOrder order);
    
    /**
     * Get finalized value of this attribute.
     * 
     * @param order
     *            order to get finalized value from
     * @return finalized value
     */
    String getValue(IOrder order);
}
