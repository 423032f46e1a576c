/*
 * Application-wide singleton that asks registered listeners in turn whether exit may go ahead. The
 * first veto stops the check, and forced mode skips the listeners entirely.
 */
package com.norlelix.ui.util;

import java.util.LinkedList;

public class ExitConfirmer {
    
    private static final ExitConfirmer ourInstance = new ExitConfirmer();
    
    private LinkedList<ConfirmExitListener> myListeners = new LinkedList<ConfirmExitListener>();
    private boolean myForced = false;

    public static ExitConfirmer getInstance() {
        return ourInstance;
    }

    private ExitConfirmer() {
    }
    
    public boolean confirm(Runnable delayedExitPerformer) {
        // Nothing resets forced mode, so once setForced is called every later confirm returns
        // true.
        if (myForced) return true;
        // Looping over an array copy lets listeners add or remove listeners during confirmExit
        // without a ConcurrentModificationException.
        for (ConfirmExitListener listener : myListeners.toArray(new ConfirmExitListener[0])) {
            if (!listener.confirmExit(delayedExitPerformer)) return false;
        }
        // With no listeners registered, exit is allowed.
        return true;
    }
    
    public void setForced() {
        myForced = true;
    }
    
    public void addListener(ConfirmExitListener listener) {
        // Duplicates are kept: a listener added twice is asked twice, and removeListener drops
        // only one occurrence.
        myListeners.add(listener);
    }
    
    public void removeListener(ConfirmExitListener listener) {
        myListeners.remove(listener);
    }

}
