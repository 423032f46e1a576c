/*
 * Linear undo/redo history. myCurrentOperation is the last operation done, and every entry after
 * it in myOperations can be redone. add drops that redoable tail before appending, and undo and
 * redo step a ListIterator through moveCurrentOperationPosition. Each change ends in
 * notifyListeners, which recomputes the undo and redo flags from the pointer.
 */
package com.norlelix.ui.product.saver;

import com.norlelix.ui.product.OperationsLogger;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Set;

public class OperationList {
    private LinkedList<IInterfaceOperation> myOperations = new LinkedList<IInterfaceOperation>();
    /**
     * Null when nothing is done, either before any add or after every operation has been undone.
     */
    private IInterfaceOperation myCurrentOperation = null;
    /**
     * Reset to null whenever the list is changed, because a LinkedList iterator fails fast after
     * an outside modification; it is rebuilt at the list end on the next move.
     */
    private ListIterator<IInterfaceOperation> myOperationIterator = null;
    private Set<IOperationListListener> myListeners = new HashSet<IOperationListListener>();
    private boolean myIsUndoEnabled = false;
    private boolean myIsRedoEnabled = false;
    /**
     * After a forward step the cursor sits just after the current operation; after a backward
     * step, just before it.
     */
    private boolean myIsLastMovePositionForward;

    /**
     * Keeps the cursor on the right side of the current operation. From [A,B,C] with C current and
     * a fresh iterator, going back calls previous() once to pass C, then again to make B current.
     * Going back from A makes current null, and going forward from null starts at A without a
     * skip.
     */
    private void moveCurrentOperationPosition(boolean forward) {
        if (myOperationIterator == null) {
            myOperationIterator = myOperations.listIterator(myOperations.size());
            myIsLastMovePositionForward = true;
        }
        if (forward) {
            if (!myIsLastMovePositionForward && (myCurrentOperation != null)) {
                myOperationIterator.next();
            }
            myCurrentOperation = myOperationIterator.next();
        } else {
            if (myIsLastMovePositionForward) {
                myOperationIterator.previous();
            }
            myCurrentOperation = myOperationIterator.hasPrevious() ? myOperationIterator
                    .previous() : null;
        }
        myIsLastMovePositionForward = forward;
    }

    public boolean isUndoEnabled() {
        return myIsUndoEnabled;
    }

    public boolean isRedoEnabled() {
        return myIsRedoEnabled;
    }

    public void undo() {
        if (!isUndoEnabled()) {
            return;
        }
        // Logged before the undo runs; the pointer then moves to the previous operation.
        OperationsLogger.getInstance().onOperationUndo(myCurrentOperation);
        myCurrentOperation.undo();
        moveCurrentOperationPosition(false);
        notifyListeners();
    }

    public void redo() {
        if (!isRedoEnabled()) {
            return;
        }
        moveCurrentOperationPosition(true);
        OperationsLogger.getInstance().onOperationRedo(myCurrentOperation);
        myCurrentOperation.redo();
        notifyListeners();
    }

    public void add(IInterfaceOperation operation) {
        // Adding after an undo discards the undone operations, so they can no longer be redone.
        cutListAtCurrentPosition();
        myOperations.add(operation);
        myCurrentOperation = operation;
        myOperationIterator = null;
        notifyListeners();
    }

    public IInterfaceOperation getCurrentOperation() {
        return myCurrentOperation;
    }

    public IInterfaceOperation getNextOperation() {
        if (!isRedoEnabled()) {
            return null;
        }
        moveCurrentOperationPosition(true);
        IInterfaceOperation result = myCurrentOperation;
        moveCurrentOperationPosition(false);
        return result;
    }

    private void cutListAtCurrentPosition() {
        cutListAtCurrentPosition(myOperations);
    }

    private void cutListAtCurrentPosition(LinkedList<IInterfaceOperation> operations) {
        while (operations.peekLast() != myCurrentOperation) {
            operations.removeLast();
        }
    }

    private void notifyListeners() {
        boolean newUndoEnabled = myCurrentOperation != null;
        if (newUndoEnabled != myIsUndoEnabled) {
            myIsUndoEnabled = newUndoEnabled;
            for (IOperationListListener listener : myListeners) {
                listener.undoEnableStateChanged();
            }
        }
        // Redo is possible whenever the pointer is not the last entry in the list.
        boolean newRedoEnabled = myOperations.peekLast() != myCurrentOperation;
        if (newRedoEnabled != myIsRedoEnabled) {
            myIsRedoEnabled = newRedoEnabled;
            for (IOperationListListener listener : myListeners) {
                listener.redoEnableStateChanged();
            }
        }
        for (IOperationListListener listener : myListeners) {
            listener.currentOperationPointerMoved();
        }
    }

    public LinkedList<IInterfaceOperation> getDoneOperations() {
        LinkedList<IInterfaceOperation> doneOperations = new LinkedList<IInterfaceOperation>(
                myOperations);
        cutListAtCurrentPosition(doneOperations);
        return doneOperations;
    }

    public void addListener(IOperationListListener listener) {
        myListeners.add(listener);
    }

    public void removeListener(IOperationListListener listener) {
        myListeners.remove(listener);
    }

}
