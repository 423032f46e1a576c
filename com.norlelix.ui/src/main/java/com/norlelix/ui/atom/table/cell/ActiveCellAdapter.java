/*
 * Lets an active cell reach its table row, reveal or select that row, and paint cell borders.
 */
package com.norlelix.ui.atom.table.cell;

import com.norlelix.ui.atom.table.TableRow;

import org.eclipse.swt.graphics.GC;

public interface ActiveCellAdapter extends CellAdapter {
    TableRow getTableRow();

    void showRow();

    void selectRow();

    void paintCellBorders(GC gc);
}
