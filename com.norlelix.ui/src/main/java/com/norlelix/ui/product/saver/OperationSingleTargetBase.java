/*
 * Base for operations on one item. It keeps the target and a list seeded with exactly one action;
 * getActions returns that list itself, so anything added to it joins the operation.
 */
package com.norlelix.ui.product.saver;

import com.norlelix.ui.product.model.Item;

import java.util.Collection;
import java.util.LinkedList;

public abstract class OperationSingleTargetBase implements IInterfaceOperation {
    private final Item myTarget;
    private final LinkedList<IItemAction> myActions;

    protected OperationSingleTargetBase(Item target, IItemAction action) {
        myTarget = target;
        myActions = new LinkedList<IItemAction>();
        myActions.add(action);
    }

    public Item getTarget() {
        return myTarget;
    }

    @Override
    public Collection<IItemAction> getActions() {
        return myActions;
    }

}
