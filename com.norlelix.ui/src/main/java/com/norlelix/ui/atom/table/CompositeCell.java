/*
 * Binds one reusable widget, built by a subclass, to a single table cell through an SWT
 * TableEditor. capture attaches the widget to an item and column, records the cell in the item's
 * TableItemData when the item carries one, places the editor and asks the control to update. free
 * clears that record, detaches the editor and hides the widget. A cell counts as captured exactly
 * while it holds a TableItem, and the pools use that to tell live cells from idle ones.
 */
package com.norlelix.ui.atom.table;

import com.norlelix.ui.atom.table.cell.CellAdapter;
import com.norlelix.ui.atom.table.cell.CompositeCellControl;

import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public abstract class CompositeCell
{
    /**
     * Created once in the constructor and kept for the cell's whole life, so every capture reuses
     * the same widget.
     */
    private final CompositeCellControl myCellControl;

    private final TableEditor myTableEditor;
    private TableItem   myTableItem;
    private TableItemData myTableItemData;

    private int         myColumnIndex;

    /**
     * Guards refreshEditor against re-entry, for example if the layout below leads to another
     * refresh call.
     */
    private boolean     myInRefresh = false;

    public class NativeTableCellAdapter implements CellAdapter
    {
        public int getColumnIndex()
        {
            return CompositeCell.this.getColumnIndex();
        }
    }

    public CompositeCell(Table parent)
    {
        myCellControl = createControl(parent);

        myTableEditor = new TableEditor(parent);
        // Stretches the widget over the full width and height of the cell it is attached to.
        myTableEditor.grabHorizontal = true;
        myTableEditor.grabVertical = true;
    }

    public Control asControl()
    {
        return myCellControl.asControl();
    }

    public final void capture(TableItem tableItem, int columnIndex)
    {
        myTableItem = tableItem;
        if (myTableItem.getData() instanceof TableItemData) {
            myTableItemData = (TableItemData) myTableItem.getData();
        }

        myColumnIndex = columnIndex;

        updateRowData(true);

        myTableEditor.setEditor(asControl(), myTableItem, myColumnIndex);

        updateCellControl();
    }

    public void free()
    {
        if (!isCaptured())
        {
            return;
        }

        // Runs before the item reference is dropped, because updateRowData needs the current
        // TableItemData and column.
        updateRowData(false);
        myTableItemData = null;

        myTableItem = null;
        myTableEditor.setItem(null);
        myCellControl.asControl().setVisible(false);
    }

    private void updateRowData(boolean set)
    {
        if (myTableItemData != null)
        {
            myTableItemData.setCell(set ? this : null, ManualDrawnTableImpl.getRealColumnIndex(myColumnIndex));
        }
    }

    public boolean isCaptured()
    {
        if (myTableItem != null)
        {
            return true;
        }

        return false;
    }

    public void refreshEditor()
    {
        if (myInRefresh) return;
        myInRefresh = true;
        try
        {
            asControl().setRedraw(false);
            
            myTableEditor.layout();
            
            asControl().setRedraw(true);
            asControl().update();
        }
        finally {
            myInRefresh = false;
        }
    }

    public TableItem getTableItem()
    {
        return myTableItem;
    }

    protected abstract CompositeCellControl createControl(Composite parent);

    protected final int getColumnIndex()
    {
        return myColumnIndex;
    }

    public void updateCellControl() {
        myCellControl.updateControl();
    }
}
