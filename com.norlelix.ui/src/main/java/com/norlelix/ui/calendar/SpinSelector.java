/*
 * Builds a horizontal spinner from a left arrow, a centered value label and a right arrow, and
 * steps it through an ISequence of strings. The arrow buttons call the private spin methods with
 * notification on. Those methods ask the sequence for the previous or next item and pass it to the
 * three-argument setValue, the one place that updates the label and tells the listener. The public
 * spinLeft, spinRight and setValue change the value without notifying. setSequence must run before
 * spinning has any effect: it fixes the size of the value area and shows the sequence's initial
 * value.
 */
package com.norlelix.ui.calendar;

import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.atom.ISequence;
import com.norlelix.ui.atom.button.ImageDrawnButton;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.config.AmsterdamFonts;
import com.norlelix.ui.config.AmsterdamImages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SpinSelector extends Composite implements AmsterdamImages.Atom, AmsterdamColors.CommonConfig {

	/**
	 * Horizontal gap in pixels between the arrows and the value area.
	 */
	private static final int SPACING = 5;

	private AmsterdamConfig myConfig;
	/**
	 * Stays null until setSequence; while it is null, both spin methods return early.
	 */
	private ISequence mySequence = null;
	private String myValue = null;
	private ImageDrawnButton myLeftButton;
	private ImageDrawnButton myRightButton;
	private Composite myValuePanel;
	private Label myValueLabel;
	/**
	 * Returned by the value panel's computeSize for any hints; it stays 0 by 0 until setSequence
	 * measures the items.
	 */
	private Point myPreferredValueSize = new Point(0, 0);

	/**
	 * Starts as the no-op listener, so setValue can call it without a null check.
	 */
	private SpinSelectionListener mySelectionListener = SpinSelectionListener.NULL;

	public SpinSelector(final Composite parent, final AmsterdamConfig config) {
		super(parent, SWT.NONE);
		myConfig = config;
		// Three columns filled in creation order: left arrow, value panel, right arrow.
		final GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = SPACING;
		setLayout(gridLayout);

		// The anonymous subclass supplies the Atom image keys for the normal, hover and pressed
		// states.
		myLeftButton = new ImageDrawnButton(this, SWT.ARROW, myConfig) {
			protected String getBasicImageName() {
				return SPIN_LEFT_ARROW;
			}

			protected String getHoverImageName() {
				return SPIN_LEFT_ARROW_HOVER;
			}

			protected String getPressedImageName() {
				return SPIN_LEFT_ARROW_PRESSED;
			}
		};
		myLeftButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		myLeftButton.setButtonListener(new ButtonListener() {
			public void buttonPressed() {
				// Clicks notify the listener, unlike the public spinLeft and spinRight.
				spinLeft(true);
			}
		});

		// The value area keeps the size of the widest item of the sequence
		myValuePanel = new Composite(this, SWT.NONE) {
			// Both computeSize variants ignore the width and height hints, so the panel's size
			// never follows the label's current text.
			public Point computeSize(final int wHint, final int hHint) {
				return myPreferredValueSize;
			}

			public Point computeSize(final int wHint, final int hHint, final boolean changed) {
				return myPreferredValueSize;
			}
		};
		myValuePanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final GridLayout valuePanelLayout = new GridLayout(1, false);
		valuePanelLayout.marginWidth = 0;
		valuePanelLayout.marginHeight = 0;
		myValuePanel.setLayout(valuePanelLayout);

		myValueLabel = new Label(myValuePanel, SWT.NONE);
		myValueLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		// Uses the bold variant of the DEFAULT_SMALL entry in the config's font registry.
		myValueLabel.setFont(getValueFont());
		myValueLabel.setForeground(getTextColor());

		myRightButton = new ImageDrawnButton(this, SWT.ARROW, myConfig) {
			protected String getBasicImageName() {
				return SPIN_RIGHT_ARROW;
			}

			protected String getHoverImageName() {
				return SPIN_RIGHT_ARROW_HOVER;
			}

			protected String getPressedImageName() {
				return SPIN_RIGHT_ARROW_PRESSED;
			}
		};
		myRightButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		myRightButton.setButtonListener(new ButtonListener() {
			public void buttonPressed() {
				spinRight(true);
			}
		});
	}

	private boolean hasSequence() {
		if (mySequence != null) {
			return true;
		}
		return false;
	}

	/**
	 * Passing false makes the change silent; a null from getPrev leaves the value as it is and
	 * sends no notification.
	 */
	private void spinLeft(final boolean notifyListener) {
		if (!hasSequence()) {
			return;
		}
		final String prev = mySequence.getPrev(myValue);
		if (prev != null) {
			setValue(prev, notifyListener, false);
		}
	}

	/**
	 * Mirrors spinLeft with getNext; only this path reports forward as true.
	 */
	private void spinRight(final boolean notifyListener) {
		if (!hasSequence()) {
			return;
		}
		final String next = mySequence.getNext(myValue);
		if (next != null) {
			setValue(next, notifyListener, true);
		}
	}

	/**
	 * The forward flag reaches the listener as toRight, so it is false for left spins and direct
	 * sets.
	 */
	private void setValue(final String value, final boolean notifyListener, final boolean forward) {
		myValue = value;
		myValueLabel.setText(myValue);
		// Lays out the panel again so the label is re-centered for the width of its new text
		// inside the fixed-size panel.
		myValuePanel.layout();
		if (notifyListener) {
			mySelectionListener.selectionChanged(myValue, forward);
		}
	}

	public void setSelectionListener(final SpinSelectionListener selectionListener) {
		mySelectionListener = selectionListener;
	}

	/**
	 * The order matters: measure the items, lay out so the grid takes the new size, then show the
	 * initial value without notifying.
	 */
	public void setSequence(final ISequence sequence) {
		mySequence = sequence;
		// The GC is made on the label only for measuring and is disposed right away, because it
		// holds a native resource.
		final GC gc = new GC(myValueLabel);
		myPreferredValueSize = mySequence.computeMaxItemSize(gc);
		gc.dispose();
		layout();
		setValue(mySequence.getInitial());
	}

	/**
	 * Sets the value directly without notifying, and marks it as not forward.
	 */
	public void setValue(final String value) {
		setValue(value, false, false);
	}

	public void spinLeft() {
		spinLeft(false);
	}

	public void spinRight() {
		spinRight(false);
	}

	public String getValue() {
		return myValue;
	}

	private Font getValueFont() {
		return myConfig.getFonts().getBold(AmsterdamFonts.DEFAULT_SMALL);
	}

	private Color getTextColor() {
		return myConfig.getColors().get("common.text");
	}
}
