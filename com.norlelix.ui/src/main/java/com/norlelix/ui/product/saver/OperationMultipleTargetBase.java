/*
 * Base for operations spanning several items: the constructor visits each target in iteration
 * order and lets the subclass add actions to the shared list.
 */
package com.norlelix.ui.product.saver;

import com.norlelix.ui.product.model.Item;

import java.util.Collection;
import java.util.LinkedList;

public abstract class OperationMultipleTargetBase implements IInterfaceOperation {
    private final LinkedList<IItemAction> myActions = new LinkedList<IItemAction>();

    public OperationMultipleTargetBase(Collection<Item> targets) {
        for (Item target : targets) {
            // Runs inside the constructor, before any subclass fields are set; an empty collection
            // leaves no actions.
            addTargetActions(target);
        }
    }

    @Override
    public Collection<IItemAction> getActions() {
        return myActions;
    }

    protected abstract void addTargetActions(Item target);

}
