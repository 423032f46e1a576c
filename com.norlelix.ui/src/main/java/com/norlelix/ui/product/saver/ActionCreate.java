/*
 * Action recording that its target item was created; it keeps only the target.
 */
package com.norlelix.ui.product.saver;

import com.norlelix.ui.product.model.Item;

public class ActionCreate extends ActionBase {

    public ActionCreate(Item target) {
        super(target);
    }

}
