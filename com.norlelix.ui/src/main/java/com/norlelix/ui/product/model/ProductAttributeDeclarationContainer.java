/*
 * Declares one accessor for a product attribute declaration typed by its value item class.
 */
package com.norlelix.ui.product.model;

import com.norlelix.model.datatypes.ProductAttributeDeclaration;
import com.norlelix.model.datatypes.ValueItem;

public interface ProductAttributeDeclarationContainer<V extends ValueItem>
{
    ProductAttributeDeclaration<V> getProductAttributeDeclaration();
}
