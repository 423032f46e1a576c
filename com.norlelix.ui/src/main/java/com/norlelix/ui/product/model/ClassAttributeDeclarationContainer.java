package com.norlelix.ui.product.model;

import com.norlelix.model.datatypes.ClassItem;
import com.norlelix.model.datatypes.ProductAttributeDeclaration;

import java.util.Map;

// This class is used to store class attribute declarations for an item.
public class ClassAttributeDeclarationContainer extends ProductAttributeDeclarationContainerImpl<ClassItem> {
	// The ClassID value for each ClassItem of the declaration.
	private Map<ClassItem, ClassID> myClassItem2ID;

	/**
	 * The map is kept by reference, so later changes made through it show here. setClassItem2ID
	 * replaces it.
	 */
	public ClassAttributeDeclarationContainer(
			ProductAttributeDeclaration<ClassItem> ownClassesAttributeDeclaration,
			Map<ClassItem, ClassID> classItem2ID) {
		super(ownClassesAttributeDeclaration);
		myClassItem2ID = classItem2ID;
	}

	public Map<ClassItem, ClassID> getClassItem2ID() {
		return myClassItem2ID;
	}
	public void setClassItem2ID(Map<ClassItem, ClassID> value) {
		myClassItem2ID = value;
	}
}
