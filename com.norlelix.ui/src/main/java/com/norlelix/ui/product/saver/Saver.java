/*
 * Saves list items one at a time: saveItem receives a callback that starts the next item when run,
 * and onSaved runs after the last item.
 */
package com.norlelix.ui.product.saver;

import java.util.LinkedList;
import java.util.ListIterator;

public abstract class Saver<T> {
    private final ListIterator<T> myIterator;
    private final Runnable myOnSaved;

    public Saver(Runnable onSaved, LinkedList<T> source) {
        super();
        myIterator = source.listIterator();
        myOnSaved = onSaved;
        // Saving starts inside the constructor; an empty list runs onSaved immediately.
        next();
    }

    private void next() {
        if (myIterator.hasNext()) {
            saveItem(myIterator.next(), new Runnable() {
                @Override
                public void run() {
                    next();
                }
            });
        } else {
            myOnSaved.run();
        }
    }

    protected abstract void saveItem(T item, Runnable onItemSaved);
}
