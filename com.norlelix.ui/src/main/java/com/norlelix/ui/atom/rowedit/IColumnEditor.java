package com.norlelix.ui.atom.rowedit;

import java.util.Set;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * Editor for one column of a row. getValue and setValue exchange the value as a String. When
 * isEmpty returns true, the initial value is put in before verify runs. onKeyPressed tells the
 * caller which key actions are allowed. createEditSameColumnEvent builds the event that moves
 * editing to the same column in a sibling row.
 */
public interface IColumnEditor {

    /**
     * Get the column definition for this editor.
     *
     * @return definition object
     */
    ColumnDefinition getDefinition();

    /**
     * Get the current value of the editor as String.
     *
     * @return current value
     */
    String getValue();

    /**
     * Set the current value of the editor as String.
     *
     * @param val new value
     */
    void setValue(String val);

    /**
     * Verify the current value in order to decide if editing can be finished.
     *
     * @throws VerifyException if verification fails
     */
    void verify() throws VerifyException;

    /**
     * Returns if this column editor contains an empty value, that has to be replaced by initial
     * value before verification.
     *
     * @return <code>true</code> if empty value has to be replaced by initial value, <code>false</code>
     *         if value is picked as it is
     */
    boolean isEmpty();


    /**
     * Activate/deactivate the editor.
     *
     * @param isActive <code>true</code> for activating, <code>false</code> for deactivating
     */
    void activateEditor(boolean isActive);

    /**
     * Check if editor is active.
     *
     * @return if this editor is activated or not
     */
    boolean isEditorActive();

    /**
     * Call this method to start editing or finish editing.
     *
     * @param isEditing editing or not
     * @param selectAll select all text if editing (when put in editing mode, on cancel selection
     *        information not necessary)
     * @param cursorAtBegin edit cursor placed at begin of text, otherwise at end
     */
    void setEditing(boolean isEditing, boolean selectAll, boolean cursorAtBegin);

    /**
     * To be called if a key is pressed while this editor is active.
     *
     * If the user presses key while editing, this method should be called in order to check what actions are allowed.
     *
     * @param e key event
     * @return set of the allowed actions
     */
    Set<TextEditorKeyActions> onKeyPressed(final KeyEvent e);

    /**
     * Create event for requesting to edit the same column in a sibling row.
     *
     * @param cursorAtBegin begin or end of sibling field
     * @return SWT event
     */
    Event createEditSameColumnEvent(final boolean cursorAtBegin);

    /**
     * Get the distance to a display position.
     *
     * @param screenPos display position
     * @return the distance in pixels
     */
    public int getDistanceTo(final Point screenPos);

    Control asControl();
}
