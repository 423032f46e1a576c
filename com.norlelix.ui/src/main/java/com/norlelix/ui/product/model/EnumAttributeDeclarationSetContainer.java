/*
 * Bundles a set of enum attribute declarations with a three-level lookup to an Article (attribute
 * declaration, then item name, then ClassID), plus an insertion-ordered map from class name to
 * ClassID. All three are stored by reference and returned as they are. Only the declaration set
 * has a setter, so the two maps keep what the constructor received.
 */
package com.norlelix.ui.product.model;

import com.norlelix.model.datatypes.ProductAttributeDeclaration;
import com.norlelix.model.datatypes.ProductAttributeDeclarationSet;

import java.util.LinkedHashMap;
import java.util.Map;

// This class is used to store enum attribute data for an item.
// It includes both enum attribute declarations and article information.
public class EnumAttributeDeclarationSetContainer {
	private ProductAttributeDeclarationSet myEnumAttributeDeclarations;
	/**
	 * An article is reached with get(attribute).get(itemName).get(classID), and Map.get returns
	 * null at any level whose key is absent.
	 */
	private Map<ProductAttributeDeclaration, Map<String, Map<ClassID, Article>>> myAttribute2ItemName2ClassID2Article;
	private LinkedHashMap<String, ClassID> myClassName2ID;

	public EnumAttributeDeclarationSetContainer(ProductAttributeDeclarationSet enumAttributeDeclarations,
			Map<ProductAttributeDeclaration, Map<String, Map<ClassID, Article>>> attribute2ItemName2ClassID2Article,
			LinkedHashMap<String, ClassID> className2ID) {
		myEnumAttributeDeclarations = enumAttributeDeclarations;
		myAttribute2ItemName2ClassID2Article = attribute2ItemName2ClassID2Article;
		myClassName2ID = className2ID;
	}

	public ProductAttributeDeclarationSet getEnumAttributeDeclarations() {
		return myEnumAttributeDeclarations;
	}
	public Map<ProductAttributeDeclaration, Map<String, Map<ClassID, Article>>> getAttribute2ItemName2ClassID2Article() {
		return myAttribute2ItemName2ClassID2Article;
	}
	public LinkedHashMap<String, ClassID> getClassName2ID() { return myClassName2ID; }
	public void setEnumAttributeDeclarations(ProductAttributeDeclarationSet enumAttributeDeclarations) {
		myEnumAttributeDeclarations = enumAttributeDeclarations;
	}
}
