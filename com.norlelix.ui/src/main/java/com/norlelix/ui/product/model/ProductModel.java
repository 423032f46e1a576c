package com.norlelix.ui.product.model;

import com.norlelix.resourcefw.asyncresources.IProduct;

/**
 * Interface to product model.
 */
public interface ProductModel
{
    /**
     * Returns root category of the product tree.
     */
    Category getRoot();

    /**
     * Adds new product to the product model.
     */
    void addProduct(IProduct product);

    /**
     * Every item in the model; the implementation leaves out the root category.
     */
    Iterable<Item> getItems();

    /**
     * Add additional data to relevant package products to the product model.
     */
    void initializePackageProducts();
}
