/*
 * Undo and redo by value snapshot: the old value is read at construction and the new one in
 * storeNewValue. undo and redo then write the matching snapshot back through setValue.
 */
package com.norlelix.ui.product.saver;

import com.norlelix.ui.product.model.Item;

public abstract class OperationSingleValueBase<V> extends OperationSingleTargetBase {
    private final V myOldValue;
    private V myNewValue;

    public OperationSingleValueBase(Item target, IItemAction action) {
        super(target, action);
        // getValue runs inside this constructor, before any subclass fields are set.
        myOldValue = getValue();
    }

    /**
     * Until this is called, redo passes null to setValue.
     */
    public void storeNewValue() {
        myNewValue = getValue();
    }

    @Override
    public void undo() {
        setValue(myOldValue);
    }

    @Override
    public void redo() {
        setValue(myNewValue);
    }

    protected abstract V getValue();

    protected abstract void setValue(V value);
}
