/*
 * Row model accessed by column index, covering values, deletion, locking, link activation,
 * per-column enablement, attached data and choice lists.
 */
package com.norlelix.ui.atom.table;

public interface TableRow {
    Object getColumnValue(int columnIndex);

    void setColumnValue(int columnIndex, Object value, Runnable[] afterSet);

    void delete();

    boolean isLocked();

    void linkActivated(int columnIndex);

    boolean isColumnEnabled(int columnIndex);

    Object getData();

    String[] getColumnItemsList(int columnIndex);
}
