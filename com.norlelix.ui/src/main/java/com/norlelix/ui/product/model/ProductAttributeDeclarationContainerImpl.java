/*
 * Wraps a single product attribute declaration fixed at construction and returns it unchanged,
 * giving the container interface a plain holder implementation.
 */
package com.norlelix.ui.product.model;

import com.norlelix.model.datatypes.ProductAttributeDeclaration;
import com.norlelix.model.datatypes.ValueItem;

public class ProductAttributeDeclarationContainerImpl<V extends ValueItem> implements
        ProductAttributeDeclarationContainer<V>
{
    private final ProductAttributeDeclaration<V> myDeclaration;

    public ProductAttributeDeclarationContainerImpl(ProductAttributeDeclaration<V> declaration)
    {
        myDeclaration = declaration;
    }

    public ProductAttributeDeclaration<V> getProductAttributeDeclaration()
    {
        return myDeclaration;
    }
}
