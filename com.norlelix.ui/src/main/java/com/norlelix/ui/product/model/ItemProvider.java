package com.norlelix.ui.product.model;

import com.norlelix.resourcefw.asyncresources.IProduct;

/**
 * <code>ItemProvider</code> interface converts a source product to a local item.
 */
public interface ItemProvider {
	/**
	 * Returns an Item, so the result may be a Category or a Product.
	 */
	Item source2item(IProduct source);
}
