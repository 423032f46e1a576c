/*
 * Adds a selected-state setter to composite cells that belong to a table row.
 */
package com.norlelix.ui.atom.table.cell;

public interface ActiveCellControl extends CompositeCellControl {
    void setSelected(boolean selected);
}
