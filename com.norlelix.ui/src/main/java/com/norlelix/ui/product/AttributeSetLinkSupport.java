/*
 * Narrows CollectionLinkSupport to an item's attribute set. Both item-level hooks read
 * item.getAttributeSet() and pass it to the attribute-set variants that subclasses implement, so
 * those subclasses never handle the Item itself.
 */
package com.norlelix.ui.product;

import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.model.ItemAttributeSet;

public abstract class AttributeSetLinkSupport<E, C> extends CollectionLinkSupport<E, C> {

    @Override
    protected C item2Collection(Item item) {
        return attributeSet2Collection(item.getAttributeSet());
    }

    @Override
    protected String element2string(Item item, E element) {
        return element2string(item.getAttributeSet(), element);
    }

    protected abstract C attributeSet2Collection(ItemAttributeSet attributeSet);

    protected abstract String element2string(ItemAttributeSet attributeSet, E element);

}
