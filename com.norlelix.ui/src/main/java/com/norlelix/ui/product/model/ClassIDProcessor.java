package com.norlelix.ui.product.model;

import com.norlelix.model.datatypes.ClassItem;
import com.norlelix.model.datatypes.ProductAttributeDeclaration;

import java.util.Map;

// Interface to be implemented by classes that store class IDs for their own class.
public interface ClassIDProcessor {
	ProductAttributeDeclaration<ClassItem> getAttributeDeclaration();
	Map<ClassItem, ClassID> getOwnClassName2ID(); // The ClassID for each of the possible classes of this attribute
	/**
	 * Keys are ClassItem objects, as in getOwnClassName2ID.
	 */
	void setOwnClassName2ID(Map<ClassItem, ClassID> ownClassName2ID);
	/**
	 * Creating a container and setting one are separate calls.
	 */
	ClassAttributeDeclarationContainer createClassDeclarationContainer();
	void setClassDeclarationContainer(ClassAttributeDeclarationContainer declarationContainer);
}
