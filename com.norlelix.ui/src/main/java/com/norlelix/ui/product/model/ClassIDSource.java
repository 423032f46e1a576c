/*
 * Gives access to a class attribute declaration and a map from each ClassItem to its ClassID.
 */
package com.norlelix.ui.product.model;

import com.norlelix.model.datatypes.ClassItem;
import com.norlelix.model.datatypes.ProductAttributeDeclaration;

import java.util.Map;

public interface ClassIDSource {
	ProductAttributeDeclaration<ClassItem> getAttributeDeclaration();
	Map<ClassItem, ClassID> getAllClassName2ID();
}
