/*
 * Describes a table: its columns, delete confirmation text, row and header heights, selectable and
 * required flags, editor behavior and row mapping.
 */
package com.norlelix.ui.atom.table;

import java.util.List;

public interface TableDesign {

    List<TableColumnDesign> getColumnDesigns();

    String getDeleteConfirmationMessage();

    int getMinRowHeight();

    int getHeaderHeight();

    boolean isSelectable();

    boolean isRequired();

    ColumnEditorBehavior getColumnEditorBehavior();

    TableRowIndexMapper getRowIndexMapper();

}
