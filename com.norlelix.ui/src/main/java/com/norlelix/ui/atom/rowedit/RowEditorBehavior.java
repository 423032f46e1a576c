/*
 * Coordinates in-place editing of one row split into ordered column editors, at most one of which
 * is current at a time. Editing starts at a column chosen by name, by alias or by the editor
 * nearest an SWT event. It moves between columns on keys or focus changes, and ends by verifying,
 * saving and notifying the RowEditorListener. Every switch goes through doSetCurrentEditor, which
 * verifies the old editor before leaving it, so a failed verification keeps the current column.
 * Subclasses supply the listener, focus handling, event-to-editor lookup and saving.
 */
package com.norlelix.ui.atom.rowedit;

import com.norlelix.ui.RowEditorListener;
import com.norlelix.ui.atom.PerformCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Event;

public abstract class RowEditorBehavior {

    /**
     * Registration order defines column order for navigation, while the map gives lookup by name.
     * A duplicate name keeps only the last editor in the map, but both stay in the list.
     */
    private final ArrayList<IColumnEditor> myColumnEditors = new ArrayList<IColumnEditor>();
    private final Map<String, IColumnEditor> myName2ColumnEditor = new HashMap<String, IColumnEditor>();
    /**
     * Non-null exactly while a row edit is in progress; isEditing reads only this.
     */
    private IColumnEditor myCurrentColumnEditor = null;

    /**
     * True only inside doSetCurrentEditor. beforeColumnLeft returns early while it is set, so a
     * column-leave callback fired by leaveEditor or enterEditor during a switch does not end the
     * row edit.
     */
    private boolean myIsSwitchingEditors = false;
    public static final String FIRST_COLUMN_ALIAS = "@first-column";
    public static final String LAST_COLUMN_ALIAS = "@last-column";
    
    /**
     * When true, every start method returns without editing.
     */
    private final boolean myReadOnly;

    public RowEditorBehavior(boolean readOnly) {
        myReadOnly = readOnly;
    }
    
    
    public void clearColumnEditors() {
        myColumnEditors.clear();
        myName2ColumnEditor.clear();
    }
    
    public void addColumnEditor(final IColumnEditor columnEditor) {
        myColumnEditors.add(columnEditor);
        myName2ColumnEditor.put(columnEditor.getDefinition().getName(), columnEditor);
    }

    /**
     * Requires at least one registered editor; on an empty list, get throws
     * IndexOutOfBoundsException.
     */
    private IColumnEditor getFirstColumnEditor() {
        return myColumnEditors.get(0);
    }

    private IColumnEditor getLastColumnEditor() {
        return myColumnEditors.get(myColumnEditors.size() - 1);
    }


