package com.norlelix.ui.product.model;

/** <code>ItemMover</code> is a controller used for moving an <code>Item</code>.
 * <li> {@link #move} method puts the item attributes to its new place which basically replaces the reference to the <code>AttributeSet</code> which holds item properties.
 * <li> {@link #unmove} method restores the reference to the original attributes.
 * 
 * Thus, the moved attribute set is created only once, and all other replacement operations happen swiftly.
 */
public interface ItemMover {
	/**
	 * May be called again after unmove, and restores the same moved attribute set.
	 */
	void move();
	void unmove();
}
