/*
 * Array-backed row whose values are read and written in place. delete and linkActivated do
 * nothing, no column has choice items, and all columns are enabled exactly when the row is
 * unlocked.
 */
package com.norlelix.ui.atom.table;

public class TableRowBase implements TableRow {
    private final Object[] myValues;
    private final boolean myIsLocked;
    private final Object myData;

    public TableRowBase(Object[] values, boolean locked) {
    	this(values, locked, null);
    }

    public TableRowBase(Object[] values, boolean locked, Object data) {
        // Keeps the caller's array, so setColumnValue writes into it and the caller sees the
        // change.
        myValues = values;
        myIsLocked = locked;
        myData = data;
    }

    public Object getData() {
        return myData;
    }

    @Override
    public Object getColumnValue(int columnIndex) {
        return myValues[columnIndex];
    }

    @Override
    public void setColumnValue(int columnIndex, Object value, Runnable[] afterSet) {
        // The afterSet callbacks are ignored here.
        myValues[columnIndex] = value;
    }

    @Override
    public void delete() {
    }

    @Override
    public boolean isLocked() {
        return myIsLocked;
    }

    @Override
    public void linkActivated(int columnIndex) {
    }

    @Override
    public boolean isColumnEnabled(int columnIndex) {
        return !isLocked();
    }

    @Override
    public String[] getColumnItemsList(int columnIndex) {
        return null;
    }
}
