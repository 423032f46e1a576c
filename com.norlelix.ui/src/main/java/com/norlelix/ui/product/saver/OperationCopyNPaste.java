/*
 * Operation over several pasted copies: each target gets an ActionCopyNPaste, plus an
 * ActionChooseImage when it already has an image.
 */
package com.norlelix.ui.product.saver;

import com.norlelix.ui.product.model.Item;

import java.util.Collection;

public abstract class OperationCopyNPaste extends OperationMultipleTargetBase {

    public OperationCopyNPaste(Collection<Item> targets) {
        super(targets);
    }

    @Override
    protected void addTargetActions(Item target) {
        getActions().add(new ActionCopyNPaste(target));
        // Targets without an image resource get no image action.
        if (target.getImageResource() != null) {
            getActions().add(new ActionChooseImage(target, target.getImageResource()));
        }
    }

}
