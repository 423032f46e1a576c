package com.norlelix.resourcefw.asyncresources;

import com.norlelix.model.IProductCore;
import com.norlelix.model.datatypes.ProductAttributeDeclarationSet;

public interface IProduct extends ISimpleResource<IProduct>, IProductCore
{
	IShop getShop();

	String getName();

	String getDescription();

	Boolean isCategory();

	/** The parent category, null for the root. */
	IProduct getParent();

	/** The next product under the same parent, null for the last. */
	IProduct getNextSibling();

	PropertyDefinitionSet getPropertyDefinitions();

	/** The declarations made on this product itself, not inherited ones. */
	ProductAttributeDeclarationSet getOwnAttributeDeclarations();
}
