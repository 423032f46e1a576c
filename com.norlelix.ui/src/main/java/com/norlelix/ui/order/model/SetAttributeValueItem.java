/*
 * Wraps a SetItem for attribute display, taking its price from ListUtil.getFirstOrNull applied to
 * the item's price delta.
 */
package com.norlelix.ui.order.model;

import com.norlelix.model.datatypes.SetItem;
import com.norlelix.ui.util.ListUtil;

public class SetAttributeValueItem extends AttributeValueItemBase<SetItem> {
    public SetAttributeValueItem(SetItem value) {
        super(value);
    }

    public String getPrice() {
        return ListUtil.getFirstOrNull(getValueItem().getPriceDelta());
    }
}
