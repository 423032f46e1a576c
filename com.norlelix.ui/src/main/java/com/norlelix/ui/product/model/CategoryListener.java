/*
 * Callback for a Category whose children go from none to some, or back.
 */
package com.norlelix.ui.product.model;

public interface CategoryListener {
	public void hasChildrenChanged();
}
