/*
 * Extends the cell pool with a map from table item to captured cell, rebuilt on every freeAll, so
 * a cell can be found by its item. Capturing the same item twice keeps only the later cell.
 */
package com.norlelix.ui.atom.table;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public abstract class SingleColumnCellsPool extends CompositeCellsPool
{
    private Map<TableItem, CompositeCell> myCapturedItems;

    public SingleColumnCellsPool(Table table)
    {
        super(table);
    }

    public void freeAll() {
        super.freeAll();
        // This also runs from the superclass constructor, so the map exists before any capture.
        myCapturedItems = new HashMap<TableItem, CompositeCell>();
    }

    @Override
    public CompositeCell captureItem(TableItem tableItem, int iColumn) {
        final CompositeCell result = super.captureItem(tableItem, iColumn);
        myCapturedItems.put(tableItem, result);
        return result;
    }

    @Override
    public Iterable<CompositeCell> getCapturedItems() {
        return myCapturedItems.values();
    }

    public CompositeCell getItemCell(TableItem tableItem) {
        return myCapturedItems.get(tableItem);
    }

}
