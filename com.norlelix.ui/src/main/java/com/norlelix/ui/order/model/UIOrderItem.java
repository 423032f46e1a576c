/*
 * One order line: product, comments, price, quantity and monetary amount.
 */
package com.norlelix.ui.order.model;

import java.math.BigDecimal;

public interface UIOrderItem {
    String getProduct();
    String getComments();
    BigDecimal getPrice();
    Number getQuantity();
    BigDecimal getMonetaryAmount();
}
