/*
 * Double-buffered canvas tab that becomes selected on a left click and repaints when its selection
 * or mouse-over state changes. Becoming selected fires an SWT.Selection event. Being deselected
 * fires none, so a container that reacts to the event by deselecting the other tabs sets off no
 * further events. Subclasses can read the selection, the hover state, the config and a text color
 * that depends on selection.
 */
package com.norlelix.ui.atom;

import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Simple tab to choose from tabs.
 */
public class TabBase extends Canvas implements Tab, AmsterdamColors.CommonConfig {

	private boolean myIsSelected;
	private final MouseOverTracker myMouseOverTracker;
	private final AmsterdamConfig myConfig;

	public TabBase(Composite parent, AmsterdamConfig config) {
		super(parent, SWT.DOUBLE_BUFFERED);
		myIsSelected = false;
		myConfig = config;

		// Listen: click
		addListener(SWT.MouseDown, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (event.button == 1) {
					TabBase.this.setSelected(true);
				}
			}
		});
		// Listen: mouse over
		myMouseOverTracker = new MouseOverTracker(this) {
			@Override
			protected void onMouseOverChanged() {
				// Calling update after redraw paints the hover change at once, not on a later
				// paint pass.
				TabBase.this.redraw();
				TabBase.this.update();
			}
		};
	}

	@Override
	public Control asControl() {
		return this;
	}

	@Override
	public void setSelected(boolean isSelected) {
		// Setting the current state again does nothing; this also ends the loop when a selection
		// handler calls setSelected(true) back on the same tab.
		if (myIsSelected == isSelected) {
			return;
		}
		myIsSelected = isSelected;
		redraw();
		if (myIsSelected) {
			// listener notification
			Event selectionEvent = new Event();
			selectionEvent.widget = this;
			notifyListeners(SWT.Selection, selectionEvent);
		}
	}

	protected final boolean isSelected() {
		return myIsSelected;
	}

	protected final boolean isHovered() {
		return myMouseOverTracker.isMouseOver();
	}

	protected final AmsterdamConfig getConfig() {
		return myConfig;
	}


	protected final Color getTextColor() {
		return myConfig.getColors().get(
			isSelected() ? "common.text.active.light" : "common.text.active.dark"
		);
	}

}
