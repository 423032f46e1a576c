package com.norlelix.ui.atom.rowedit;

/**
 * Data for a SWT event that requests to position the cursor in a field.
 */
public interface IPositionCursorEventData {
    /**
     * Get if edit cursor is at begin.
     *
     * @return <code>true</code> if edit cursor is at begin,
     *         <code>false</code> if it is at end
     */
    public boolean isCursorAtBegin();

}
