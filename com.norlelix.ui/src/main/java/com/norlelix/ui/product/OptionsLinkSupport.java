package com.norlelix.ui.product;

import com.norlelix.ui.product.model.ItemAttributeSet;
import com.norlelix.ui.product.model.SetAttributeProcessor;

/**
 * {@link SetLinkSupport} handler for options comprising the item's set
 * attribute.
 */
public class OptionsLinkSupport extends SetLinkSupport {

	/**
	 * Supplies the options processor, so the shared SetLinkSupport logic works on the item's
	 * options.
	 */
	@Override
	protected SetAttributeProcessor getSetAttributeProcessor(
			ItemAttributeSet item) {
		return item.getOptionsProcessor();
	}
}
