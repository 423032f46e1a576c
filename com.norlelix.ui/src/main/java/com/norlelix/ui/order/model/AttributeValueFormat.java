package com.norlelix.ui.order.model;

/**
 * Format for values of attributes.
 */
public interface AttributeValueFormat {
    /**
     * Get separator to use between item value and price.
     *
     * @return separator
     */
    String getSeparator();

    /**
     * Format item with separator for concatenating item value and its price.
     *
     * @param valueStr  item value string
     * @param priceStr  item price string
     * @return string of concatenated item value and its price
     */
    String formatItem(String valueStr, String priceStr);
}
