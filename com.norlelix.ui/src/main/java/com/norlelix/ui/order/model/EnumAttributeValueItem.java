package com.norlelix.ui.order.model;

import com.norlelix.model.datatypes.EnumItem;
import com.norlelix.ui.util.ListUtil;

/**
 * Value item for attributes which have value and price.
 *
 */
public class EnumAttributeValueItem extends AttributeValueItemBase<EnumItem> {
    /**
     * Create item as wrapper for EnumItem.
     *
     * @param enumItem  to wrap
     */
    public EnumAttributeValueItem(EnumItem enumItem) {
        super(enumItem);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPrice() {
        // Only the first entry of the price delta list, as taken by ListUtil.getFirstOrNull, is
        // reported as the price.
        return ListUtil.getFirstOrNull(getValueItem().getPriceDelta());
    }
}
