/*
 * Keeps a growing list of cells and hands them out in order, so cells are reused rather than
 * recreated. freeAll frees every cell and rewinds the cursor. Each captureItem then takes the next
 * cell or, past the end, creates and appends one. Calling captureItem without a preceding freeAll
 * keeps advancing from where the last pass stopped.
 */
package com.norlelix.ui.atom.table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public abstract class CompositeCellsPool
{
    private ArrayList<CompositeCell> myCells;
    /**
     * Cursor over myCells marking the next cell to hand out; freeAll resets it.
     */
    private ListIterator<CompositeCell> myIterator;
    private final Table myTable;

    protected abstract CompositeCell createCell(Table table);

    public CompositeCellsPool(Table table)
    {
        myCells = new ArrayList<CompositeCell>();
        myTable = table;

        freeAll();
    }

    public void freeAll()
    {
        final Iterator<CompositeCell> iter = myCells.iterator();
        while (iter.hasNext())
        {
            final CompositeCell item = iter.next();

            item.free();
        }

        myIterator = myCells.listIterator();
    }

    public void captureColumn(int iColumn)
    {
        for (final TableItem tableItem : myTable.getItems())
        {
            captureItem(tableItem, iColumn);
        }
    }

    public CompositeCell captureItem(TableItem tableItem, int iColumn)
    {
        CompositeCell result;

        if (myIterator.hasNext())
        {
            result = myIterator.next();
        }
        else
        {
            result = createCell(myTable);
            // add inserts before the cursor, so a later next call does not return the new cell.
            myIterator.add(result);
        }

        result.capture(tableItem, iColumn);
        return result;
    }

    public Iterable<CompositeCell> getCapturedItems()
    {
        final ArrayList<CompositeCell> result = new ArrayList<CompositeCell>();
        for (final CompositeCell cell : myCells)
        {
            if (cell.isCaptured())
            {
                result.add(cell);
            }
        }

        return result;
    }
}
