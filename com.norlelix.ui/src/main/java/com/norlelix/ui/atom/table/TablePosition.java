/*
 * Position hint passed to setInput along with new rows.
 */
package com.norlelix.ui.atom.table;

public enum TablePosition {
    TOP, BOTTOM, KEEP, UP, DOWN, ADD
}