    public boolean isEditing() {
        if (myCurrentColumnEditor != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when this call began the row edit; switching columns within a running edit
     * returns false. Without force, the old column is verified first, and if that fails both the
     * column and the value are left unchanged.
     */
    public boolean startColumnEditing(final String columnName, final String columnValue, final boolean force) {
        if(myReadOnly)
            return false;
        
        final IColumnEditor editor = myName2ColumnEditor.get(columnName);
        final boolean needStartEdition = !isEditing();
        if(needStartEdition) {
            doStartEditing(editor);
        } else if(editor != myCurrentColumnEditor) {
            try {
                doSetCurrentEditor(editor, !force);
            }
            catch(VerifyException e)
            {
                return needStartEdition;
            }
        }
        if(columnValue != null) {
            editor.setValue(columnValue);
        }
        
        return needStartEdition;
    }


    public boolean startEditing(final String columnName, final Event event) {
        if(myReadOnly)
            return false;
        
        // A null name, or an unknown name with no nearby editor, leaves this null, and
        // doStartEditing then picks the first column.
        IColumnEditor startFrom = null;
        if (columnName != null) 
        {
            if (columnName.equals(FIRST_COLUMN_ALIAS))
            {
                startFrom = getFirstColumnEditor();
            }
            else if (columnName.equals(LAST_COLUMN_ALIAS))
            {
                startFrom = getLastColumnEditor();
            }
            else
            {
                startFrom = myName2ColumnEditor.get(columnName);
                if(startFrom == null && event != null && event.widget != null)
                {
                    IColumnEditor nearestEditor = getNearestEditor(event);
                    if (nearestEditor != null) {
                        startFrom = nearestEditor;
                    }
                }
            }
        }
        // The caret goes to the start of the field only when the event carries
        // IPositionCursorEventData reporting the cursor at its beginning. True is returned even if
        // an edit was already running, in which case doStartEditing does nothing.
        doStartEditing(
                startFrom, 
                event != null && event.data instanceof IPositionCursorEventData && ((IPositionCursorEventData)event.data).isCursorAtBegin());
        return true;
    }

    public void startEditing(final Event event) {
        IColumnEditor nearestEditor = getNearestEditor(event);

        if (nearestEditor != null) {
            doStartEditing(nearestEditor, false);
        }
    }

    /**
     * Verifies every column when asked, then ends the edit with saving. On a VerifyException the
     * edit stays open and false is returned. If every column is also empty, the listener hears
     * emptyVerifyFailed so it can treat a blank row separately.
     */
    public boolean finishEditing(final boolean verify) {


        try {
            if(verify)
            {
                for (final IColumnEditor editor : myColumnEditors) {
                    editor.verify();
                }
            }
                doFinishEditing(true);
                return true;
        } catch (final VerifyException e) {
            boolean emptyRow = true;
            for (final IColumnEditor editor : myColumnEditors) {
                if(!editor.isEmpty())
                {
                    emptyRow = false;
                    break;
                }
            }
            if(emptyRow)
                getRowEditorListener().emptyVerifyFailed();
            return false;
        }
    }
    
    protected final Iterable<IColumnEditor> getColumnEditors()
    {
        return myColumnEditors;
    }
    

    /**
     * Does nothing when not editing. Clears the current editor without verification, then saves
     * only when save is true. editFinished receives whether save() reported a write, so it gets
     * false when discarding.
     */
    protected final void doFinishEditing(final boolean save) throws VerifyException {
        if (!isEditing()) {
            return;
        }

        doSetCurrentEditor(null, false);

        boolean saved = false;
        if (save) {
            saved = save();
        }
        getRowEditorListener().editFinished(saved);
    }

    /**
     * Focus-driven switch to the editor nearest the event, done only during an edit. A
     * verification failure is swallowed and the current column stays.
     */
    public void setCurrentEditor(final Event event) {
        if (!isEditing()) {
            return;
        }

        final IColumnEditor nearestEditor = getNearestEditor(event);
        if (nearestEditor != null && nearestEditor != myCurrentColumnEditor) {
            doSafeSetCurrentEditor(nearestEditor);
        }
    }

    private void doStartEditing(final IColumnEditor startFrom) {
        doStartEditing(startFrom, false);
    }
    
    /**
     * Starts only when not already editing. beforeEditAction fires before the first column is
     * entered and editStarted fires after it; a null startFrom means the first column.
     */
    private void doStartEditing(final IColumnEditor startFrom, final boolean setCaretAtBegin) {
        if(myReadOnly)
            return;
            
        try {
            if (isEditing()) {
                return;
            }
            
            
            getRowEditorListener().beforeEditAction();

            doSetCurrentEditor(startFrom == null ? getFirstColumnEditor() : startFrom, true, setCaretAtBegin);
            getRowEditorListener().editStarted();

        } catch (VerifyException e) {
        }
    }

    private void doSafeSetCurrentEditor(final IColumnEditor currentEditor) {
        try {
            setCurrentEditor(currentEditor);
        } catch (VerifyException e) {
        }
    }

    public void setCurrentEditor(final IColumnEditor currentEditor) throws VerifyException {
        if (!isEditing()) {
            return;
        }
        doSetCurrentEditor(currentEditor, true);
    }

    private void doSetCurrentEditor(final IColumnEditor currentEditor, boolean verify) throws VerifyException {
        doSetCurrentEditor(currentEditor, verify, false);
    }
    
    /**
     * The old editor is verified before leaveEditor runs and before the field changes, so a
     * VerifyException leaves myCurrentColumnEditor and focus untouched. The listener learns the
     * new column's definition, or null when the edit ends, before enterEditor runs.
     */
    private void doSetCurrentEditor(final IColumnEditor currentEditor, final boolean verify, final boolean setCaretAtBegin) throws VerifyException {
        myIsSwitchingEditors = true;
        try {
            if (myCurrentColumnEditor != null && verify) {
                myCurrentColumnEditor.verify();
            }

            leaveEditor(myCurrentColumnEditor);
            myCurrentColumnEditor = currentEditor;

            getRowEditorListener().columnEditorSelected(myCurrentColumnEditor == null ? null :myCurrentColumnEditor.getDefinition());
            
            enterEditor(myCurrentColumnEditor, setCaretAtBegin);
        } finally {
            myIsSwitchingEditors = false;
        }
    }

    private static final int ALL_KEY_MODIFIERS = SWT.ALT | SWT.SHIFT | SWT.CTRL;

    /**
     * Offers the key to each editor in registration order. The first one returning a non-null
     * action set claims the key; a null set means that editor does not own it.
     */
    public boolean onKeyPressed(final KeyEvent event) {
        if (!isEditing()) {
            return false;
        }

        for(final IColumnEditor columnEditor : myColumnEditors)
        {
            final Set<TextEditorKeyActions> allowedActions = columnEditor.onKeyPressed(event);
            if(allowedActions != null)
                return onKeyPressedInColumnEditor(event, allowedActions);
        }

        return false;
    }
    

    private boolean onKeyPressedInColumnEditor(final KeyEvent event, final Set<TextEditorKeyActions> allowedActions) 
    {
        // Only Alt, Shift and Ctrl count, so other state bits do not block a match; for example,
        // Ctrl+Right gives modifiers == SWT.CTRL.
        int modifiers = event.stateMask & ALL_KEY_MODIFIERS;

        switch (event.character) {
            // Plain Enter is consumed even when ENTER is not allowed, and on the last column it
            // finishes the row rather than wrapping. Enter with modifiers falls through to the
            // keyCode switch.
            case '\r':
                switch (modifiers) {
                    case 0:
                        if(allowedActions.contains(TextEditorKeyActions.ENTER))
                            nextEditor(false, true);
                        return true;
                    default:
                        break;
                }
        }

        switch (event.keyCode) {
            // Unmodified up and down are consumed whether or not the row move is allowed; with
            // modifiers they reach return false.
            case SWT.ARROW_UP:
                switch (modifiers) {
                    case 0:
                        if(allowedActions.contains(TextEditorKeyActions.PREVIOUS_ROW))
                            editSameColumnOfNeighbourRow(false);
                        return true;
                    default:
                        break;
                }
                break;
                
            case SWT.ARROW_DOWN:
                switch (modifiers) {
                    case 0:
                        if(allowedActions.contains(TextEditorKeyActions.NEXT_ROW))
                            editSameColumnOfNeighbourRow(true);
                        return true;
                    default:
                        break;
                }
                break;
                
            case SWT.ARROW_RIGHT:
                switch (modifiers) {
                    case SWT.CTRL:
                        if(allowedActions.contains(TextEditorKeyActions.NEXT_COLUMN))
                            nextEditor(false);
                        return true;
                    default:
                        return false;
                }

            case SWT.ARROW_LEFT:
                switch (modifiers) {
                    case SWT.CTRL:
                        if(allowedActions.contains(TextEditorKeyActions.PREVIOUS_COLUMN))
                            prevEditor(false);
                        return true;
                    default:
                        return false;
                }

            // Tab and Shift+Tab wrap around within the row and never leave it.
            case SWT.TAB:
                switch (modifiers) {
                    case 0:
                        nextEditor(true);
                        return true;
                    case SWT.SHIFT:
                        prevEditor(true);
                        return true;
                    default:
                        return false;
                }
        }
        return false;
    }

    private void nextEditor(final boolean cyclic) {
        nextEditor(cyclic, false);
    }

    /**
     * doNextEditor fails only on the last column without wrapping. Then Enter finishes the row,
     * while Ctrl+Right continues at the first column of the following row.
     */
    private void nextEditor(final boolean cyclic, final boolean finishEditIfLast) {
        if (!doNextEditor(cyclic)) {
            if (finishEditIfLast) {
                finishEditing(true);
            } else {
                editNeighbourRow(true, false, FIRST_COLUMN_ALIAS, null);
            }
        }
    }

    private void prevEditor(final boolean cyclic) {
        if (!doPrevEditor(cyclic)) {
            editNeighbourRow(false, false, LAST_COLUMN_ALIAS, null);
        }
    }

    /**
     * The next editor is found by position: with editors [a, b, c] and b current, indexOf gives 1
     * and c becomes current; at c, a cyclic move goes to a.
     */
    private boolean doNextEditor(final boolean cyclic) {

        if (myCurrentColumnEditor == getLastColumnEditor()) {
            if (cyclic) {
                doSafeSetCurrentEditor(getFirstColumnEditor());
                return true;
            }
            return false;
        }
        doSafeSetCurrentEditor(myColumnEditors.get(myColumnEditors.indexOf(myCurrentColumnEditor) + 1));
        return true;
    }

    private boolean doPrevEditor(final boolean cyclic) {

        if (myCurrentColumnEditor == getFirstColumnEditor()) {
            if (cyclic) {
                doSafeSetCurrentEditor(getLastColumnEditor());
                return true;
            }
            return false;
        }
        doSafeSetCurrentEditor(myColumnEditors.get(myColumnEditors.indexOf(myCurrentColumnEditor) - 1));
        return true;
    }

    /**
     * Called when a column is about to lose focus. The row edit ends only when this is not an
     * internal switch and no other column editor is active. If finishing fails, check.doIt is
     * cleared to tell the caller.
     */
    public void beforeColumnLeft(final PerformCheck check) {
        if (!isEditing()) {
            return;
        }

        if (myIsSwitchingEditors) {
            return;
        }

        // editing of the row ends only when no other column editor is active
        for (final IColumnEditor anotherEditor : myColumnEditors) {
            if (anotherEditor != myCurrentColumnEditor && anotherEditor.isEditorActive()) {
                return;
            }
        }
        if (!finishEditing(true)) {
            check.doIt = false;
        }
    }

    /**
     * Focus entering another column switches to it; a failed verification of the old column keeps
     * that column current.
     */
    public void columnEntered(final IColumnEditor columnEditor) {
        if (!isEditing()) {
            return;
        }
        if (columnEditor == myCurrentColumnEditor) {
            return;
        }

        doSafeSetCurrentEditor(columnEditor);
    }

    /**
     * The current editor builds the event for the target row, and its column name keeps the same
     * column there.
     */
    private void editSameColumnOfNeighbourRow(final boolean forward) {
        editNeighbourRow(forward,
                false,
                myCurrentColumnEditor.getDefinition().getName(),
                myCurrentColumnEditor.createEditSameColumnEvent(forward)
        );
    }

    /**
     * The listener may veto via performCheck first; only if it does not is the current row
     * finished with verification, and that result becomes doit. neighbourRowEditRequested is
     * called even when doit is false, and a null event is replaced by a fresh one.
     */
    private void editNeighbourRow(
            final boolean forward,
            final boolean sameLevel,
            final String fieldName,
            final Event event
    ) {

        final PerformCheck performCheck = new PerformCheck();
        getRowEditorListener().beforeNeighbourRowEditRequested(forward, sameLevel, performCheck);
        Event newEvent = event == null ? new Event() : event;
        newEvent.doit = performCheck.doIt ? finishEditing(true) : false;
        getRowEditorListener().neighbourRowEditRequested(
                forward,
                sameLevel,
                fieldName,
                newEvent
        );
    }

    protected abstract RowEditorListener getRowEditorListener();

    protected abstract void leaveEditor(IColumnEditor columnEditor);

    protected abstract void enterEditor(IColumnEditor columnEditor, boolean setCaretAtBegin);

    /**
     * May return null; every caller in this class then does nothing.
     */
    protected abstract IColumnEditor getNearestEditor(Event event);

    /**
     * Writes edited values back; the result becomes the saved flag passed to editFinished.
     */
    protected abstract boolean save();
}
