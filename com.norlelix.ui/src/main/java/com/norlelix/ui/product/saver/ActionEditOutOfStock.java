/*
 * Update action recording an out-of-stock edit of its target; it keeps only the target.
 */
package com.norlelix.ui.product.saver;

import com.norlelix.ui.product.model.Item;

public class ActionEditOutOfStock extends ActionUpdateBase {

    public ActionEditOutOfStock(Item target) {
        super(target);
    }

    @Override
    public void applyTo(Item destination) {}
    // нет действия - применять не нужно
}
