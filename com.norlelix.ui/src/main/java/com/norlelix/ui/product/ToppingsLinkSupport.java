package com.norlelix.ui.product;

import com.norlelix.ui.product.model.ItemAttributeSet;
import com.norlelix.ui.product.model.SetAttributeProcessor;

/**
 * Helper for accessing model's data required for showing text for toppings
 * link. <br>
 * It remembers texts constructed on previous similar calls.
 * 
 */
public class ToppingsLinkSupport
        extends SetLinkSupport{

    /**
     * @see com.norlelix.ui.product.SetLinkSupport#getSetAttributeProcessor(com.norlelix.ui.product.model.ItemAttributeSet)
     */
    @Override
    protected SetAttributeProcessor getSetAttributeProcessor(final ItemAttributeSet aset){
        // The toppings set is read through the attribute set's toppings processor; caching comes
        // from the superclass.
        return aset.getToppingsProcessor();
    }

}
