package com.norlelix.ui.order.model;

import com.norlelix.model.datatypes.ClassItem;

/**
 * Wrapper for class item. Value is taken from class item as in {@link EnumAttributeValueItem} but price is taken from class item price property.
 *
 */
public class ClassAttributeValueItem extends AttributeValueItemBase<ClassItem> {
    /**
     * Create item as wrapper for class item.
     *
     * @param classItem  wrapped class item
     */
    public ClassAttributeValueItem(ClassItem classItem) {
        super(classItem);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPrice() {
        // The price comes directly from the class item's own price property, unlike enum items,
        // which use the first price delta.
        return getValueItem().getPrice();
    }
}
