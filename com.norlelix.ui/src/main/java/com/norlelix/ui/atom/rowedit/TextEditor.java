package com.norlelix.ui.atom.rowedit;

import com.norlelix.ui.atom.ControlActivationChecker;

import java.util.Set;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

/**
 * Editable text field.
 */
public interface TextEditor {
    /**
     * Set the text to edit.
     */
    void setText(String text);

    /**
     * Set the text used to estimate the width of the text editor.
     */
    void setEstimationText(String text);

    /**
     * Get the edited text.
     */
    String getText();

    /**
     * Get the representation of given text in the view mode.
     */
    String getViewText(String text);

    /**
     * Get the tooltip text for the given text.
     */
    String getToolTipText(String text);

    /**
     * Select or deselect the whole text.
     */
    void selectAll(boolean isSelected);

    // Activation/deactivation
    Control asControl();
    /**
     * activate and deactivate switch the editor between editing and showing its text.
     */
    void activate();
    void deactivate();

    // Change detection
    boolean isChanged();
    /**
     * Resets the flag that isChanged reports, typically once an edit has been taken over.
     */
    void clearChanged();

    // Verification
    Set<TextEditorKeyActions> getAllowedKeyActions(KeyEvent event);
    /**
     * Returns whether the given text is acceptable to this editor.
     */
    boolean verify(String text);
    void setVerifyForeground(Color verifyForeground);

    /**
     * Activation checker that should be used to activate a TextEditor.
     */
    ControlActivationChecker getActivationChecker();
}
