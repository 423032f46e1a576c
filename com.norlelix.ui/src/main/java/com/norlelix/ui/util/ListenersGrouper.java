/*
 * Fires allNotified once after every ElementaryListener created for the grouper has called
 * notified. Each listener adds itself to a set on construction and removes itself when notified;
 * the callback runs when the set becomes empty while notification is unlocked. Starting locked
 * lets a caller create all its listeners before unlockNotification, so an early notification
 * cannot fire the callback prematurely.
 */
package com.norlelix.ui.util;

import java.util.HashSet;

public abstract class ListenersGrouper {
    public class ElementaryListener {
        public ElementaryListener() {
            myListeners.add(this);
        }

        public void notified() {
            myListeners.remove(this);
            checkAllNotified();
        }
    }

    private HashSet<ElementaryListener> myListeners = new HashSet<ElementaryListener>();
    private boolean myIsAllNotified = false;
    private boolean myIsNotificationLocked;

    public ListenersGrouper() {
        this(false);
    }

    public ListenersGrouper(boolean isNotificationLocked) {
        myIsNotificationLocked = isNotificationLocked;
    }

    private void checkAllNotified() {
        // Once the callback has fired, further notified or unlock calls do nothing, so allNotified
        // runs at most once per grouper.
        if ((myIsNotificationLocked) || (myIsAllNotified)) {
            return;
        }
        if (myListeners.isEmpty()) {
            allNotified();
            myIsAllNotified = true;
        }
    }

    public void unlockNotification() {
        myIsNotificationLocked = false;
        checkAllNotified();
    }

    public boolean isAllNotified() {
        return myIsAllNotified;
    }

    protected abstract void allNotified();

}
