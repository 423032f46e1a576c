/*
 * Tracks whether the pointer is over a composite or its descendants and calls onMouseOverChanged
 * only when that state flips. Listeners are registered through
 * ListenersSupport.addListenerForHierarchy on the parent. Enter and exit set the state directly.
 * Moves recompute it by mapping the pointer into parent coordinates and testing it against the
 * parent's size, so an exit from a child while the pointer is still inside the parent gets
 * corrected.
 */
package com.norlelix.ui.atom;

import com.norlelix.ui.util.ListenersSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public abstract class MouseOverTracker {
	private boolean myMouseOver = false;

	public MouseOverTracker(final Composite parent) {
		ListenersSupport.addListenerForHierarchy(parent, SWT.MouseEnter, new Listener() {
			@Override
			public void handleEvent(Event event) {
				setMouseOver(true);
			}
		});
		ListenersSupport.addListenerForHierarchy(parent, SWT.MouseExit, new Listener() {
			@Override
			public void handleEvent(Event event) {
				setMouseOver(false);
			}
		});
		ListenersSupport.addListenerForHierarchy(parent, SWT.MouseMove, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Event coordinates are relative to the widget that fired, which may be a child,
				// so they are mapped into the parent's space; x=5 in a child placed at parent
				// x=100 becomes 105.
				Point mappedCoords = parent.getDisplay().map((Control) event.widget, parent, event.x, event.y);
				setMouseOver(mappedCoords.x >= 0
						&& mappedCoords.x < parent.getSize().x
						&& mappedCoords.y >= 0
						&& mappedCoords.y < parent.getSize().y);
			}
		});
	}

	private void setMouseOver(boolean mouseOver) {
		// Repeated events that leave the state unchanged stop here, so subclasses hear only real
		// transitions.
		if (mouseOver == myMouseOver) return;
		myMouseOver = mouseOver;
		onMouseOverChanged();
	}

	public boolean isMouseOver() {
		return myMouseOver;
	}

	protected abstract void onMouseOverChanged();

}
