/*
 * Table design assembled through a chain of constructors that fill in defaults and end in the full
 * one. Constructors that lack those parameters set required to false, the row and header heights
 * to 24 and 22, and the editor behavior to null. A missing row mapper becomes an identity mapping.
 * The column designs are copied from the array into a list in order, and getColumnDesigns returns
 * that list itself.
 */
package com.norlelix.ui.atom.table;

import java.util.LinkedList;
import java.util.List;

public class TableDesignImpl implements TableDesign
{
    public static final int DEFAULT_ROW_HEIGHT = 24;
    public static final int SMALL_ROW_HEIGHT = 18;
    private final static int DEFAULT_HEADER_HEIGHT = 22;
    /**
     * Filled once by the constructor and handed out directly by getColumnDesigns, so changes made
     * through the returned list alter this design.
     */
    private final LinkedList<TableColumnDesign> myColumnDesigns = new LinkedList<TableColumnDesign>();
    private final String myDeleteConfirmationMessage;
    private final boolean myIsSelectable;
    private final boolean myIsRequired;
    private final ColumnEditorBehavior myColumnEditorBehavior;
    private final int mMinRowHeight;
    private final int mHeaderHeight;
    private final TableRowIndexMapper myRowIndexMapper;

    public TableDesignImpl(String deleteConfirmationMessage, boolean selectable,
            TableColumnDesign[] columnDesigns)
    {
        // Same as the four-argument form with no mapper, giving required false, the default
        // heights and a null editor behavior.
        this(deleteConfirmationMessage, selectable, columnDesigns, null);
    }

    public TableDesignImpl(
            String confirmMessage,
            boolean selectable,
            TableColumnDesign[] columnDesigns,
            TableRowIndexMapper rowIndexMapper)
    {
        this(confirmMessage, selectable, false, columnDesigns, rowIndexMapper);
    }

    public TableDesignImpl(String deleteConfirmationMessage,
            boolean selectable, boolean required,
            TableColumnDesign[] columnDesigns)
    {
        this(deleteConfirmationMessage, selectable, required, columnDesigns, null);
    }

    public TableDesignImpl(String confirmationMessage, boolean selectable,
            boolean required, TableColumnDesign[] columnDesigns,
            TableRowIndexMapper rowIndexMapper)
    {
        // Fills in the default heights, 24 and 22, and no editor behavior.
        this(confirmationMessage, selectable, required,
             DEFAULT_ROW_HEIGHT, DEFAULT_HEADER_HEIGHT, null, columnDesigns, rowIndexMapper);
    }

    public TableDesignImpl(String deleteConfirmationMessage, boolean selectable,
            boolean required, int minRowHeight, int headerHeight,
            ColumnEditorBehavior columnEditorBehavior,
            TableColumnDesign[] columnDesigns)
    {
        this(deleteConfirmationMessage, selectable, required, minRowHeight,
                headerHeight, columnEditorBehavior, columnDesigns, null);
    }

    public TableDesignImpl(String deleteConfirmationMessage, boolean selectable,
            boolean required, int minRowHeight, int headerHeight,
            ColumnEditorBehavior columnEditorBehavior,
            TableColumnDesign[] columnDesigns,
            TableRowIndexMapper rowIndexMapper)
    {
        // Iterates the array, so a null array throws NullPointerException; null elements are kept
        // as they are.
        for (TableColumnDesign columnDesign : columnDesigns)
        {
            myColumnDesigns.add(columnDesign);
        }

        myDeleteConfirmationMessage = deleteConfirmationMessage;
        mMinRowHeight = minRowHeight;
        mHeaderHeight = headerHeight;

        myIsSelectable = selectable;
        myIsRequired = required;

        myColumnEditorBehavior = columnEditorBehavior;
        // A null mapper is replaced by an identity mapping, so getRowIndexMapper never returns
        // null.
        myRowIndexMapper = rowIndexMapper != null ? rowIndexMapper : new TableRowIndexMapper()
        {
            @Override
            public int map(int index)
            {
                // Identity mapping: row 5 maps to 5.
                return index;
            }

            @Override
            public int[] unmap(int mappedIndex)
            {
                // Each index unmaps to a one-element array holding itself; for example, 5 gives
                // {5}.
                return new int[] { mappedIndex };
            }
        };
    }

    @Override
    public List<TableColumnDesign> getColumnDesigns()
    {
        return myColumnDesigns;
    }

    @Override
    public String getDeleteConfirmationMessage()
    {
        return myDeleteConfirmationMessage;
    }

    @Override
    public int getMinRowHeight()
    {
        return mMinRowHeight;
    }

    @Override
    public int getHeaderHeight()
    {
        return mHeaderHeight;
    }

    @Override
    public boolean isSelectable()
    {
        return myIsSelectable;
    }

    @Override
    public boolean isRequired()
    {
        return myIsRequired;
    }

    @Override
    public ColumnEditorBehavior getColumnEditorBehavior()
    {
        // This may be null when a constructor without a behavior parameter was used.
        return myColumnEditorBehavior;
    }

    @Override
    public TableRowIndexMapper getRowIndexMapper()
    {
        return myRowIndexMapper;
    }
}
