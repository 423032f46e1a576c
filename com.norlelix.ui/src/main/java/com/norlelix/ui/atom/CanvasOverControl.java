/*
 * Lays a double-buffered canvas over its parent that shows a captured snapshot of the parent's
 * content, and lets subclasses paint on top through paintOverControl. Each parent resize resizes
 * the canvas to match, replaces the snapshot image and recaptures it; setVisible(true) also
 * recaptures first. The parent GC and snapshot image live until the canvas is disposed, when the
 * resize listener is removed and both are freed.
 */
package com.norlelix.ui.atom;

import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public abstract class CanvasOverControl extends Canvas {
	private Image myBackground = null;
	private boolean myVisible = false;
	private final Composite myParent;
	private final AmsterdamConfig myConfig;
	private final GC myParentGC;

	public CanvasOverControl(final Composite parent, final AmsterdamConfig config) {
		super(parent, SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND);
		myParent = parent;
		myConfig = config;
		// Starts hidden and at the parent's origin; its size is set only by the first parent
		// resize.
		innerSetVisible(false);
		setLocation(0, 0);
		final Listener resizeListener = new Listener() {
			@Override
			public void handleEvent(final Event event) {
				onResize();
			}
		};
		parent.addListener(SWT.Resize, resizeListener);
		addPaintListener(new PaintListener() {
			public void paintControl(final PaintEvent e) {
				// No snapshot exists until the parent has a positive size, and until then nothing
				// is drawn at all.
				if (myBackground != null) {
					e.gc.drawImage(myBackground, 0, 0);
					paintOverControl(e.gc);
				}
			}
		});
		myParentGC = new GC(myParent);
		addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (!myParent.isDisposed())
					myParent.removeListener(SWT.Resize, resizeListener);
				myParentGC.dispose();
				if(myBackground != null)
					myBackground.dispose();
			}
		});
	}

	private void onResize() {
		Point size = myParent.getSize();
		setSize(size);
		if (myBackground != null) {
			myBackground.dispose();
			myBackground = null;
		}
		// A zero width or height leaves myBackground null, since SWT cannot create an empty image.
		if (size.x > 0 && size.y > 0) {
			myBackground = new Image(Display.getCurrent(), size.x, size.y);
		}
		updateBackground();
	}

	public void updateBackground() {
		// Captures nothing while logically hidden; setVisible(true) recaptures when showing.
		if (!myVisible) {
			return;
		}
		// hide this canvas so the parent's own content can be captured
		innerSetVisible(false);
		// redraw followed by update makes the parent paint at once without this canvas, so
		// copyArea copies only the parent's own content.
		myParent.redraw();
		myParent.update();
		if(myBackground != null)
			myParentGC.copyArea(myBackground, 0, 0);
		innerSetVisible(true);
	}

	/**
	 * Changes the widget's visibility without touching myVisible, so the brief hide during capture
	 * is not taken as a caller's request.
	 */
	private void innerSetVisible(final boolean visible) {
		super.setVisible(visible);
	}

	@Override
	public void setVisible(final boolean visible) {
		myVisible = visible;
		if (myVisible) {
			updateBackground();
		}
		innerSetVisible(myVisible);
	}

	protected final AmsterdamConfig getConfig() {
		return myConfig;
	}

	protected abstract void paintOverControl(GC gc);
}
