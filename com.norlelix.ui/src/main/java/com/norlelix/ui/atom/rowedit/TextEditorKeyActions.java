package com.norlelix.ui.atom.rowedit;

/**
 * Key actions returned by
 * {@link TextEditor#getAllowedKeyActions(org.eclipse.swt.events.KeyEvent)}.
 */
public enum TextEditorKeyActions {
    /**
     * Returned as a set, so one key event may allow several of these actions.
     */
    NEXT_COLUMN, PREVIOUS_COLUMN, NEXT_ROW, PREVIOUS_ROW,
    ENTER,
}
