package com.norlelix.ui.atom.rowedit;

import com.norlelix.ui.RowEditorListener;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * Interface for a control used for editing and displaying values of a row.
 */
public interface IRowEditor {

    /**
     * Get the row editor as SWT composite.
     *
     * @return the swt object
     */
    Control asControl();

    /**
     * Set if mouse cursor is enabled during moving.
     *
     * @param isEnabled cursor enabled or not enabled
     */
    public void setMouseCursorEnabled(final boolean isEnabled);

    /**
     * Get the row currently edited or displayed.
     *
     * @return the row definition
     */
    RowDefinition getRowDefinition();

    /**
     * Get the image editor.
     *
     * @return imageEditor
     */
    public IImageEditor getImageEditor();

    /**
     * Set the indentation of the row.
     *
     * The indentation influences the left position of the row and thereby makes it possible to reserve more or less
     * space for fold and other boxes in the row.
     *
     * @param indentWidth indentation width in pixels
     */
    void setIndentWidth(int indentWidth);

    /**
     * Set the listener for row editor.
     *
     * @param rowEditorListener  listener for row editor events
     */
    void setRowEditorListener(final RowEditorListener rowEditorListener);

    /**
     * Set the select state of the row.
     *
     * @param selectState selection state for the row
     */
    void setSelected(final SelectionState selectState);

    /**
     * Get the current set selection state of the row.
     *
     * @return selection state
     */
    SelectionState getSelected();

    /**
     * Set the state of the last sibling row.
     *
     * This is the row that is not indented towards the selected row.
     *
     * @param isSelected flag if sibling row is selected or not
     */
    void setSiblingSelected(final boolean isSelected);

    /**
     * Set the highlight state of the row.
     *
     * @param highlightState highlight state for the row
     */
    void setHighlighted(final HighlightState highlightState);

    /**
     * Set fold state.
     *
     * @param isFolded folded or not
     */
    void setFolded(final boolean isFolded);

    /**
     * Set lock state.
     *
     * @param lock locked or not
     */
    void setLocked(final boolean lock);

    /**
     * Is folded.
     *
     * @return folded yes or no
     */
    boolean isFolded();

    /**
     * Start editing from a key.
     *
     * This method shall always be used if editing is started by pressing a key.
     *
     * @param initialText initial text (if not <code>null</code> start editing with this text)
     * @param event event that was sent before row editor gets editing focus
     * @return <code>true</code> if editing was started, <code>false</code> if not (i.e. cursor is not valid)
     */
    boolean startEditing(final String initialText, final Event event);

    /**
     * Start editing of a column.
     *
     * @param columnName name of column to be edited
     * @param initialText initial text (if not <code>null</code> start editing with this text)
     * @param cursorAtBegin edit cursor placed at begin of text, otherwise at end
     * @return <code>true</code> if editing was started, <code>false</code> if not (i.e. column not available)
     */
    public boolean startColumnEditing(final String columnName, final String initialText, final boolean cursorAtBegin);

    /**
     * Finish editing.
     *
     * @param saveEdits save the changes that were made in editing
     */
    void finishEditing(final boolean saveEdits);

    /**
     * Check if row is in editing mode.
     *
     * @return editing yes or no
     */
    boolean isEditing();

    /**
     * Get the left and right of margin of the container.
     *
     * This is the place, where the sequence of locks will be placed.
     * It's got by x value of left margin and the difference between
     * x value of right margin and width of container.
     *
     * @return the content margins
     */
    Point getContentMargins();

    /**
     * Set data object to display.
     *
     * @param object to display
     */
    public void setModel(final Object object);
}
