/*
 * Checkbox paired with a clickable link-style label in a two-column grid. A click on the box, or
 * on the label while enabled, toggles the check and notifies one ButtonListener; setChecked does
 * not notify. Vertical alignment SWT.TOP pins both to the top with a one-pixel indent on the box,
 * while any other value centres them and lets the row grab height. Horizontal alignment SWT.RIGHT
 * puts the label before the box.
 */
package com.norlelix.ui.atom;

import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.atom.button.LinkButton;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ManualDrawnCheck extends Composite {
	
	private static final int SPACING = 7;
	private static final int CHECK_INDENT = 1;
	private Button myCheck;
	private LinkButton myLabel;
	private ButtonListener myListener = ButtonListener.NULL;


	public ManualDrawnCheck(Composite parent, AmsterdamConfig config, boolean isWrapped, int verticalAlignment) {
		this(parent, config, isWrapped, verticalAlignment, SWT.LEFT);
	}

	public ManualDrawnCheck(Composite parent, AmsterdamConfig config, boolean isWrapped, int verticalAlignment, int horizontalAlignment) {
		super(parent, SWT.NONE);

		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = SPACING;
		setLayout(gridLayout);

		int gridVerticalAlignment = (verticalAlignment == SWT.TOP) ? SWT.TOP : SWT.CENTER;
		boolean gridVerticalGrab = (verticalAlignment == SWT.TOP)
				? false
				: true
				;
		
		myCheck = new Button(this, SWT.CHECK);
		GridData gridData = new GridData(SWT.LEFT, gridVerticalAlignment, false, gridVerticalGrab);
		// Only top alignment indents the box, by CHECK_INDENT.
		gridData.verticalIndent = (verticalAlignment == SWT.TOP)
				? CHECK_INDENT
				: 0;
		myCheck.setLayoutData(gridData);
		myCheck.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The box has already toggled itself here, so only the listener is told.
				notifyListener();
			}
		});
		
		myLabel = new LinkButton(this, config, false, isWrapped, false);
		gridData = new GridData(SWT.FILL, gridVerticalAlignment, true, gridVerticalGrab);
		myLabel.setLayoutData(gridData);

		myLabel.setButtonListener(new ButtonListener() {
			public void buttonPressed() {
				// Label clicks are ignored while disabled, because setEnabled leaves the label
				// itself enabled.
				if (!getEnabled()) {
					return;
				}
				// A label click does not reach the box, so the selection is flipped by hand.
				myCheck.setSelection(!myCheck.getSelection());
				notifyListener();
			}
		});

		if (horizontalAlignment == SWT.RIGHT) {
			// GridLayout follows child order, so moving the label first puts it in the left column
			// and the box on the right.
			myLabel.moveAbove(null);
		}
	}
	
	public void setChecked(boolean checked) {
		// Does not notify the listener; only user clicks do.
		myCheck.setSelection(checked);
	}
	
	public boolean getChecked() {
		return myCheck.getSelection();
	}
	
	public void setText(String text) {
		myLabel.setText(text);
	}
	
	/**
	 * Colour and font apply to the label only; the box keeps its own.
	 */
	public void setForeground(Color color) {
		myLabel.setForeground(color);
	}
	
	public void setFont(Font font) {
		myLabel.setFont(font);
	}
	
	public void setListener(ButtonListener listener) {
		// Replaces the single listener rather than adding another.
		myListener = listener;
	}

	private void notifyListener() {
		myListener.buttonPressed();
	}
	
	public void setEnabled(boolean enabled) {
		// The box and this control are enabled or disabled; the label keeps its own state.
		super.setEnabled(enabled);
		myCheck.setEnabled(enabled);
	}
}
