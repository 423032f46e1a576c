/*
 * Bridges the row editor's image hooks to the item model: each row model is cast to Item and its
 * image resource read or replaced.
 */
package com.norlelix.ui.product;

import com.norlelix.ui.atom.rowedit.RowImageAdaptor;
import com.norlelix.ui.model.image.ImageResource;
import com.norlelix.ui.product.model.Item;

public class ItemImageAdaptor implements RowImageAdaptor {

	@Override
	public ImageResource getImageResource(Object rowModel) {
		// A row model that is not an Item throws ClassCastException here.
		return ((Item) rowModel).getImageResource();
	}

	@Override
	public void setImageResource(Object rowModel, ImageResource imageResource) {
		((Item) rowModel).setImageResource(imageResource);
	}
}
