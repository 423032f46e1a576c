/*
 * Base for actions that can be replayed onto another item through applyTo.
 */
package com.norlelix.ui.product.saver;

import com.norlelix.ui.product.model.Item;

public abstract class ActionUpdateBase extends ActionBase {

    public ActionUpdateBase(Item target) {
        super(target);
    }

    public abstract void applyTo(Item destination);

}
