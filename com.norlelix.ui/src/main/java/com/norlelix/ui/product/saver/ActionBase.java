/*
 * Common root for item actions: it keeps the Item an action targets, fixed at construction, and
 * returns it as the IItemAction target.
 */
package com.norlelix.ui.product.saver;

import com.norlelix.ui.product.model.Item;

public abstract class ActionBase implements IItemAction {
    private static final long serialVersionUID = -8866989675899569989L;
    private final Item myTarget;

    protected ActionBase(Item target) {
        myTarget = target;
    }

    @Override
    public Item getTarget() {
        return myTarget;
    }

}
