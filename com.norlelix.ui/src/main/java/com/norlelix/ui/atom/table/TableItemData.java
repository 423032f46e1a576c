/*
 * Per-item record of the row model, its row index and one cell slot per column; cells fill their
 * slot on capture and clear it on free.
 */
package com.norlelix.ui.atom.table;

public class TableItemData
{
    private final TableRow myRow;
    private final int myRowIndex;
    private CompositeCell[] myCells;

    public TableItemData(TableRow row, int rowIndex, int columnCount)
    {
        myRow = row;
        myRowIndex = rowIndex;
        myCells = new CompositeCell[columnCount];
    }

    public int getRowIndex()
    {
        return myRowIndex;
    }

    public CompositeCell getCell(int columnIndex)
    {
        // Indices outside 0 to columnCount - 1 throw; an empty slot returns null.
        return myCells[columnIndex];
    }

    public void setCell(CompositeCell cell, int columnIndex)
    {
        myCells[columnIndex] = cell;
    }

    public TableRow getRow() {
        return myRow;
    }
}
