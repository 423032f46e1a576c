/*
 * Change set for a product or category. It covers name, description and position in the tree
 * through parent and next sibling, plus property and attribute-declaration sets that the caller
 * edits in place.
 */
package com.norlelix.resourcefw.creation;

import com.norlelix.model.datatypes.ProductAttributeDeclarationSet;
import com.norlelix.resourcefw.asyncresources.IProduct;
import com.norlelix.resourcefw.asyncresources.PropertyDefinitionSet;

public interface IProductCreation extends IResourceCreation
{
	void setName(String name);

	void setDescription(String description);

	void setCategory(boolean category);

	void setParent(IProduct parent);

	/** null makes the product the last of its parent. */
	void setNextSibling(IProduct nextSibling);

	PropertyDefinitionSet getPropertyDefinitions();

	ProductAttributeDeclarationSet getAttributeDeclarations();
}
