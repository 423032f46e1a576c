/*
 * Serializable undoable operation: it can undo and redo itself, list its item actions, and
 * describe itself.
 */
package com.norlelix.ui.product.saver;

import java.io.Serializable;
import java.util.Collection;

public interface IInterfaceOperation extends Serializable {

    void undo();

    void redo();

    Collection<IItemAction> getActions();

    String getDescription();
}
