/*
 * Builds an item's class link text from the class ID attribute declaration of its attribute set.
 * It lists the value names of that declaration's type, which is cast to
 * ClassAttributeDeclarationType, so a declaration of any other type fails with ClassCastException.
 */
package com.norlelix.ui.product;

import com.norlelix.model.datatypes.ClassAttributeDeclarationType;
import com.norlelix.model.datatypes.ClassItem;
import com.norlelix.model.datatypes.ProductAttributeDeclaration;
import com.norlelix.ui.product.model.ItemAttributeSet;

public class ClassesLinkSupport extends SingleAttributeLinkSupport<ClassItem> {

	@Override
	protected ProductAttributeDeclaration<ClassItem> attributeSet2Collection(ItemAttributeSet attributeSet) {
		return attributeSet.getClassIDProcessor().getAttributeDeclaration();
	}

	@Override
	protected Iterable<String> collection2iterable(ProductAttributeDeclaration<ClassItem> attributeDeclaration) {
		ClassAttributeDeclarationType declarationType = (ClassAttributeDeclarationType) attributeDeclaration.getType(); 
		return declarationType.getValueNames();
	}
}
