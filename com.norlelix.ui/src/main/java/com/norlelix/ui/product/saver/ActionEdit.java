/*
 * Update action for one field edit. The FieldSetter given at construction writes the value from
 * setNewValue onto the item that applyTo receives.
 */
package com.norlelix.ui.product.saver;

import com.norlelix.ui.atom.rowedit.FieldSetter;
import com.norlelix.ui.product.model.Item;

public class ActionEdit extends ActionUpdateBase {
    private final FieldSetter myFieldSetter;
    private String myNewValue;

    public ActionEdit(Item target, FieldSetter fieldSetter) {
        super(target);
        myFieldSetter = fieldSetter;
    }

    @Override
    public void applyTo(Item destination) {
        // If setNewValue was never called, null is passed to the setter.
        myFieldSetter.setValue(destination, myNewValue);
    }

    public void setNewValue(String newValue) {
        myNewValue = newValue;
    }

}
