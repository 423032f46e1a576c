/*
 * Pairs an attribute declaration with per-class lookup data: for each item name, the Article for
 * each ClassID, plus a map from class name to ClassID. Both maps are stored as given and returned
 * directly, so callers share them. Only the article map can be replaced later.
 */
package com.norlelix.ui.product.model;

import com.norlelix.model.datatypes.ProductAttributeDeclaration;
import com.norlelix.model.datatypes.ValueItem;

import java.util.LinkedHashMap;
import java.util.Map;

// ClassedAttributeDeclarationContainer class defines the classed variant of the ProductAttributeDeclarationContainer class.
public class ClassedAttributeDeclarationContainer<V extends ValueItem> extends ProductAttributeDeclarationContainerImpl<V> {
	private Map<String, Map<ClassID, Article>> myItemName2ClassID2Article;
	/**
	 * Because it is a LinkedHashMap, iterating over class names follows insertion order.
	 */
	private LinkedHashMap<String, ClassID> myClassName2ID;

	public ClassedAttributeDeclarationContainer(ProductAttributeDeclaration<V> attributeDeclaration,
			Map<String, Map<ClassID, Article>> itemName2ClassID2Article,
	        LinkedHashMap<String, ClassID> className2ID) {
		super(attributeDeclaration);
		myItemName2ClassID2Article = itemName2ClassID2Article;
		myClassName2ID = className2ID;
	}

	public Map<String, Map<ClassID, Article>> getItemName2ClassID2Article() {
		return myItemName2ClassID2Article;
	}
	public void setItemName2ClassID2Article(Map<String, Map<ClassID, Article>> itemName2ClassID2Article) {
		myItemName2ClassID2Article = itemName2ClassID2Article;
	}
	public LinkedHashMap<String, ClassID> getClassName2ID() { return myClassName2ID; }
}
