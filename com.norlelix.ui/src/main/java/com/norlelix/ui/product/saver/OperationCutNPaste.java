/*
 * Operation moving several items by cut and paste; each target gets one ActionCutNPaste, in
 * collection order.
 */
package com.norlelix.ui.product.saver;

import com.norlelix.ui.product.model.Item;

import java.util.Collection;

public abstract class OperationCutNPaste extends OperationMultipleTargetBase {

    public OperationCutNPaste(Collection<Item> targets) {
        super(targets);
    }

    @Override
    protected void addTargetActions(Item target) {
        getActions().add(new ActionCutNPaste(target));
    }

}
