/*
 * Creation action for an item made by copy and paste; adds nothing to ActionCreate.
 */
package com.norlelix.ui.product.saver;

import com.norlelix.ui.product.model.Item;

public class ActionCopyNPaste extends ActionCreate {

    public ActionCopyNPaste(Item target) {
        super(target);
    }

}
