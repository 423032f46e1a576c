/*
 * Provides the description text editor by wrapping a MultilineEditor whose StyledEditor fills the
 * available space. Text access, selection, change tracking and allowed key actions are all
 * delegated to that StyledEditor. Every text passes verification, and the estimation text and
 * verify foreground are ignored. The view text is returned unchanged, while the tooltip text is
 * HTML-decoded.
 */
package com.norlelix.ui.atom.rowedit;

import com.norlelix.ui.atom.ControlActivationChecker;
import com.norlelix.ui.atom.StyledEditor;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

/**
 * Inner editor of description view/editor.
 */
public class InnerDescriptionEditor extends TextEditorBase {
	
	private MultilineEditor myMultilineEditor;
    private ControlActivationChecker myActivationChecker;
 
    public InnerDescriptionEditor(final TextEditorModel model) {
        super(model);        
        // The multiline editor is a child of this control and takes its config from the text
        // editor model.
        myMultilineEditor = new MultilineEditor(this, getModel().getConfig(), false, SWT.NONE);
        myMultilineEditor.getStyledEditor().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The multiline editor's model shares the outer text editor model and returns one
        // KeyAdapter that leaves every method empty, so no extra key handling is added.
        myMultilineEditor.setModel(new MultilineEditorModel() {
			private final KeyListener myGetKeyListener = new KeyAdapter() { };
        	
			@Override
			public KeyListener getKeyListener() {
				return myGetKeyListener;
			}
			@Override
			public TextEditorModel getTextEditorModel() {
				return InnerDescriptionEditor.this.getModel();
			}
        });
        // The checker is created last, because it wraps the styled editor's inner control, which
        // exists only once the multiline editor has been built.
        myActivationChecker = new ControlActivationChecker(getStyledEditor().getEditor());
    }

    private MultilineEditor getMultilineEditor() {
		return myMultilineEditor;
	}

    public StyledEditor getStyledEditor() {
        return getMultilineEditor().getStyledEditor();
    }

    @Override
    public void activate() {
        getMultilineEditor().activate();
    }

    @Override
    public void deactivate() {
    	getMultilineEditor().deactivate();
    }


    @Override
    public Control asControl() {
        return this;
    }

    @Override
    public boolean isChanged() {
        // isChanged and clearChanged both act on the same StyledEditor, so the changed flag they
        // read and reset is the same one.
        return getMultilineEditor().getStyledEditor().isChanged();
    }

    @Override
    public void clearChanged() {
        getStyledEditor().clearChanged();
    }

    @Override
    public String getViewText(String text) {
        return text;
    }

    @Override
    public String getToolTipText(String text) {
        // The text is HTML-decoded for the tooltip, with null as the decoder's second argument.
        return Escaper.getInstance().decodeHtml(text, null);
    }

    @Override
    public String getText() {
        return getStyledEditor().getText();
    }

    @Override
    public void setText(String text) {
        getStyledEditor().setText(text);
    }

    @Override
    public void setEstimationText(String text) {
    	// do nothing.
    }

    @Override
    public void selectAll(boolean setCaretAtBegin) {
        getStyledEditor().selectAll(setCaretAtBegin);
    }

    @Override
    public void setVerifyForeground(Color foreground) {
        // do nothing.        
    }

    @Override
    public Set<TextEditorKeyActions> getAllowedKeyActions(KeyEvent event) {
        return getStyledEditor().getAllowedKeyActions(event);
    }

    @Override
    public boolean verify(String text) {
        // Every text is accepted, so this editor never rejects input in verification.
        return true;
    }

    @Override
    public ControlActivationChecker getActivationChecker() {
        return myActivationChecker;
    }
}
