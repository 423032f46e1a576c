package com.norlelix.ui.atom.rowedit;

import com.norlelix.ui.atom.PerformCheck;
import com.norlelix.ui.atom.StyledEditor;
import com.norlelix.ui.atom.StyledEditorListener;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * The Class MultilineEditor.
 */
public class MultilineEditor {

	/** The styled editor. */
	private StyledEditor myStyledEditor;

	/** The model. */
	private MultilineEditorModel myModel;

	/** Whether to deactivate on parent resize. */
	private final boolean myDeactivateOnParentResize;

	/**
	 * Instantiates a new multiline editor.
	 * 
	 * @param parent
	 *            the parent
	 * @param config
	 *            the config
	 * @param deactivateOnParentResize
	 *            deactivate component again on resize of parent
	 */
	public MultilineEditor(Composite parent, AmsterdamConfig config, boolean deactivateOnParentResize) {
		// Places the buttons at the top.
		this(parent, config, deactivateOnParentResize, SWT.TOP);
	}

	public MultilineEditor(Composite parent, AmsterdamConfig config, boolean deactivateOnParentResize,
			int buttonsLocation) {
		myStyledEditor = new StyledEditor(parent, config, true, false, true, buttonsLocation);
		myDeactivateOnParentResize = deactivateOnParentResize;

		// Leaving asks the model first; a veto keeps focus in the editor.
		myStyledEditor.getEditor().addListener(SWT.FocusOut, new Listener() {

			@Override
			public void handleEvent(Event event) {
				requestDeactivation();
			}
		});

		myStyledEditor.getEditor().addListener(SWT.FocusIn, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// setModel must be called before the editor receives focus, keys or edits, because
				// these handlers dereference the model.
				myModel.getTextEditorModel().notifyOnEntered();
			}
		});

		myStyledEditor.getEditor().addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
				myModel.getKeyListener().keyReleased(e);
			}

			@Override
			public void keyPressed(KeyEvent e) {
				myModel.getKeyListener().keyPressed(e);
			}
		});

		myStyledEditor.setListener(new StyledEditorListener() {

			@Override
			public void editStarted() {
				myModel.getTextEditorModel().notifyOnEditStarted();
			}

			@Override
			public void beforeLayoutOnParentResize(PerformCheck performCheck) {
				// Without deactivate-on-resize, layout on parent resize is always vetoed;
				// otherwise it proceeds only if deactivation succeeds.
				performCheck.doIt = myDeactivateOnParentResize ? requestDeactivation() : false;
			}
		});
	}

	/**
	 * Request deactivation.
	 * 
	 * @return true, if successful
	 */
	private boolean requestDeactivation() {
		PerformCheck performCheck = new PerformCheck();

		myModel.getTextEditorModel().notifyOnBeforeLeft(performCheck);
		if (performCheck.doIt) {
			// Collapses the selection to its start offset with length zero before deactivating.
			myStyledEditor.getEditor().setSelectionRange(myStyledEditor.getEditor().getSelection().x, 0);
			deactivate();
		} else {

			// keep the focus in the editor
			myStyledEditor.getEditor().setFocus();
		}

		return performCheck.doIt;
	}

	/**
	 * Sets the model.
	 * 
	 * @param model
	 *            the new model
	 */
	public void setModel(MultilineEditorModel model) {
		myModel = model;
	}

	/**
	 * Activate the multiline editor.
	 * 
	 * @see com.norlelix.ui.atom.rowedit.TextEditor#activate()
	 */
	public void activate() {

		myStyledEditor.getEditor().setFocus();
	}

	/**
	 * Deactivate the multiline editor.
	 * 
	 * @see com.norlelix.ui.atom.rowedit.TextEditor#deactivate()
	 */
	public void deactivate() {
	}

	/**
	 * @return the styled editor
	 */
	public StyledEditor getStyledEditor() {
		return myStyledEditor;
	}
}
