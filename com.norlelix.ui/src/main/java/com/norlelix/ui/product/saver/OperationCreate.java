/*
 * Operation for creating one item; it holds a single ActionCreate for that item.
 */
package com.norlelix.ui.product.saver;

import com.norlelix.ui.product.model.Item;

public abstract class OperationCreate extends OperationSingleTargetBase {

    public OperationCreate(Item target) {
        super(target, new ActionCreate(target));
    }

}
