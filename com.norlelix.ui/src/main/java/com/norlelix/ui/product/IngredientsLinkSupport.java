package com.norlelix.ui.product;

import com.norlelix.ui.product.model.ItemAttributeSet;
import com.norlelix.ui.product.model.SetAttributeProcessor;

/**
 * {@link SetLinkSupport} handler for item ingredients comprising the item's set
 * attribute.
 */
public class IngredientsLinkSupport extends SetLinkSupport {

	/**
	 * Supplies the ingredients processor, so the shared SetLinkSupport logic works on the item's
	 * ingredients.
	 */
	@Override
	protected SetAttributeProcessor getSetAttributeProcessor(
			ItemAttributeSet item) {
		return item.getIngredientsProcessor();
	}
}
