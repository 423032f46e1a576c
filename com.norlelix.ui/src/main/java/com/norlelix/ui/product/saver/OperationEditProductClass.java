/*
 * Single-target product class edit, tracked by one ActionEditAttributes action.
 */
package com.norlelix.ui.product.saver;

import com.norlelix.ui.product.model.Item;

public abstract class OperationEditProductClass extends OperationSingleTargetBase {

    public OperationEditProductClass(Item target) {
        super(target, new ActionEditAttributes(target));
    }

}
