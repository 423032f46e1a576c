/*
 * Update action for an item moved by cut and paste. applyTo copies the target's parent and next
 * sibling onto the destination item.
 */
package com.norlelix.ui.product.saver;

import com.norlelix.ui.product.model.Item;

public class ActionCutNPaste extends ActionUpdateBase {

    public ActionCutNPaste(Item target) {
        super(target);
    }

    @Override
    public void applyTo(Item destination) {
        destination.setParent(getTarget().getParent());
        destination.setNextSibling(getTarget().getNextSibling());
    }

}
