/*
 * Single-target out-of-stock edit, tracked by one ActionEditOutOfStock action.
 */
package com.norlelix.ui.product.saver;

import com.norlelix.ui.product.model.Item;

public abstract class OperationEditOutOfStock extends OperationSingleTargetBase {

    public OperationEditOutOfStock(Item target) {
        super(target, new ActionEditOutOfStock(target));
    }

}
