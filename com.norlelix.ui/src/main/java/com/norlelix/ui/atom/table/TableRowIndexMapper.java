/*
 * Maps a row index, and unmaps one index to possibly several indices.
 */
package com.norlelix.ui.atom.table;

public interface TableRowIndexMapper {
    int map(int index);
    int[] unmap(int index);
}
