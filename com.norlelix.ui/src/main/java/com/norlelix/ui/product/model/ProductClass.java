/*
 * Immutable pair of a class ID and its price, the input setProductClass uses to change one class
 * price.
 */
package com.norlelix.ui.product.model;

import java.math.BigDecimal;

public class ProductClass
{
    private final ClassID myClassID;
    private final BigDecimal myPrice;

    public ProductClass(ClassID classID, BigDecimal price)
    {
        myClassID = classID;
        myPrice = price;
    }

    public ClassID getClassID()
    {
        return myClassID;
    }

    public BigDecimal getPrice()
    {
        return myPrice;
    }
}
