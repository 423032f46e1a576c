package com.norlelix.ui.order.model;

/**
 * Value item for attributes which have value and price.
 *
 */
public interface AttributeValueItem {
    /**
     * Get value of this item.
     * 
     * @return string representation
     */
    String getValue();
    
    /**
     * Get price as string.
     * 
     * @return price as string
     */
    String getPrice();
}
