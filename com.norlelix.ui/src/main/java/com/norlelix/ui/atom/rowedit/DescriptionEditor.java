/*
 * Edits a description row through a shared multi-line editor rather than through its own text
 * widget. The editor is looked up on each call from the model's outer composite and config. Text,
 * changed state, selection and key actions are all delegated to it. The constructor builds a
 * hidden zero-width dock and a SharedMultiLineEditorModel exposing that dock, this row's model and
 * a forwarding key listener; activate hands that model over to the shared editor. Key listeners
 * added here are also recorded, so key events from the shared editor reach them.
 */
package com.norlelix.ui.atom.rowedit;

import com.norlelix.ui.atom.ControlActivationChecker;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * This class uses the shared multi line editor to edit a description (longer multi line text).
 *
 */
public class DescriptionEditor extends TextEditorBase {

    private final SharedMultiLineEditorModel myMultiLineModel;

    private Set<KeyListener> mySetKeyListeners = new HashSet<KeyListener>();

    /**
     * Passes key events from the shared editor on to every listener recorded by addKeyListener;
     * HashSet iteration gives no fixed call order.
     */
    private final KeyListener myGetKeyListener = new KeyListener() {
        public void keyPressed(final KeyEvent e) {
            for (final KeyListener keyListener : mySetKeyListeners) {
                keyListener.keyPressed(e);
            }
        }

        public void keyReleased(final KeyEvent e) {
            for (final KeyListener keyListener : mySetKeyListeners) {
                keyListener.keyReleased(e);
            }
        }
    };

    /**
     * Initialise the description row editor.
     *
     * @param model data model passed in to the row editor
     */
    public DescriptionEditor(final TextEditorModel model) {
        super(model);

        // Hidden Text with widthHint 0 that the model below returns as the dock, so it occupies a
        // grid cell without visible width.
        final Text dock = new Text(this, SWT.BORDER);
        dock.setVisible(false);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
        gridData.widthHint = 0;
        dock.setLayoutData(gridData);

        myMultiLineModel = new SharedMultiLineEditorModel() {
            public Control getDock() {
                return dock;
            }

            public TextEditorModel getTextEditorModel() {
                return getModel();
            }

            public KeyListener getKeyListener() {
                return myGetKeyListener;
            }
        };
    }

    private SharedMultilineEditor getMultilineEditor() {
        // Looked up on each call instead of cached, so the current outer composite and config of
        // the model are always used.
        return SharedMultilineEditor.getInstance(getModel().getOuterComposite(), getModel().getConfig());
    }

    public void activate() {
        getMultilineEditor().activate(myMultiLineModel);
    }

    public void deactivate() {
        getMultilineEditor().deactivate();
    }

    public Control asControl() {
        return this;
    }

    /**
     * The changed flag lives in the shared editor, so it follows whichever row last activated it.
     */
    public boolean isChanged() {
        return getMultilineEditor().isChanged();
    }

    public void clearChanged() {
        getMultilineEditor().clearChanged();
    }

    /**
     * @see com.norlelix.ui.atom.rowedit.TextEditorBase#getViewText(String)
     * @param text as String
     */
    public String getViewText(final String text) {
        // Decodes entities, turns <br/> into newlines and drops style tags, then flattens newlines
        // to spaces for one-line display, e.g. "a<br/>&lt;b" becomes "a <b".
        return Escaper.getInstance().decodeHtml(text, null).replace('\n', ' ');
    }

    /**
     * @see TextEditorBase#getToolTipText(String)
     * @param text as String
     */
    public String getToolTipText(final String text) {
        // Unlike the view text, newlines are kept so the tooltip shows every line.
        return Escaper.getInstance().decodeHtml(text, null);
    }

    public String getText() {
        return getMultilineEditor().getText();
    }

    public void setText(final String text) {
        getMultilineEditor().setText(text);
    }

    public void setEstimationText(final String estimText) {
        // ignore
    }

    public void selectAll(final boolean setCaretAtBegin) {
        getMultilineEditor().selectAll(setCaretAtBegin);
    }

    public void setVerifyForeground(final Color color) {
        // ignore
    }

    public Set<TextEditorKeyActions> getAllowedKeyActions(final KeyEvent event) {
        return getMultilineEditor().getAllowedKeyActions(event);
    }

    public boolean verify(final String value) {
        // it's allowed to enter an empty description
        return true;
    }

    public void addKeyListener(final KeyListener keyListener) {
        // Recording the listener lets the shared editor's key events reach it too; the set ignores
        // a duplicate add.
        mySetKeyListeners.add(keyListener);
        super.addKeyListener(keyListener);
    }

    public void removeKeyListener(final KeyListener keyListener) {
        // Removed from both places so neither this control nor the shared editor keeps calling it.
        super.removeKeyListener(keyListener);
        mySetKeyListeners.remove(keyListener);
    }

    /**
     * {@inheritDoc}
     */
    public ControlActivationChecker getActivationChecker() {
        return null;
    }
}
