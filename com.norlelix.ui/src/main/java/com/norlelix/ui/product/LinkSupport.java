/*
 * Declares a single method that maps an item to its link text.
 */
package com.norlelix.ui.product;

import com.norlelix.ui.product.model.Item;

public interface LinkSupport {

	public String getLinkText(Item item);	
	
}
