/*
 * Exposes whether class editing is allowed, along with the classed parent and classed children.
 */
package com.norlelix.ui.product.model;

public interface ClassEditionDescriptor {
	boolean isAllowed();
	Category getClassedParent();
	boolean hasClassedParent();
	Iterable<Item> getClassedChildren();
}
