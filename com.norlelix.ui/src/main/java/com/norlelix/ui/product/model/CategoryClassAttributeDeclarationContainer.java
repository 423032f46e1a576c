package com.norlelix.ui.product.model;

import com.norlelix.model.datatypes.ClassItem;
import com.norlelix.model.datatypes.ProductAttributeDeclaration;

import java.util.Map;

// This class is used to store class attribute declarations for a category.
public class CategoryClassAttributeDeclarationContainer extends ProductAttributeDeclarationContainerImpl<ClassItem> {
	// The ClassID value for each ClassItem of the declaration.
	private Map<ClassItem, ClassID> myCategoryClassItem2ID;

	/**
	 * The map is kept by reference, so later changes made through it show here.
	 * setCategoryClassItem2ID replaces it.
	 */
	public CategoryClassAttributeDeclarationContainer(
			ProductAttributeDeclaration<ClassItem> ownClassesAttributeDeclaration,
			Map<ClassItem, ClassID> categoryClassItem2ID) {
		super(ownClassesAttributeDeclaration);
		myCategoryClassItem2ID = categoryClassItem2ID;
	}

	public Map<ClassItem, ClassID> getCategoryClassItem2ID() {
		return myCategoryClassItem2ID;
	}
	public void setCategoryClassItem2ID(Map<ClassItem, ClassID> value) {
		myCategoryClassItem2ID = value;
	}
}
