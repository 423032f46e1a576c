/*
 * Action recording that its target item was deleted; it keeps only the target.
 */
package com.norlelix.ui.product.saver;

import com.norlelix.ui.product.model.Item;

public class ActionDelete extends ActionBase {

    public ActionDelete(Item target) {
        super(target);
    }

}
