/*
 * Single-target field edit whose only action is an ActionEdit built with the given FieldSetter.
 */
package com.norlelix.ui.product.saver;

import com.norlelix.ui.atom.rowedit.FieldSetter;
import com.norlelix.ui.product.model.Item;

public abstract class OperationEdit extends OperationSingleTargetBase {
    private String myNewValue;

    public OperationEdit(Item target, FieldSetter fieldSetter) {
        super(target, new ActionEdit(target, fieldSetter));
    }

    /**
     * Stores the value for subclasses and also pushes it into that single ActionEdit, the first
     * entry in the action list.
     */
    public void setNewValue(String newValue) {
        myNewValue = newValue;
        ((ActionEdit) getActions().iterator().next()).setNewValue(newValue);
    }

    protected final String getNewValue() {
        return myNewValue;
    }

}
