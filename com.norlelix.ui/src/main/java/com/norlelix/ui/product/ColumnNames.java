/*
 * Column name keys shared by the product editors; EDITION_DEFAULT is the Description column.
 */
package com.norlelix.ui.product;

public interface ColumnNames {
    public final static String NAME = "Name";
    public final static String DESCRIPTION = "Description";
    public final static String PRICE = "Price";
    public final static String EDITION_DEFAULT = DESCRIPTION;
}
