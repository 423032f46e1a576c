/*
 * Value-snapshot operation for attribute values, tracked by one ActionEditAttributes action.
 */
package com.norlelix.ui.product.saver;

import com.norlelix.ui.product.model.Item;

public abstract class OperationEditSingleValueAttributes<V> extends OperationSingleValueBase<V> {

    public OperationEditSingleValueAttributes(Item target) {
        super(target, new ActionEditAttributes(target));
    }

}
