package com.norlelix.ui.atom.rowedit;

/**
 * Data for the SWT event when requesting to edit the same column in a sibling row.
 *
 */
public class EditSameColumnEventData implements IPositionCursorEventData {
    /**
     * Immutable. It names the sibling row to edit and whether the cursor starts at the beginning
     * or the end of the field.
     */
    private final RowDefinition myRowDefinition;
    private final boolean myCursorAtBegin;

    /**
     * Construct a new event data object.
     *
     * @param rowDefinition row definition, for which column editing should be started
     * @param cursorAtBegin <code>true</code> if edit cursor is at begin,
     *        <code>false</code> if it is at end
     */
    public EditSameColumnEventData(final RowDefinition rowDefinition, final boolean cursorAtBegin) {
        myRowDefinition = rowDefinition;
        myCursorAtBegin = cursorAtBegin;
    }

    /**
     * Get row definition, for which column editing should be started.
     *
     * @return the value
     */
    public RowDefinition getRowDefinition() {
        return myRowDefinition;
    }

    /**
     * Get if edit cursor is at begin.
     *
     * @return <code>true</code> if edit cursor is at begin,
     *         <code>false</code> if it is at end
     */
    public boolean isCursorAtBegin() {
        return myCursorAtBegin;
    }
}
