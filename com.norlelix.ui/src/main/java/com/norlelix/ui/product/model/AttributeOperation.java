package com.norlelix.ui.product.model;

import com.norlelix.model.datatypes.ProductAttributeDeclaration;

/**
 * Operation to be performed on an attribute declaration
 */
public interface AttributeOperation {
  
  /**
   * Execute the operation
   * @param attributeDeclaration  the attribute declaration to process
   */
  void processAttributeDeclaration(ProductAttributeDeclaration<?> attributeDeclaration);
  
}
