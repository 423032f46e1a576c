package com.norlelix.ui.order.model;

import com.norlelix.model.datatypes.ValueItem;

/**
 * Base implementation of value item which takes its value from the wrapped value item.
 * 
 */
public abstract class AttributeValueItemBase<V extends ValueItem> implements AttributeValueItem {

    /**
     * ValueItem.
     */
    private V myValueItem;

    /**
     * Create item as wrapper for value item.
     * 
     * @param valueItem
     *            wrapped value
     */
    public AttributeValueItemBase(V valueItem) {
        // The item is stored as given and read on every call, so a null item fails only once
        // getValue or a price getter runs.
        myValueItem = valueItem;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getValue() {
        return myValueItem.getValue();
    }

    /**
     * Get wrapped value item.
     *
     * @return value item
     */
    protected final V getValueItem() {
        // Final, so subclasses read the typed item to compute their price but cannot change how it
        // is reached.
        return myValueItem;
    }
}
