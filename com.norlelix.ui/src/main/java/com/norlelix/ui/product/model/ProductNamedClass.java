/*
 * Holds a product class that has a display name, a code and two BigDecimal point amounts, one
 * earned and one required, on top of the base ProductClass. All six values are set once in the
 * constructor and are then only read back through getters.
 */
package com.norlelix.ui.product.model;

import java.math.BigDecimal;

public class ProductNamedClass extends ProductClass {
    private final String myClassName;
    private final String myCode;
    private final BigDecimal myPointsEarned;
    private final BigDecimal myPointsRequired;

    public ProductNamedClass(ClassID classID, String className, BigDecimal price,
            String code, BigDecimal pointsEarned, BigDecimal pointsRequired) {
        // The class ID and price go to the superclass; the four extra values are stored without
        // checks, so any of them may be null.
        super(classID, price);
        myClassName = className;
        myCode = code;
        myPointsEarned = pointsEarned;
        myPointsRequired = pointsRequired;
    }

    public String getClassName() {
        return myClassName;
    }

    public String getCode() {
        return myCode;
    }

    public BigDecimal getPointsEarned() {
        return myPointsEarned;
    }

    public BigDecimal getPointsRequired() {
        return myPointsRequired;
    }

}
