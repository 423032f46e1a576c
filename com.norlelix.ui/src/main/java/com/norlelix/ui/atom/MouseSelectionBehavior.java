/*
 * Turns left-button mouse events into a press, drag and release sequence reported to a
 * MouseSelectionListener. Subclasses supply where the raw SWT listeners are attached and which
 * listener to notify. The constructor calls addMouseListener, so that override runs before
 * subclass field initializers. When notifyDownOnly is true, moves and releases are ignored, and a
 * press with no pending press reports mouseDown followed at once by mouseUp(false).
 */
package com.norlelix.ui.atom;

import com.norlelix.ui.MouseSelectionListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public abstract class MouseSelectionBehavior {
	/**
	 * Set by the first move after a press; it separates a drag, which ends with dragFinished, from
	 * a plain click.
	 */
	private boolean myIsMouseMoveAfterDown = false;
	private boolean myIsMouseDown = false;

	public MouseSelectionBehavior() {
		addMouseListener(SWT.MouseDown, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (event.button != 1) return;
				if (!notifyDownOnly()) {
					myIsMouseDown = true;
					myIsMouseMoveAfterDown = false;
				}
				getListener().mouseDown(event);
				if (!myIsMouseDown) {
					getListener().mouseUp(false);
				}
			}
		});
		addMouseListener(SWT.MouseMove, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (notifyDownOnly()) return;
				if (!myIsMouseDown) return;
				// The first move after a press reports dragStarted; later moves report
				// dragPositionChanged.
				if (!myIsMouseMoveAfterDown) {
					myIsMouseMoveAfterDown = true;
					getListener().dragStarted(event);
				} else {
					getListener().dragPositionChanged(event);
				}
			}
		});
		addMouseListener(SWT.MouseUp, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (notifyDownOnly()) return;
				if (event.button != 1) return;
				onMouseUpOrExit(false);
			}
		});
		addMouseListener(SWT.MouseExit, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Exit ends a pending press whatever the button or notifyDownOnly, reported as
				// mouseUp(true).
				onMouseUpOrExit(true);
			}
		});
	}

	private void onMouseUpOrExit(boolean mouseExit) {
		// Whichever of release or exit comes first ends the press; the second finds the flag
		// cleared and does nothing.
		if (myIsMouseDown) {
			myIsMouseDown = false;
			if (myIsMouseMoveAfterDown) {
				getListener().dragFinished();
			}
			getListener().mouseUp(mouseExit);
		}
	}

	public boolean isMouseDown() {
		return myIsMouseDown;
	}

	protected abstract MouseSelectionListener getListener();
	protected abstract void addMouseListener(int eventType, Listener handler);
	protected abstract boolean notifyDownOnly();
}
