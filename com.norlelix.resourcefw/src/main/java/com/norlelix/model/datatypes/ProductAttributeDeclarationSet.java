package com.norlelix.model.datatypes;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Declarations in the order they were added, one per name. Equality is identity.
 */
public class ProductAttributeDeclarationSet implements CloneSupport<ProductAttributeDeclarationSet>, Serializable {
	private static final long serialVersionUID = 1L;

	private final LinkedHashMap<String, ProductAttributeDeclaration<?>> myItems =
			new LinkedHashMap<String, ProductAttributeDeclaration<?>>();

	/**
	 * A live view: it follows later additions and removals.
	 */
	public Collection<ProductAttributeDeclaration<?>> getItems() {
		return myItems.values();
	}

	/**
	 * Appends the declaration; one with the same name is replaced in its place.
	 */
	public void addItem(ProductAttributeDeclaration<?> declaration) {
		myItems.put(declaration.getName(), declaration);
	}

	public void removeItem(ProductAttributeDeclaration<?> declaration) {
		myItems.remove(declaration.getName(), declaration);
	}

	public void removeItem(String name) {
		myItems.remove(name);
	}

	public ProductAttributeDeclaration<?> getItem(String name) {
		return myItems.get(name);
	}

	public boolean isItemSet(String name) {
		return myItems.containsKey(name);
	}

	/**
	 * A new set holding the same declarations.
	 */
	@Override
	public ProductAttributeDeclarationSet cloneValue() {
		ProductAttributeDeclarationSet result = new ProductAttributeDeclarationSet();
		result.myItems.putAll(myItems);
		return result;
	}
}
