package com.norlelix.model.datatypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The order attribute declarations of a shop, in the order they were added.
 */
public class OrderAttributeDeclarationSet implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<OrderAttributeDeclaration> myItems = new ArrayList<OrderAttributeDeclaration>();

	public Collection<OrderAttributeDeclaration> getItems() {
		return myItems;
	}

	public void addItem(OrderAttributeDeclaration declaration) {
		myItems.add(declaration);
	}
}
