/*
 * Callbacks that OperationList fires when undo or redo availability flips, and after every move of
 * its current pointer.
 */
package com.norlelix.ui.product.saver;

public interface IOperationListListener {
    /**
     * Listener whose three callbacks do nothing, for callers that need a listener but want no
     * reaction.
     */
    public static final IOperationListListener NULL = new IOperationListListener() {

        @Override
        public void undoEnableStateChanged() {
        }

        @Override
        public void redoEnableStateChanged() {
        }

        @Override
        public void currentOperationPointerMoved() {
        }
    };

    void undoEnableStateChanged();

    void redoEnableStateChanged();

    void currentOperationPointerMoved();

}
