package com.norlelix.ui.atom.rowedit;

import com.norlelix.ui.atom.ControlActivationChecker;
import com.norlelix.ui.atom.PerformCheck;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * One-line editor base which supports keyboard navigation.<br>
 * <br>
 * This component uses its model for:
 * <ul>
 * <li>{@link TextEditorModel#decodePlainText(String)} to transform the logical
 * model value into textual form</li>
 * <li>{@link TextEditorModel#encodePlainText(String)} to transform the textual
 * form into the logical model value</li>
 * <li>{@link TextEditorModel#notifyOnEditStarted()}</li>
 * <li>{@link TextEditorModel#notifyOnBeforeLeft(PerformCheck)}</li>
 * <li>{@link TextEditorModel#notifyOnEntered()}</li>
 * </ul>
 * 
 */
public abstract class InnerTextEditorBase extends TextEditorBase {
	private Control myTextControl;
	private boolean myIsModifyListenerLocked;
	/** The text set by setText until the next Modify: on GTK that may arrive after the lock is released. */
	private String myTextSet;

	private GridData myTextGridData;

	private boolean myChanged = false;

	private ControlActivationChecker myActivationChecker;

	private KeyListener myKeyListener;

	private Color myTextForeground;

	/**
	 * @param model
	 *            model
	 */
	public InnerTextEditorBase(final TextEditorModel model) {
		super(model);

		// Called before subclass fields are initialized, so overrides must not rely on their own
		// field initializers.
		myTextControl = createTextControl(this);
		myTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
		myTextControl.setLayoutData(myTextGridData);

		myIsModifyListenerLocked = false;

		// Programmatic changes from setText raise Modify too; the lock keeps them from counting as
		// user edits.
		myTextControl.addListener(SWT.Modify, new Listener() {

			@Override
			public void handleEvent(Event event) {
				boolean isTextSet = getControlText().equals(myTextSet);
				myTextSet = null;
				if (myIsModifyListenerLocked || isTextSet) {
					return;
				}

				// The model hears edit-started once per change cycle; clearChanged re-arms it.
				if (!myChanged) {
					myChanged = true;
					getModel().notifyOnEditStarted();
				}

			}
		});

		// Cancelling traversal keeps Tab, Return and similar keys in the control, where they
		// arrive as key events for the key listeners.
		myTextControl.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				e.doit = false;
			}

		});

		myTextControl.addListener(SWT.FocusOut, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// The model may veto leaving; focus is then pulled back into the control.
				PerformCheck performCheck = new PerformCheck();
				getModel().notifyOnBeforeLeft(performCheck);
				if (!performCheck.doIt) {
					myTextControl.setFocus();
				}

			}
		});

		myTextControl.addListener(SWT.FocusIn, new Listener() {

			@Override
			public void handleEvent(Event event) {
				getModel().notifyOnEntered();
			}
		});

		// suppress the default handling of unmodified up/down arrow keys
		myTextControl.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent event) {
				// The default handling of unmodified up and down arrows is cancelled, but the
				// optional listener still receives every key, including cancelled ones.
				if ((0 == (event.stateMask & (SWT.ALT | SWT.SHIFT | SWT.CTRL)))
						&& (event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.ARROW_UP)) {
					event.doit = false;
				}
				if (myKeyListener != null) {
					myKeyListener.keyPressed(event);
				}
			}
		});

		myActivationChecker = new ControlActivationChecker(myTextControl);
	}

	/**
	 * Returns null for events from any other widget. Row moves and ENTER are always allowed;
	 * column moves depend on caret state in the subclass.
	 */
	@Override
	public Set<TextEditorKeyActions> getAllowedKeyActions(KeyEvent event) {
		if (event.widget != myTextControl) {
			return null;
		} else {
			HashSet<TextEditorKeyActions> result = new HashSet<TextEditorKeyActions>();
			result.add(TextEditorKeyActions.NEXT_ROW);
			result.add(TextEditorKeyActions.PREVIOUS_ROW);

			if (isNextColumnKeyActionAllowed()) {
				result.add(TextEditorKeyActions.NEXT_COLUMN);
			}
			if (isPreviousColumnKeyActionAllowed()) {
				result.add(TextEditorKeyActions.PREVIOUS_COLUMN);
			}
			result.add(TextEditorKeyActions.ENTER);

			return result;
		}
	}

	protected abstract boolean isNextColumnKeyActionAllowed();

	protected abstract boolean isPreviousColumnKeyActionAllowed();

	protected abstract Control createTextControl(Composite controlParent);

	/**
	 * @return the text of the control
	 */
	protected abstract String getControlText();

	@Override
	public void setVerifyForeground(Color color) {
		// Null restores the colour from setTextForeground, which is the platform default if that
		// was never called.
		myTextControl.setForeground(color == null ? myTextForeground : color);
	}

	public void setTextForeground(Color color) {
		myTextForeground = color;
		myTextControl.setForeground(color);
	}

	public void setTextBackground(Color color) {
		myTextControl.setBackground(color);
	}

	public void setTextFont(Font font) {
		myTextControl.setFont(font);
	}

	public void setKeyListener(KeyListener listener) {
		myKeyListener = listener;
	}

	/**
	 * Sets the text which should be shown from the given DISPLAY TEXT.
	 * 
	 * @param displayText
	 *            display text
	 * @see com.norlelix.ui.atom.rowedit.TextEditorBase#setText(java.lang.String)
	 */
	@Override
	public void setText(String displayText) {
		// The lock must be held while the text is set, or the edit-started notification would fire
		// for a programmatic update.
		myIsModifyListenerLocked = true;

		setControlText(getModel().decodePlainText(displayText));
		myTextSet = getControlText();

		myIsModifyListenerLocked = false;
	}

	/**
	 * @param displayText
	 *            display text
	 * @see com.norlelix.ui.atom.rowedit.TextEditor#setEstimationText(java.lang.String)
	 */
	@Override
	public void setEstimationText(String displayText) {
		// in this case the estimation text is (nearly) the same
		setText(displayText);
	}

	/**
	 * Returns the text which this component has. In the process it will
	 * <em>encode</em> the real text.
	 * 
	 * @return model value
	 * @see com.norlelix.ui.atom.rowedit.TextEditorBase#getText()
	 */
	@Override
	public String getText() {
		// Reverses setText: the control text is encoded back into the model value.
		return getModel().encodePlainText(getControlText());
	}

	/**
	 * @see com.norlelix.ui.atom.rowedit.TextEditor#asControl()
	 */
	@Override
	public Control asControl() {
		// Returns the composite, not the inner control, so labels added beside the text go with
		// it.
		return this;
	}

	/**
	 * @param wHint
	 *            the width hint (can be <code>SWT.DEFAULT</code>)
	 * @param hHint
	 *            the height hint (can be <code>SWT.DEFAULT</code>)
	 * @param changed
	 *            <code>true</code> if the control's contents have changed, and
	 *            <code>false</code> otherwise
	 * @return The size.
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// an empty text control takes no width
		myTextGridData.widthHint = "".equals(getControlText()) ? 0 : SWT.DEFAULT;

		// The hint is set before measuring, so it affects this size; SWT.DEFAULT restores the
		// natural width once text exists.
		return super.computeSize(wHint, hHint, changed);
	}

	/**
	 * Activate according to {@link TextEditor}.
	 * 
	 * @see com.norlelix.ui.atom.rowedit.TextEditor#activate()
	 */
	@Override
	public void activate() {
		myTextControl.setFocus();
	}

	/**
	 * Clears the flag which signals that this component has been changed, but
	 * has not written this back into its model, yet.
	 * 
	 * @see com.norlelix.ui.atom.rowedit.TextEditorBase#clearChanged()
	 */
	@Override
	public void clearChanged() {
		// After clearing, the next user modification notifies the model of an edit start again.
		myChanged = false;
	}

	/**
	 * Deactivates the TextEditor.
	 * 
	 * @see com.norlelix.ui.atom.rowedit.TextEditor#deactivate()
	 */
	@Override
	public void deactivate() {
		// Nothing to be done
	}

	/**
	 * @param modelValue
	 *            model value
	 * @return the decoded model value - unless redefined by descendants
	 * @see com.norlelix.ui.atom.rowedit.TextEditor#getViewText(java.lang.String)
	 */
	@Override
	public String getViewText(String modelValue) {
		return getModel().decodePlainText(modelValue);
	}

	/**
	 * @param modelValue
	 *            model value
	 * @return see {@link #getViewText(String)}
	 * @see com.norlelix.ui.atom.rowedit.TextEditor#getToolTipText(java.lang.String)
	 */
	@Override
	public String getToolTipText(String modelValue) {
		// Same text as the view, so descendants that override getViewText change the tool tip too.
		return getViewText(modelValue);
	}

	/**
	 * Returns true if this component has been modified by the user since the
	 * flag was last cleared.
	 * 
	 * @return <code>true</code> if modified
	 * @see com.norlelix.ui.atom.rowedit.TextEditorBase#isChanged()
	 */
	@Override
	public boolean isChanged() {
		return myChanged;
	}

	/**
	 * @param newText
	 *            new text
	 * @return always <code>true</code> - unless redefined by descendants
	 * @see com.norlelix.ui.atom.rowedit.TextEditor#verify(java.lang.String)
	 */
	@Override
	public boolean verify(String newText) {
		// Accepts every input here; descendants restrict it.
		return true;
	}

	/**
	 * @see com.norlelix.ui.atom.rowedit.TextEditorBase#getActivationChecker()
	 */
	@Override
	public ControlActivationChecker getActivationChecker() {
		return myActivationChecker;
	}

	protected abstract void setControlText(String newText);

	@Override
	public abstract void selectAll(boolean setCaretAtBegin);

}
