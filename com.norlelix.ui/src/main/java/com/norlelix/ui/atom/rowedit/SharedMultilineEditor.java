/*
 * Keeps one hidden MultilineEditor per parent Composite, created lazily by getInstance and reused
 * by every caller with that parent. activate binds a model, docks the styled editor to the model's
 * control, shows it on top and activates it; deactivate hides it again. Text, selection, change
 * tracking and key actions delegate to the StyledEditor, so they act on whichever model was
 * activated last.
 */
package com.norlelix.ui.atom.rowedit;

import com.norlelix.ui.atom.StyledEditor;
import com.norlelix.ui.config.AmsterdamConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;

public class SharedMultilineEditor {
    /**
     * Keyed by parent; entries are never removed and the map is not synchronized.
     */
    private static Map<Composite, SharedMultilineEditor> ourInstances = new HashMap<Composite, SharedMultilineEditor>();
    private MultilineEditor myMultilineEditor;

    public static SharedMultilineEditor getInstance(Composite parent, AmsterdamConfig config) {
        SharedMultilineEditor result = ourInstances.get(parent);
        if (result == null) {
            result = new SharedMultilineEditor(parent, config);
            ourInstances.put(parent, result);
        }
        return result;
    }

    private SharedMultilineEditor(Composite parent, AmsterdamConfig config) {
        myMultilineEditor = new MultilineEditor(parent, config, true);
        // Starts hidden, and pack sizes it to its preferred size.
        myMultilineEditor.getStyledEditor().setVisible(false);
        myMultilineEditor.getStyledEditor().pack();
    }

    public void activate(SharedMultiLineEditorModel model) {
        myMultilineEditor.setModel(model);
        getStyledEditor().setDock(model.getDock());
        getStyledEditor().setVisible(true);
        // moveAbove(null) raises it above all siblings so it covers the docked control.
        getStyledEditor().moveAbove(null);
        myMultilineEditor.activate();
    }

    private StyledEditor getStyledEditor() {
        return myMultilineEditor.getStyledEditor();
    }

    public void deactivate() {
        getStyledEditor().setVisible(false);
        myMultilineEditor.deactivate();
    }

    public boolean isChanged() {
        return getStyledEditor().isChanged();
    }

    public void clearChanged() {
        getStyledEditor().clearChanged();
    }

    public String getText() {
        return getStyledEditor().getText();
    }

    public void setText(String text) {
        getStyledEditor().setText(text);
    }

    public void selectAll(boolean setCaretAtBegin) {
        getStyledEditor().selectAll(setCaretAtBegin);
    }

    public Set<TextEditorKeyActions> getAllowedKeyActions(KeyEvent event) {
        return getStyledEditor().getAllowedKeyActions(event);
    }
}
