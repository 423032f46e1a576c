/*
 * Exposes the view column index that a cell shows.
 */
package com.norlelix.ui.atom.table.cell;

public interface CellAdapter {
    int getColumnIndex();
}
