/*
 * Update action recording an attribute edit of its target; it keeps only the target.
 */
package com.norlelix.ui.product.saver;

import com.norlelix.ui.product.model.Item;

public class ActionEditAttributes extends ActionUpdateBase {

    public ActionEditAttributes(Item target) {
        super(target);
    }

    @Override
    public void applyTo(Item destination) {}
    // нет действия - применять не нужно
}
