package com.norlelix.ui.atom.table;

/**
 * Selection callback; NULL is a do-nothing instance to use in place of null.
 */
public interface TableListener {
    public static final TableListener NULL = new TableListener() {
        @Override
        public void selected(int selectionIndex) {
        }
    };

    public void selected(int selectionIndex);
}
