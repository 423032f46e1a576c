/*
 * Value-snapshot operation for an item's code, tracked by one ActionEditCode.
 */
package com.norlelix.ui.product.saver;

import com.norlelix.ui.product.model.Item;

public abstract class OperationEditCode<V> extends OperationSingleValueBase<V> {

    public OperationEditCode(Item target) {
        super(target, new ActionEditCode(target));
    }

}
