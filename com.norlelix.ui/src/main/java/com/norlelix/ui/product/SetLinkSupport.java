/*
 * Link support for a set-valued attribute. A subclass picks the SetAttributeProcessor for an
 * attribute set, its full declaration becomes the collection, and the declaration type's value
 * names become the link elements.
 */
package com.norlelix.ui.product;

import com.norlelix.model.datatypes.ProductAttributeDeclaration;
import com.norlelix.model.datatypes.SetAttributeDeclarationType;
import com.norlelix.model.datatypes.SetItem;
import com.norlelix.ui.product.model.ItemAttributeSet;
import com.norlelix.ui.product.model.SetAttributeProcessor;

public abstract class SetLinkSupport
        extends SingleAttributeLinkSupport<SetItem>{

    /**
     * @see com.norlelix.ui.product.AttributeSetLinkSupport#attributeSet2Collection(com.norlelix.ui.product.model.ItemAttributeSet)
     */
    @Override
    protected ProductAttributeDeclaration<SetItem> attributeSet2Collection(final ItemAttributeSet aset){
        return getSetAttributeProcessor(aset).getAllAttributeDeclaration();
    }

    /**
     * @param aset
     * @return attribute set processor for processing specific for this set
     *         attribute
     */
    protected abstract SetAttributeProcessor getSetAttributeProcessor(ItemAttributeSet aset);

    /**
     * @see com.norlelix.ui.product.AttributeSetLinkSupport#collection2iterable(java.lang.Object)
     */
    @Override
    protected Iterable<String> collection2iterable(final ProductAttributeDeclaration<SetItem> collection){
        // Assumes the declaration's type is a SetAttributeDeclarationType; any other type fails
        // the cast.
        return ((SetAttributeDeclarationType)collection.getType()).getValueNames();
    }

}
