package com.norlelix.model.datatypes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * A declaration type whose values are items kept by name in the order they were put.
 */
public abstract class ItemAttributeDeclarationType<V extends ValueItem> extends AbstractAttributeDeclarationType<V> {
	private static final long serialVersionUID = 1L;

	private final LinkedHashMap<String, V> myItems = new LinkedHashMap<String, V>();

	protected ItemAttributeDeclarationType(String typeName) {
		super(typeName);
	}

	/**
	 * The item names in order; a read-only view.
	 */
	public Set<String> getValueNames() {
		return Collections.unmodifiableSet(myItems.keySet());
	}

	/**
	 * Adds the item under its name, or replaces the item of that name in its place.
	 */
	public void put(V item) {
		myItems.put(item.getValue(), item);
	}

	@Override
	public V parse(String valueName) {
		return myItems.get(valueName);
	}
}
